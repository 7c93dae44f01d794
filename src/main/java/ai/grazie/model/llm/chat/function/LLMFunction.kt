package ai.grazie.model.llm.chat.function

import kotlinx.serialization.Serializable

/** A function the model may call. */
@Serializable
public data class LLMFunction(
    val name: String,
    val description: String,
    val parameters: LLMFunctionParameters? = null,
)
