/*
 * Reports a tool exception to the parent builder's listener, then to this builder's own; missing
 * listeners are skipped.
 */
package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolStage

internal class ToolExceptionDelegate(private val builder: EventHandler.Builder) : ToolExceptionListener {
    override suspend fun handle(context: AgentHandlerContext, stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, error: Exception) {
        // If the parent listener throws, the own listener is not reached.
        builder.parent?.toolExceptionListener?.handle(context, stage, tool, args, error)
        builder.toolExceptionListener?.handle(context, stage, tool, args, error)
    }
}
