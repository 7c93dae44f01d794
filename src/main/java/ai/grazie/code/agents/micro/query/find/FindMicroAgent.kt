/*
 * Wraps a ReAct agent that locates code in a project using only read tools over fs. Those tools
 * are a glob search over the search index, folder listing and file reading. Callers pass a query
 * and a folder to execute, which turns them into one markdown user message and returns the model's
 * final text. That text holds the paths and matching lines the system prompt asks for.
 */
package ai.grazie.code.agents.micro.query.find

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Finds where something is in a project: searches paths by glob, lists folders and reads files, and
 * answers with the locations and what they hold.
 */
class FindMicroAgent<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    search: StructureSearchProvider<Path>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
) : MicroReactAgent("find", handler, executor, agentLLMProfile) {

    /**
     * Every registered tool only reads. The glob tool takes both the structure index and fs, while
     * the list and read tools take only fs.
     */
    override val tools: ToolRegistry = ToolRegistry {
        tool(GlobSearchTool(search, fs))
        with(FileSystemReadTools) {
            list(fs)
            read(fs)
        }
    }

    /**
     * Searches use the profile's medium-sized model.
     */
    override val modelSize: LLMSize
        get() = LLMSize.Medium

    /**
     * The bullets fix the order of tool use and the shape of the answer, and execute returns that
     * answer unchanged.
     */
    override val prompt: Prompt = prompt("code-engine-find-agent") {
        system {
            markdown {
                +"You find code, files and definitions in a project that match a query."
                bulleted {
                    item("Search paths by glob first, then list folders and read the files that may match")
                    item("Answer with the absolute paths found and, for each, the lines or symbols that match")
                    item("Say plainly when nothing matches")
                }
            }
        }
    }

    /**
     * A null result from the inherited execute becomes a fixed message, so callers always get
     * text.
     */
    suspend fun execute(query: String, path: Path): String = execute {
        // fs renders the folder as an absolute path string for the prompt.
        it.run(markdown {
            +"Find: $query"
            +"Search in ${fs.toAbsolutePathString(path)}"
        })
    } ?: "Nothing found for the query"
}
