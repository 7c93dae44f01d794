/*
 * Builds one suspend handler per agent event, each starting as a no-op that later registrations
 * replace. Most setters chain through combine, which runs the earlier handler and then the new
 * one. Through those setters, handlers run in registration order, and a throwing handler stops the
 * ones after it. handleEvents reads the internal fields once configuration is done.
 */
package ai.solromex.agents.features.eventHandler.feature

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

/**
 * The agent's event handlers; a handler set for an event that already has one runs after it.
 */
public class EventHandlerConfig {
    /**
     * Starting as a no-op means an event with no registered handler can still be invoked
     * unconditionally.
     */
    internal var agentStarting: suspend (AgentStartingContext) -> Unit = {}
    internal var agentCompleted: suspend (AgentCompletedContext) -> Unit = {}
    internal var agentExecutionFailed: suspend (AgentExecutionFailedContext) -> Unit = {}
    internal var strategyStarting: suspend (StrategyStartingContext) -> Unit = {}
    internal var subgraphExecutionStarting: suspend (SubgraphExecutionStartingContext) -> Unit = {}
    internal var subgraphExecutionCompleted: suspend (SubgraphExecutionCompletedContext) -> Unit = {}
    internal var subgraphExecutionFailed: suspend (SubgraphExecutionFailedContext) -> Unit = {}
    internal var llmCallStarting: suspend (LLMCallStartingContext) -> Unit = {}
    internal var llmCallCompleted: suspend (LLMCallCompletedContext) -> Unit = {}
    internal var llmStreamingCompleted: suspend (LLMStreamingCompletedContext) -> Unit = {}
    internal var llmStreamingFailed: suspend (LLMStreamingFailedContext) -> Unit = {}
    internal var toolCallStarting: suspend (ToolCallStartingContext) -> Unit = {}
    internal var toolCallCompleted: suspend (ToolCallCompletedContext) -> Unit = {}
    internal var toolCallFailed: suspend (ToolCallFailedContext) -> Unit = {}
    internal var toolValidationFailed: suspend (ToolValidationFailedContext) -> Unit = {}

    public fun onAgentStarting(handler: suspend (AgentStartingContext) -> Unit) {
        agentStarting = combineAgentStartingHandlers(agentStarting, handler)
    }

    /**
     * Registering twice keeps both handlers; the first one registered runs first.
     */
    public fun onAgentCompleted(handler: suspend (AgentCompletedContext) -> Unit) {
        agentCompleted = combine(agentCompleted, handler)
    }

    public fun onAgentExecutionFailed(handler: suspend (AgentExecutionFailedContext) -> Unit) {
        agentExecutionFailed = combineAgentExecutionFailedHandlers(agentExecutionFailed, handler)
    }

    /**
     * Chained the same way as the subgraph and tool setters below.
     */
    public fun onStrategyStarting(handler: suspend (StrategyStartingContext) -> Unit) {
        strategyStarting = combine(strategyStarting, handler)
    }

    public fun onSubgraphExecutionStarting(handler: suspend (SubgraphExecutionStartingContext) -> Unit) {
        subgraphExecutionStarting = combine(subgraphExecutionStarting, handler)
    }

    public fun onSubgraphExecutionCompleted(handler: suspend (SubgraphExecutionCompletedContext) -> Unit) {
        subgraphExecutionCompleted = combine(subgraphExecutionCompleted, handler)
    }

    public fun onSubgraphExecutionFailed(handler: suspend (SubgraphExecutionFailedContext) -> Unit) {
        subgraphExecutionFailed = combine(subgraphExecutionFailed, handler)
    }

    public fun onLLMCallStarting(handler: suspend (LLMCallStartingContext) -> Unit) {
        llmCallStarting = combineLLMCallStartingHandlers(llmCallStarting, handler)
    }

    public fun onLLMCallCompleted(handler: suspend (LLMCallCompletedContext) -> Unit) {
        llmCallCompleted = combineLLMCallCompletedHandlers(llmCallCompleted, handler)
    }

    public fun onLLMStreamingCompleted(handler: suspend (LLMStreamingCompletedContext) -> Unit) {
        llmStreamingCompleted = combineLLMStreamingCompletedHandlers(llmStreamingCompleted, handler)
    }

    public fun onLLMStreamingFailed(handler: suspend (LLMStreamingFailedContext) -> Unit) {
        llmStreamingFailed = combineLLMStreamingFailedHandlers(llmStreamingFailed, handler)
    }

    /**
     * Each call adds one more closure around the previous ones; nothing is stored in a list.
     */
    public fun onToolCallStarting(handler: suspend (ToolCallStartingContext) -> Unit) {
        toolCallStarting = combine(toolCallStarting, handler)
    }

    public fun onToolCallCompleted(handler: suspend (ToolCallCompletedContext) -> Unit) {
        toolCallCompleted = combine(toolCallCompleted, handler)
    }

    public fun onToolCallFailed(handler: suspend (ToolCallFailedContext) -> Unit) {
        toolCallFailed = combine(toolCallFailed, handler)
    }

    public fun onToolValidationFailed(handler: suspend (ToolValidationFailedContext) -> Unit) {
        toolValidationFailed = combine(toolValidationFailed, handler)
    }

    /**
     * Registering A and then B yields a function that awaits A(it), then B(it). If A throws, B
     * never runs. With n registrations the closures nest n deep, and the no-op default sits
     * innermost.
     */
    private fun <T> combine(original: suspend (T) -> Unit, handler: suspend (T) -> Unit): suspend (T) -> Unit = {
        original(it)
        handler(it)
    }
}
