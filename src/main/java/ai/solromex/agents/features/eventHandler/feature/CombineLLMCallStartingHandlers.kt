package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingContext

/**
 * Combines two handlers for the LLMCallStartingContext into a single handler.
 *
 * @param originalHandler The original handler to be executed first.
 * @param handler The additional handler to be executed after the original handler.
 * @return A combined handler that executes both the original and additional handlers sequentially.
 */
internal fun combineLLMCallStartingHandlers(
    originalHandler: suspend (LLMCallStartingContext) -> Unit,
    handler: suspend (LLMCallStartingContext) -> Unit
): suspend (LLMCallStartingContext) -> Unit = { eventContext ->
    originalHandler(eventContext)
    handler(eventContext)
}
