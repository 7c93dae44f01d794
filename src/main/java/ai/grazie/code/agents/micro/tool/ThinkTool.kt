/*
 * Gives the model a tool that does nothing, for recording reasoning between actions.
 */
package ai.grazie.code.agents.micro.tool

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Lets the model think aloud between actions; the call changes nothing and fetches nothing.
 */
public object ThinkTool : Tool<ThinkTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "think",
    description = "Use this tool to think about what you found and what to do next. It changes nothing and fetches no new information.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("Your thought")
        public val thought: String
    )

    /**
     * Ignores the thought and always returns the same acknowledgement, so the thought stays only
     * in the call's arguments.
     */
    override suspend fun execute(args: Args): String = "Thought noted."
}
