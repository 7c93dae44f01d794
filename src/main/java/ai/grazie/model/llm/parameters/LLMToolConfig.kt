package ai.grazie.model.llm.parameters

/** Tools offered to the model; the tool choice keys live in [LLMParameters.ToolChoice]. */
public data class LLMToolConfig(
    @LLMParameterMapping(LLMParameters.TOOLS)
    val tools: List<LLMToolDTO>,
    val toolChoice: LLMToolChoiceDTO? = null,
    @LLMParameterMapping(LLMParameters.PARALLEL_TOOL_CALLS)
    val parallelToolCalls: Boolean? = null,
)
