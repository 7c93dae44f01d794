/*
 * Passes a subgraph-failed event to its interceptor, wrapping the call in withContextReentrant
 * with the dispatcher taken from that event's own agent config.
 */
package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.subgraph.SubgraphExecutionFailedContext
import ai.solromex.agents.core.feature.pipeline.Interceptor
import ai.solromex.utils.concurrency.withContextReentrant

// Runs the blocking handler on the agent's strategy dispatcher.
internal suspend fun onSubgraphExecutionFailedBlocking(
    handler: Interceptor<SubgraphExecutionFailedContext>,
    eventContext: SubgraphExecutionFailedContext,
) {
    // The interceptor gets the same eventContext that supplied the dispatcher, so handler and
    // dispatcher always match one agent.
    eventContext.context.config.strategyDispatcher.withContextReentrant {
        handler.intercept(eventContext)
    }
}
