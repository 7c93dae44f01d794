package ai.grazie.code.agents.core.event

internal class ErrorHandlerDelegate(private val builder: EventHandler.Builder) : ErrorHandler {
    override suspend fun handle(context: AgentHandlerContext, result: Throwable): Boolean {
        // Anything other than an explicit false (including a missing handler) counts as handled.
        val ownResult = builder.errorHandler?.handle(context, result)
        if (ownResult != false) return true

        // Reached only when the own handler returned false; a missing parent handler still yields
        // true.
        val parentResult = builder.parent?.errorHandler?.handle(context, result)
        return parentResult != false
    }
}
