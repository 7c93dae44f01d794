package ai.grazie.model.llm.parameters

/** Code completion input: file name and surrounding code. */
public data class LLMCompletionConfig(
    @LLMParameterMapping(LLMParameters.COMPLETION_CODE_FILENAME)
    val completionCodeFilename: String? = null,
    @LLMParameterMapping(LLMParameters.COMPLETION_CODE_CONTEXT)
    val completionCodeContext: String? = null,
)
