package ai.grazie.code.agents.core.tools

/** Marker for a tool's result. */
interface ToolResult
