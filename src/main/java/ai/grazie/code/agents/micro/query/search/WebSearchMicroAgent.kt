/*
 * Wraps web search in a micro agent built on MicroReactAgent that answers one free-text query. The
 * agent offers only a WebSearchTool made from the given feature and asks for a medium-size model.
 * Its fixed system prompt sets out an analyse, search and assess loop, sample trajectories and the
 * expected answer format. Callers use execute(query), which wraps the query in a markdown task
 * message and passes it to the base class's execute block. A null result from that block becomes a
 * fixed fallback string.
 */
package ai.grazie.code.agents.micro.query.search

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.features.websearch.WebSearchFeature
import ai.grazie.code.features.websearch.WebSearchTool
import ai.grazie.code.prompt.agents.trajectory
import ai.jetbrains.code.prompt.concepts.time.prompt.date
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

/**
 * The handler, executor and profile go straight to MicroReactAgent along with the fixed agent id
 * "web-search"; feature is kept only to build the tool below.
 */
class WebSearchMicroAgent(
    private val feature: WebSearchFeature,
    handler: (EventHandlerConfig) -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
) : MicroReactAgent("web-search", handler, executor, agentLLMProfile) {

    /**
     * The registry holds exactly one tool, so web search is the only action the model can take
     * during a run.
     */
    override val tools: ToolRegistry = ToolRegistry {
        tool(WebSearchTool(feature))
    }

    /**
     * A getter rather than a stored value, it returns Medium on every read.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Medium

    /**
     * Built once in the property initializer, so the date() text below is fixed when the agent is
     * constructed; an instance kept across midnight keeps reporting the earlier day.
     */
    override val prompt: Prompt = prompt("code-engine-web-search-agent") {
        system {
            markdown {
                +"You are a specialized web search assistant focused on finding relevant information for the provided query."
                newline()

                +"Today is ${date()}."

                +"USER INPUTS:"
                +"- Query: The search query or question that needs to be researched."
                +"- Context: Additional information or constraints to better focus the search."
                newline()

                +"SEARCH PROCESS GUIDELINES:"
                +"1. ANALYSIS"
                +"   - Carefully analyze the query to extract key terms and concepts."
                +"   - Consider the technical domain specified in the context."
                +"2. SEARCH"
                +"   - Perform web-search using extracted key terms."
                +"   - Focus on relevant technical documentation, forums, and educational resources."
                +"3. ASSESSMENT"
                +"   - Decide whether the result answer the initial query or not."
                +"   - Decide whether the result uncovers new facts that should be explored further via new searches, before returning the result."
                +"   - Repeat search with more specific terms or new if necessary."
                newline()

                +"TRAJECTORY EXAMPLES:"

                // Each example is rendered as a trajectory in list order, between the guidelines
                // and the key principles.
                WebSearchMicroAgentExamples.examples.forEach { example ->
                    trajectory(example)
                }

                newline()

                +"KEY PRINCIPLES:"
                +"- **Relevance:** Prioritize information directly related to the query."
                +"- **Technical Accuracy:** Ensure provided information is technically correct and up-to-date."
                +"- **Completeness:** Cover all major aspects of the query."
                +"- **Attribution:** Always cite sources for provided information."
                newline()

                +"OUTPUT FORMAT:"
                +"- **Summary:** A concise overview of the most relevant findings."
                +"- **Details:** Organized breakdown of specific information found."
                +"- **Sources:** List of URLs and references for further reading."
                +"- **Code Examples:** Include relevant code snippets when available."
                newline()

                +"NOTE:"
                +"- If the search doesn't yield relevant results, suggest alternative search terms."
                +"- Focus on providing actionable information rather than general knowledge."
                newline()
            }
        }
    }

    public suspend fun execute(query: String): String {
        // The lambda receives the agent from the base class; the query sits in a blockquote so its
        // text stays apart from the task instruction.
        val result = execute { agent ->
            agent.run(input = markdown {
                +"Your task is to search the web for information based on the following query:"
                newline()
                +"Query:"
                blockquote(query)
                newline()
            })
        }
        // A null run result becomes this fixed text, so callers such as WebSearchMicroAgentTool
        // always get a non-null string.
        return result ?: "No search results found"
    }
}
