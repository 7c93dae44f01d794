/*
 * Hands a tool result to the parent builder's listener and then to this builder's own, skipping a
 * missing one.
 */
package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage

internal class ToolResultDelegate(private val builder: EventHandler.Builder) : ToolResultListener {
    override suspend fun result(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, toolResult: ToolResult) {
        // The parent goes first, so it sees the result before this builder's listener does.
        builder.parent?.toolResultListener?.result(stage, tool, args, toolResult)
        builder.toolResultListener?.result(stage, tool, args, toolResult)
    }
}
