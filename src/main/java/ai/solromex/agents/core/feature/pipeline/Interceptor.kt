package ai.solromex.agents.core.feature.pipeline

/**
 * Handles one kind of pipeline event.
 */
public fun interface Interceptor<TContext> {
    public suspend fun intercept(eventContext: TContext)
}
