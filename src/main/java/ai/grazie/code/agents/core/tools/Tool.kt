package ai.grazie.code.agents.core.tools

/**
 * A named tool taking [TArgs] and producing [TResult].
 */
abstract class Tool<TArgs : Tool.Args, TResult : ToolResult> {
    abstract val name: String

    /** Marker for a tool's arguments. */
    interface Args
}
