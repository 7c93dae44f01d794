package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage

/** Called when an agent starts. */
fun interface InitHandler {
    suspend fun handle(context: AgentHandlerContext)
}

/** Called with an agent's result. */
fun interface ResultHandler {
    suspend fun handle(context: AgentHandlerContext, result: String)
}

/** Called on an agent error; returns true when the error is handled. */
fun interface ErrorHandler {
    suspend fun handle(context: AgentHandlerContext, result: Throwable): Boolean
}

/** Called before a tool runs. */
fun interface ToolCallListener {
    suspend fun call(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args)
}

/** Called with a tool's result. */
fun interface ToolResultListener {
    suspend fun result(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, toolResult: ToolResult)
}

/** Called when a tool throws. */
fun interface ToolExceptionListener {
    suspend fun handle(context: AgentHandlerContext, stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, error: Exception)
}

/** Called when a tool's arguments fail validation. */
fun interface ToolValidationFailureListener {
    suspend fun handle(context: AgentHandlerContext, stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, error: String)
}
