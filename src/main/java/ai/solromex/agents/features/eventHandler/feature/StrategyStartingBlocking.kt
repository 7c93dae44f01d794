/*
 * Passes a strategy-starting event to its interceptor, wrapping the call in withContextReentrant
 * with the dispatcher taken from that event's own agent config.
 */
package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.strategy.StrategyStartingContext
import ai.solromex.agents.core.feature.pipeline.Interceptor
import ai.solromex.utils.concurrency.withContextReentrant

// Runs the blocking handler on the agent's strategy dispatcher.
internal suspend fun onStrategyStartingBlocking(
    handler: Interceptor<StrategyStartingContext>,
    eventContext: StrategyStartingContext
) {
    // The dispatcher is looked up for each event, so nothing is stored between calls.
    eventContext.context.config.strategyDispatcher.withContextReentrant {
        handler.intercept(eventContext)
    }
}
