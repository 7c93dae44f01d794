/*
 * Gives the response format choice without serialization: a JSON schema with an optional name, or
 * plain text.
 */
package ai.grazie.model.llm.parameters

import kotlinx.serialization.json.JsonObject

/** Requested response format. */
public sealed interface LLMResponseFormatDTO {
    public data class Json(val schema: JsonObject, val schemaName: String? = null) : LLMResponseFormatDTO
    public data object Text : LLMResponseFormatDTO
}
