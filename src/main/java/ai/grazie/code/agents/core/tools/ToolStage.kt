package ai.grazie.code.agents.core.tools

/** Names the stage in which a tool is used. */
data class ToolStage(val name: String)
