package ai.grazie.model.llm.parameters

import kotlinx.serialization.json.JsonObject

/** A tool offered to the model. */
public data class LLMToolDTO(
    val name: String,
    val description: String,
    val parameters: Parameters? = null,
) {
    /** JSON schema of the tool's parameters. */
    public data class Parameters(val schema: JsonObject)
}
