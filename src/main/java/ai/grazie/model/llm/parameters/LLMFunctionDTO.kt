package ai.grazie.model.llm.parameters

import kotlinx.serialization.json.JsonObject

/** A function offered to the model. */
public data class LLMFunctionDTO(
    val name: String,
    val description: String,
    val parameters: Parameters? = null,
) {
    /** JSON schema of the function's parameters. */
    public data class Parameters(val schema: JsonObject)
}
