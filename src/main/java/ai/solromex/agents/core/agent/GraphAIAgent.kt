/*
 * Runs a graph strategy as an agent and reports each stage to the features installed in its
 * pipeline. Features are installed once, in init, before any run. Each run creates a fresh
 * AIAgentContext, fires the starting events, executes the strategy and then fires the completion
 * events. An ordinary exception fires the failure events and makes run return null. Cancellation
 * is rethrown so that coroutine cancellation still propagates.
 */
package ai.solromex.agents.core.agent

import ai.solromex.agents.core.agent.config.AIAgentConfig
import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy
import ai.solromex.agents.core.feature.handler.agent.AgentCompletedContext
import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext
import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext
import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionCompletedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionFailedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionStartingContext
import ai.solromex.agents.core.feature.pipeline.AIAgentPipeline
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.utils.concurrency.withContextReentrant
import kotlinx.coroutines.CancellationException

/**
 * Runs [strategy] on the config's strategy dispatcher and reports the run to its features.
 */
public class GraphAIAgent<Input, Output>(
    public val promptExecutor: PromptExecutor,
    public val agentConfig: AIAgentConfig,
    public val strategy: AIAgentGraphStrategy<Input, Output>,
    public val toolRegistry: ToolRegistry,
    installFeatures: FeatureContext.() -> Unit = {},
) : AIAgent<Input, Output> {
    private val pipeline = AIAgentPipeline()

    /**
     * Where features install their handlers.
     */
    public class FeatureContext internal constructor(public val pipeline: AIAgentPipeline)

    init {
        FeatureContext(pipeline).installFeatures()
    }

    override suspend fun run(input: Input): Output? = withContextReentrant(agentConfig.strategyDispatcher) {
        val context = AIAgentContext(agentConfig, promptExecutor, toolRegistry, pipeline)
        try {
            pipeline.fire(AgentStartingContext(context))
            pipeline.fire(StrategyStartingContext(context, strategy))
            pipeline.fire(SubgraphExecutionStartingContext(context, strategy.name, input))
            val result = try {
                strategy.execute(context, input)
            } catch (e: Exception) {
                // Cancellation is not reported as a subgraph failure. Other exceptions are
                // reported here and rethrown, so the outer catch also fires AgentExecutionFailed.
                if (e !is CancellationException) pipeline.fire(SubgraphExecutionFailedContext(context, strategy.name, e))
                throw e
            }
            // Completion events fire only after execute returns. An exception from any handler in
            // this try block is caught below and reported as an agent failure.
            pipeline.fire(SubgraphExecutionCompletedContext(context, strategy.name, result))
            pipeline.fire(AgentCompletedContext(context, result))
            result
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            pipeline.fire(AgentExecutionFailedContext(context, e))
            null
        }
    }
}
