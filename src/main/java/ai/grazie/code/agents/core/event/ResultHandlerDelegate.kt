/*
 * Passes the result to the parent builder's handler first, then to this builder's own; missing
 * handlers are skipped.
 */
package ai.grazie.code.agents.core.event

internal class ResultHandlerDelegate(private val builder: EventHandler.Builder) : ResultHandler {
    override suspend fun handle(context: AgentHandlerContext, result: String) {
        builder.parent?.resultHandler?.handle(context, result)
        builder.resultHandler?.handle(context, result)
    }
}
