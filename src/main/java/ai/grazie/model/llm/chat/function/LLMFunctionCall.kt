/*
 * Describes how the model may call functions, as a sealed set that is serialized with the tags
 * auto, none or named.
 */
package ai.grazie.model.llm.chat.function

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How the model calls functions: [auto], [none] or a [Named] function. */
@Serializable
public sealed interface LLMFunctionCall {
    @Serializable
    @SerialName("auto")
    public data object Auto : LLMFunctionCall

    @Serializable
    @SerialName("none")
    public data object None : LLMFunctionCall

    @Serializable
    @SerialName("named")
    public data class Named(val functionName: String) : LLMFunctionCall

    /**
     * Exposes the two singletons typed as the interface, so callers get an LLMFunctionCall and not
     * the object type.
     */
    public companion object {
        public val auto: LLMFunctionCall = Auto
        public val none: LLMFunctionCall = None
    }
}
