/*
 * Forwards each tool call event to the parent builder's listener and then to this builder's own,
 * skipping a missing one.
 */
package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolStage

internal class ToolCallDelegate(private val builder: EventHandler.Builder) : ToolCallListener {
    override suspend fun call(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args) {
        builder.parent?.toolCallListener?.call(stage, tool, args)
        builder.toolCallListener?.call(stage, tool, args)
    }
}
