package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext
import ai.solromex.agents.core.feature.pipeline.Interceptor
import ai.solromex.utils.concurrency.withContextReentrant

// Runs the blocking handler on the agent's strategy dispatcher.
internal suspend fun onToolCallCompletedBlocking(
    handler: Interceptor<ToolCallCompletedContext>,
    eventContext: ToolCallCompletedContext,
) {
    // The handler is called exactly once with the completed tool call's context, on the dispatcher
    // from that context's config.
    eventContext.context.config.strategyDispatcher.withContextReentrant {
        handler.intercept(eventContext)
    }
}
