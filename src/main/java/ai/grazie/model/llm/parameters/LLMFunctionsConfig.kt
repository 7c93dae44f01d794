package ai.grazie.model.llm.parameters

/** Functions offered to the model and how it calls them. */
public data class LLMFunctionsConfig(
    @LLMParameterMapping(LLMParameters.FUNCTIONS)
    val functions: List<LLMFunctionDTO>? = null,
    @LLMParameterMapping(LLMParameters.FUNCTION_CALL)
    val functionCall: LLMFunctionCallDTO? = null,
)
