package ai.grazie.code.agents.core.event

internal class ErrorHandlerDelegate(private val builder: EventHandler.Builder) : ErrorHandler {
    override suspend fun handle(context: AgentHandlerContext, result: Throwable): Boolean {
        // Only an explicit true from the own handler counts as handled here.
        val ownResult = builder.errorHandler?.handle(context, result)
        if (ownResult == true) return true

        // Reached when the own handler is missing or returned false; a missing parent handler still
        // yields true.
        val parentResult = builder.parent?.errorHandler?.handle(context, result)
        return parentResult != false
    }
}
