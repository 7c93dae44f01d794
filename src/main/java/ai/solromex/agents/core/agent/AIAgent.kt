package ai.solromex.agents.core.agent

import ai.solromex.agents.core.agent.config.AIAgentConfig
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.executor.model.PromptExecutor

/**
 * An agent that turns an input into an output by running its strategy.
 */
public interface AIAgent<Input, Output> {
    /**
     * Returns the strategy's result, or null when the run failed; the failure then goes to the
     * AgentExecutionFailed handlers.
     */
    public suspend fun run(input: Input): Output?
}

/**
 * Builds a [GraphAIAgent]; [installFeatures] installs its features, such as event handlers.
 */
public fun <Input, Output> AIAgent(
    promptExecutor: PromptExecutor,
    agentConfig: AIAgentConfig,
    strategy: AIAgentGraphStrategy<Input, Output>,
    toolRegistry: ToolRegistry,
    installFeatures: GraphAIAgent.FeatureContext.() -> Unit = {},
): AIAgent<Input, Output> = GraphAIAgent(promptExecutor, agentConfig, strategy, toolRegistry, installFeatures)
