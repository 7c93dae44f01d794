package ai.solromex.agents.features.eventHandler.feature

import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedContext

/**
 * Combines two handlers for the LLM streaming completed event into a single handler.
 *
 * @param originalHandler The original handler to be executed first.
 * @param handler The additional handler to be executed after the original handler.
 * @return A combined handler that executes both the original and additional handlers sequentially.
 */
internal fun combineLLMStreamingCompletedHandlers(
    originalHandler: suspend (LLMStreamingCompletedContext) -> Unit,
    handler: suspend (LLMStreamingCompletedContext) -> Unit
): suspend (LLMStreamingCompletedContext) -> Unit = { eventContext ->
    originalHandler(eventContext)
    handler(eventContext)
}
