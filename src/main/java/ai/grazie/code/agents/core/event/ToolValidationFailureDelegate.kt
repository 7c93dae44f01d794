/*
 * Relays a validation failure to the parent builder's listener, then to this builder's own; either
 * may be absent.
 */
package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolStage

internal class ToolValidationFailureDelegate(private val builder: EventHandler.Builder) : ToolValidationFailureListener {
    override suspend fun handle(context: AgentHandlerContext, stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, error: String) {
        // Nothing is returned, so the parent's call cannot stop the own listener except by
        // throwing.
        builder.parent?.toolValidationFailureListener?.handle(context, stage, tool, args, error)
        builder.toolValidationFailureListener?.handle(context, stage, tool, args, error)
    }
}
