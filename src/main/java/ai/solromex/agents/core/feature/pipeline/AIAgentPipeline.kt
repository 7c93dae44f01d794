package ai.solromex.agents.core.feature.pipeline

import kotlin.reflect.KClass

/**
 * The agent's events and the handlers that features install for them, called in install order.
 */
public class AIAgentPipeline {
    private val handlers = mutableMapOf<KClass<*>, MutableList<suspend (Any) -> Unit>>()

    public fun <T : Any> intercept(event: KClass<T>, handler: suspend (T) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        handlers.getOrPut(event) { mutableListOf() }.add(handler as suspend (Any) -> Unit)
    }

    public suspend fun fire(eventContext: Any) {
        handlers[eventContext::class]?.forEach { it(eventContext) }
    }
}
