package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedContext

/**
 * Combines two handlers for the LLMCallCompletedContext into a single handler.
 * The combined handler will invoke the original handler first, followed by the new handler.
 *
 * @param originalHandler The original handler to be executed first.
 * @param handler The handler to be executed after the original handler.
 * @return A combined handler that executes both the original and the new handlers.
 */
internal fun combineLLMCallCompletedHandlers(
    originalHandler: suspend (LLMCallCompletedContext) -> Unit,
    handler: suspend (LLMCallCompletedContext) -> Unit
): suspend (LLMCallCompletedContext) -> Unit = { eventContext ->
    originalHandler(eventContext)
    handler(eventContext)
}
