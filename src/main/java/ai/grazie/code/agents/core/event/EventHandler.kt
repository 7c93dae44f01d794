package ai.grazie.code.agents.core.event

/**
 * The agent's event handlers. Built by [Builder], each handler first asks the parent builder's
 * handler, then the builder's own.
 */
class EventHandler(
    val initHandler: InitHandler,
    val resultHandler: ResultHandler,
    val errorHandler: ErrorHandler,
    val toolCallListener: ToolCallListener,
    val toolResultListener: ToolResultListener,
    val toolExceptionListener: ToolExceptionListener,
    val toolValidationFailureListener: ToolValidationFailureListener,
) {
    /**
     * Collects handlers; any left null is skipped. Only [parent]'s own handlers are asked, not its
     * parent's.
     */
    class Builder {
        var parent: Builder? = null

        var initHandler: InitHandler? = null
        var resultHandler: ResultHandler? = null
        var errorHandler: ErrorHandler? = null
        var toolCallListener: ToolCallListener? = null
        var toolResultListener: ToolResultListener? = null
        var toolExceptionListener: ToolExceptionListener? = null
        var toolValidationFailureListener: ToolValidationFailureListener? = null

        /** The handlers read this builder on each call, so later changes still apply. */
        fun build(): EventHandler = EventHandler(
            initHandler = InitHandlerDelegate(this),
            resultHandler = ResultHandlerDelegate(this),
            errorHandler = ErrorHandlerDelegate(this),
            toolCallListener = ToolCallDelegate(this),
            toolResultListener = ToolResultDelegate(this),
            toolExceptionListener = ToolExceptionDelegate(this),
            toolValidationFailureListener = ToolValidationFailureDelegate(this),
        )
    }
}
