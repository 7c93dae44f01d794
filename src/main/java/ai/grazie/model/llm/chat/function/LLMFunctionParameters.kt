package ai.grazie.model.llm.chat.function

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** JSON schema of a function's parameters. */
@Serializable
public data class LLMFunctionParameters(val schema: JsonObject)
