/*
 * Answers natural-language questions about the current project by running an LLM agent over a
 * read-only set of tools: a find agent wrapped as a tool, plus file reading and directory listing
 * on the same file system provider. The fixed system prompt sets the workflow and output format,
 * and the description tells callers how to phrase a query. Each call to execute wraps the query in
 * a task message and hands it to the base agent's run.
 */
package ai.grazie.code.agents.micro.context

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Generic over Path so that the find agent and the read-only file system provider work with the
 * same path type; the find agent is reached only through its tool wrapper.
 */
class ProjectContextMicroAgent<Path>(
    private val find: FindMicroAgent<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
) : MicroReactAgent(
    id = "agent-project-context",
    handler = handler,
    executor = executor,
    agentLLMProfile = agentLLMProfile
), ContextMicroAgent {

    /**
     * Identifier for this agent as a context source, separate from the agent id passed to the base
     * class.
     */
    override val contextAgentId = "project_context"

    /**
     * Tells callers which kinds of tools back the agent and what a query must spell out: the
     * search target and the expected result structure.
     */
    override val description = markdown {
        +"Retrieves factual data from the current project utilizing:"
        bulleted {
            item("File system tools, such as reading files and listing directories")
            item("Structure search tools, such as searching via globs through the project folders")
            item("Text search tools, such as regex-based searches for code elements and content")
        }
        br()
        +"Requires query to be provided in natural language and outline:"
        bulleted {
            item("Specifics on what to search for in terms of folders, types of elements or overall semantic information about the project")
            item("Expectations on how the results should be structured and presented")
        }
    }

    /**
     * The registry holds only read operations: the wrapped find agent, and read and list over the
     * same read-only provider, so the model gets no write tools from here.
     */
    override val tools = ToolRegistry {
        tool(FindMicroAgentTool(find, fs))
        with(FileSystemReadTools) {
            read(fs)
            list(fs)
        }
    }

    /**
     * Always asks for the large model size, whatever profile the constructor receives.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Large

    /**
     * The system prompt is built once per instance; the newline calls keep the WORKFLOW, OUTPUT
     * FORMAT and KEY PRINCIPLES sections apart in the rendered markdown.
     */
    override val prompt = prompt("code-engine-context-agent") {
        system {
            markdown {
                +"You are an assistant specialized in repository analysis. Your task is to provide precise, evidence-backed details based on repository data."
                newline()
                h2("WORKFLOW")
                bulleted {
                    item("Exploration: Map the repository using file reading and directory listing tools.")
                    item("Analysis: Decompose the query and validate against file structure and content.")
                    item("Iteration: Refine your data retrieval with additional searches if necessary.")
                    item("Synthesis: Compile a response with specific file paths, code excerpts, and necessary details.")
                }
                newline()
                h2("OUTPUT FORMAT")
                bulleted {
                    item("Clearly state the query being answered.")
                    item("Provide factual details including file locations, directory paths, and code snippets.")
                    item("Include contextual notes where appropriate.")
                }
                newline()
                h2("KEY PRINCIPLES")
                bulleted {
                    item("Accuracy – Ensure every detail is validated with clear evidence from the repository.")
                    item("Clarity – Use direct language and structured formatting.")
                    item("Detail – Provide all necessary specifics to fully answer the query.")
                }
                newline()
            }
        }
    }

    // Falls back to a fixed message when the agent produces no result
    override suspend fun execute(query: String): String {
        // The query goes inside a blockquote so its text stays set apart from the surrounding
        // instructions. The closing reminder asks for facts only, with no rewording of the query
        // and no suggestions.
        return execute {
            it.run(
                markdown {
                    +"Your task is to provide specific details for the following query based on repository data."
                    newline()
                    +"Query:"
                    blockquote(query)
                    newline()
                    +"Remember to focus on providing factual information directly addressing the query, without reworking the query or providing suggestions."
                    newline()
                }
            )
        } ?: "Failed to provide details for query"
    }
}
