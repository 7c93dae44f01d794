package ai.grazie.model.llm.parameters

/**
 * LLM request parameters. Annotated properties are stored under their key; the nested configs
 * ([tools], [functionsConfig], [responseFormat], [completionConfig]) are mapped as DTOs.
 */
public data class LLMConfig(
    val tools: LLMToolConfig? = null,
    @LLMParameterMapping(LLMParameters.TEMPERATURE)
    val temperature: Double? = null,
    val functionsConfig: LLMFunctionsConfig? = null,
    @LLMParameterMapping(LLMParameters.LENGTH)
    val maxTokens: Int? = null,
    @LLMParameterMapping(LLMParameters.STOP_TOKEN)
    val stop: List<String>? = null,
    @LLMParameterMapping(LLMParameters.SEED)
    val seed: Int? = null,
    @LLMParameterMapping(LLMParameters.TOP_P)
    val topP: Double? = null,
    @LLMParameterMapping(LLMParameters.TOP_K)
    val topK: Int? = null,
    @LLMParameterMapping(LLMParameters.DIMENSION)
    val dimensions: Int? = null,
    val responseFormat: LLMResponseFormatDTO? = null,
    @LLMParameterMapping(LLMParameters.PREDICTED_OUTPUT)
    val prediction: String? = null,
    @LLMParameterMapping(LLMParameters.REASONING_EFFORT)
    val reasoningEffort: String? = null,
    @LLMParameterMapping(LLMParameters.REASONING_SUMMARY)
    val reasoningSummary: String? = null,
    @LLMParameterMapping(LLMParameters.NUMBER_OF_CHOICES)
    val numberOfChoices: Int? = null,
    @LLMParameterMapping(LLMParameters.CACHE_POINTS)
    val cachePoints: List<Int>? = null,
    val completionConfig: LLMCompletionConfig? = null,
    @LLMParameterMapping(LLMParameters.THINKING_BUDGET)
    val thinkingBudgetTokens: Int? = null,
    @LLMParameterMapping(LLMParameters.VERBOSITY)
    val verbosity: String? = null,
    @LLMParameterMapping(LLMParameters.PROMPT_CACHE_KEY)
    val promptCacheKey: String? = null,
)
