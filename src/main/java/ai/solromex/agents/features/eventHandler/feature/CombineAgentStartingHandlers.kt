package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.agent.AgentStartingContext

/**
 * Combines two handlers for the AgentStartingContext into a single handler.
 * The combined handler will invoke the original handler first, followed by the provided handler.
 *
 * @param originalHandler The original handler to be executed first.
 * @param handler The handler to be executed after the original handler.
 * @return A combined handler that executes both the original and the provided handler sequentially.
 */
internal fun combineAgentStartingHandlers(
    originalHandler: suspend (AgentStartingContext) -> Unit,
    handler: suspend (AgentStartingContext) -> Unit
): suspend (AgentStartingContext) -> Unit = { eventContext ->
    originalHandler(eventContext)
    handler(eventContext)
}
