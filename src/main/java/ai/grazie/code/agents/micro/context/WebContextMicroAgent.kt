/*
 * Answers natural-language questions by handing web lookups to a WebSearchMicroAgent, which is
 * wrapped as this agent's only tool. The agent id, event handler, executor and LLM profile go
 * straight to MicroReactAgent. The system prompt guides the model through exploration, analysis,
 * iteration and synthesis. At call time, execute wraps the caller's query in markdown and runs it.
 */
package ai.grazie.code.agents.micro.context

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgentTool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

class WebContextMicroAgent(
    private val search: WebSearchMicroAgent,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile,
) : MicroReactAgent("agent-web-context", handler, executor, agentLLMProfile), ContextMicroAgent {

    /**
     * This context id differs from the "agent-web-context" name given to the base class, so the
     * two identifiers are not interchangeable.
     */
    override val contextAgentId: String = "web_context"

    /**
     * Tells callers what a query should spell out: the terms, URLs or concepts to search for, and
     * how the answer should be structured.
     */
    override val description: String = markdown {
        +"Retrieves factual data from the internet utilizing web search tools"
        br()
        +"Requires query to be provided in natural language and outline:"
        bulleted {
            item("Specifics on what to search for in terms of specific terms, elements, urls, and concepts")
            item("Expectations on how the results should be structured and presented")
        }
    }

    /**
     * The registry holds exactly one tool, built around the search agent passed to the
     * constructor.
     */
    override val tools: ToolRegistry = ToolRegistry {
        tool(WebSearchMicroAgentTool(search))
    }

    /**
     * Built as a getter, so it returns LLMSize.Large on every read.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Large

    /**
     * Only a system message is set here; the user's query is added per call in execute.
     */
    override val prompt: Prompt = prompt("code-engine-web-context-agent") {
        system {
            markdown {
                +"You are a web research assistant with a single goal: provide factual, validated and detailed answer for a natural language query using web search tools."
                newline()

                h2("WORKFLOW")
                bulleted {
                    item("Exploration: Find relevant web data and validate sources.")
                    item("Analysis: Decompose the query into key components, cross-reference data sources.")
                    item("Iterate: If based on analysis you do not believe the query is answered, rework the search queries and iterate again.")
                    item("Synthesis: Present organized, evidence-backed details.")
                }
                newline()

                h2("OUTPUT FORMAT")
                bulleted {
                    item("Present specific details (facts, figures, links) that directly address the query.")
                    item("Add contextual notes where necessary.")
                }
                newline()

                h2("KEY PRINCIPLES")
                bulleted {
                    item("Accuracy – validate all data against credible sources.")
                    item("Clarity – use clear language and constructions.")
                    item("Detalization - ensure to provide all the necessary details to answer the request")
                }
                newline()
            }
        }
    }

    // Falls back to a fixed message when the agent run yields no result.
    override suspend fun execute(query: String): String = execute {
        // The query sits in a blockquote under a "Query:" label, which keeps the caller's text
        // apart from the label.
        it.run(markdown {
            +"Query:"
            blockquote(query)
            newline()
        })
    } ?: "Failed to provide details for query"
}
