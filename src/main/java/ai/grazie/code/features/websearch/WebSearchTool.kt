/*
 * Runs one search through the host-supplied WebSearchFeature and renders the hits as markdown for
 * the model. When there are no hits, it returns a plain message instead.
 */
package ai.grazie.code.features.websearch

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Tool that runs one web search through [feature] and lists the results as markdown.
 */
public class WebSearchTool(
    private val feature: WebSearchFeature
) : Tool<WebSearchTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "web_search",
    description = "Searches the web and returns the title, URL and snippet of each found page",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("The search query, a few key terms")
        public val query: String
    )

    override suspend fun execute(args: Args): String {
        val results = feature.search(args.query)
        /**
         * An empty list gives this message rather than empty markdown, and it repeats the query so
         * the model sees what was searched.
         */
        if (results.isEmpty()) return "No results found for the query: ${args.query}"
        return markdown {
            // Each hit becomes a level-3 heading with its title, the URL on its own line, the
            // snippet as a quote, and a break that keeps hits apart.
            results.forEach { result ->
                h3(result.title)
                +result.url
                blockquote(result.snippet)
                br()
            }
        }
    }
}
