/*
 * Builder calls collect tools, and a snapshot list of them is frozen into the registry.
 */
package ai.solromex.agents.core.tools

/**
 * The tools an agent offers the model, by name.
 */
public class ToolRegistry private constructor(public val tools: List<Tool<*, *>>) {
    /**
     * A linear scan: with duplicate names the first registered wins; an unknown name gives null.
     */
    public fun getToolOrNull(name: String): Tool<*, *>? = tools.firstOrNull { it.name == name }

    public class Builder internal constructor() {
        internal val tools = mutableListOf<Tool<*, *>>()

        public fun tool(tool: Tool<*, *>) {
            tools.add(tool)
        }
    }

    public companion object {
        public operator fun invoke(init: Builder.() -> Unit): ToolRegistry = ToolRegistry(Builder().apply(init).tools.toList())
    }
}
