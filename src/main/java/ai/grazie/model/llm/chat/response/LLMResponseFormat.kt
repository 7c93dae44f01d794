package ai.grazie.model.llm.chat.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Requested format of the model's response. */
@Serializable
public sealed class LLMResponseFormat {
    /** JSON that follows [schema]. */
    @Serializable
    @SerialName("json")
    public data class Json(val schema: JsonObject, val schemaName: String? = null) : LLMResponseFormat()

    /** Plain text. */
    @Serializable
    @SerialName("text")
    public class Text : LLMResponseFormat()
}
