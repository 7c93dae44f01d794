/*
 * Runs the parent builder's init handler, then this builder's own; a missing handler is skipped.
 */
package ai.grazie.code.agents.core.event

internal class InitHandlerDelegate(private val builder: EventHandler.Builder) : InitHandler {
    override suspend fun handle(context: AgentHandlerContext) {
        builder.parent?.initHandler?.handle(context)
        builder.initHandler?.handle(context)
    }
}
