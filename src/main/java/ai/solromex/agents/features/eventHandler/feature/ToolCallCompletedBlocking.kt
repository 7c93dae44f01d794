/*
 * Routes tool-call-completed events to an interceptor on the strategy dispatcher in two ways: a
 * suspend function that forwards one event at once, and a factory that returns a suspend callback
 * which does the same for each later event.
 */
package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext
import ai.solromex.agents.core.feature.pipeline.Interceptor
import ai.solromex.utils.concurrency.withContextReentrant

// Runs the blocking handler on the agent's strategy dispatcher.
internal suspend fun onToolCallCompletedBlocking(
    handler: Interceptor<ToolCallCompletedContext>,
    eventContext: ToolCallCompletedContext,
) {
    eventContext.context.config.strategyDispatcher.withContextReentrant {
        handler.intercept(eventContext)
    }
}

// Runs the blocking handler on the agent's strategy dispatcher.
internal fun onToolCallCompletedBlocking(
    handler: Interceptor<ToolCallCompletedContext>,
) : suspend (ToolCallCompletedContext) -> Unit {
    // The dispatcher is read each time the returned lambda runs, not when it is built, so one
    // callback follows each event's own config.
    return { eventContext: ToolCallCompletedContext ->
        val dispatcher = eventContext.context.config.strategyDispatcher

        withContextReentrant(dispatcher) {
            handler.intercept(eventContext)
        }
    }
}
