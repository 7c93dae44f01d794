package ai.solromex.agents.core.agent.config

import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * What an agent starts from: its [prompt] and [model], the most LLM calls a run may make, and the
 * dispatcher that the strategy and its blocking event handlers run on.
 */
public class AIAgentConfig(
    public val prompt: Prompt,
    public val model: LLModel,
    public val maxAgentIterations: Int,
    public val strategyDispatcher: CoroutineDispatcher = Dispatchers.Default,
)
