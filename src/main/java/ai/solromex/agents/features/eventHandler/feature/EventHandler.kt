/*
 * Turns an EventHandlerConfig into pipeline interceptors. configure runs first and folds every
 * handler registered in it into one function per event; then each event class gets one
 * interceptor. Agent, LLM-call and streaming handlers are called directly inside pipeline.fire.
 * Strategy, subgraph and tool handlers are wrapped in an Interceptor and handed to the feature
 * context's blocking helpers.
 */
package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.agent.GraphAIAgent
import ai.solromex.agents.core.feature.handler.agent.AgentCompletedContext
import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext
import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingContext
import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFailedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionCompletedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionFailedContext
import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionStartingContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallFailedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallStartingContext
import ai.solromex.agents.core.feature.handler.tool.ToolValidationFailedContext
import ai.solromex.agents.core.feature.pipeline.Interceptor

/**
 * Installs the event handlers that [configure] sets on the agent's pipeline; strategy, subgraph
 * and tool handlers run on the agent's strategy dispatcher.
 */
public fun GraphAIAgent.FeatureContext.handleEvents(configure: EventHandlerConfig.() -> Unit) {
    // configure must finish before any interceptor is installed, since the tool lines below
    // capture the combined handlers at install time.
    val config = EventHandlerConfig().apply(configure)
    // Reads config when the event fires; with no user handler it still calls the empty default.
    pipeline.intercept(AgentStartingContext::class) { config.agentStarting(it) }
    pipeline.intercept(AgentCompletedContext::class) { config.agentCompleted(it) }
    pipeline.intercept(AgentExecutionFailedContext::class) { config.agentExecutionFailed(it) }
    // The blocking helper is called on every event, with a fresh Interceptor each time.
    pipeline.intercept(StrategyStartingContext::class) { onStrategyStartingBlocking(Interceptor(config.strategyStarting), it) }
    pipeline.intercept(SubgraphExecutionStartingContext::class) {
        onSubgraphExecutionStartingBlocking(Interceptor(config.subgraphExecutionStarting), it)
    }
    pipeline.intercept(SubgraphExecutionCompletedContext::class) {
        onSubgraphExecutionCompletedBlocking(Interceptor(config.subgraphExecutionCompleted), it)
    }
    pipeline.intercept(SubgraphExecutionFailedContext::class) {
        onSubgraphExecutionFailedBlocking(Interceptor(config.subgraphExecutionFailed), it)
    }
    pipeline.intercept(LLMCallStartingContext::class) { config.llmCallStarting(it) }
    pipeline.intercept(LLMCallCompletedContext::class) { config.llmCallCompleted(it) }
    pipeline.intercept(LLMStreamingCompletedContext::class) { config.llmStreamingCompleted(it) }
    pipeline.intercept(LLMStreamingFailedContext::class) { config.llmStreamingFailed(it) }
    // Unlike the strategy and subgraph lines, the helper is called once here and must return the
    // suspend handler that the pipeline stores.
    pipeline.intercept(ToolCallStartingContext::class, onToolCallStartingBlocking(Interceptor(config.toolCallStarting)))
    pipeline.intercept(ToolCallCompletedContext::class, onToolCallCompletedBlocking(Interceptor(config.toolCallCompleted)))
    pipeline.intercept(ToolCallFailedContext::class, onToolCallFailedBlocking(Interceptor(config.toolCallFailed)))
    pipeline.intercept(ToolValidationFailedContext::class, onToolValidationFailedBlocking(Interceptor(config.toolValidationFailed)))
}
