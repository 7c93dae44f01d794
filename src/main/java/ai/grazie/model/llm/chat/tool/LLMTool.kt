package ai.grazie.model.llm.chat.tool

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A tool the model may call. */
@Serializable
public data class LLMTool(
    val name: String,
    val description: String,
    val parameters: Parameters? = null,
) {
    /** JSON schema of the tool's parameters. */
    @Serializable
    public data class Parameters(val schema: JsonObject)
}
