/*
 * Exposes WebSearchMicroAgent as a tool named search_in_web, so another agent's model can start a
 * whole web-search run by sending one query argument. The tool's execute passes that query on and
 * returns the agent's answer text unchanged.
 */
package ai.grazie.code.agents.micro.query.search

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

public class WebSearchMicroAgentTool(
    public val agent: WebSearchMicroAgent
) : Tool<WebSearchMicroAgentTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = TOOL_NAME,
    description = "Runs an agent that performs web search for the up to date information",
) {
    public companion object {
        const val TOOL_NAME: String = "search_in_web"
    }

    /**
     * The LLMDescription text is what the calling model sees for the query field.
     */
    @Serializable
    public data class Args(
        @property:LLMDescription("The query to find the answer to")
        public val query: String
    )

    override suspend fun execute(args: Args): String {
        return agent.execute(args.query)
    }
}
