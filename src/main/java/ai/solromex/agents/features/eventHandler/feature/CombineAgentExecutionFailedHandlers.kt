package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentExecutionFailedContext

/**
 * Combines two agent execution failed handlers into a single handler by chaining their execution.
 *
 * The resulting handler invokes the original handler first, followed by the new handler.
 *
 * @param originalHandler The initial handler to be executed when the agent execution fails.
 * @param handler The additional handler to be executed after the original handler.
 * @return A combined handler that executes both the original and new handlers sequentially.
 */
internal fun combineAgentExecutionFailedHandlers(
    originalHandler: suspend (AgentExecutionFailedContext) -> Unit,
    handler: suspend (AgentExecutionFailedContext) -> Unit
): suspend (AgentExecutionFailedContext) -> Unit = { eventContext ->
    originalHandler(eventContext)
    handler(eventContext)
}
