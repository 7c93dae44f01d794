package ai.grazie.model.llm.parameters

/** Function call mode: a [Named] function, or a [Default] value (`auto` or `none`). */
public sealed interface LLMFunctionCallDTO {
    public data class Named(val functionName: String) : LLMFunctionCallDTO
    public data class Default(val value: String) : LLMFunctionCallDTO
}
