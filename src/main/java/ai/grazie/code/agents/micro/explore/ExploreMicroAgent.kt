/*
 * Explores a code repository with read-only file tools and has a small model write a structured
 * summary of it. Before the ReAct loop starts, a prefill step lists the root two levels deep and
 * reads README and likely build files, so the model begins with that context. The system prompt
 * sets the exploration steps and the sections the summary must have. execute() sends a request
 * naming the root path and returns the agent's answer, or a fixed failure string.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.prefill.model.prefill
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.jetbrains.code.agents.micro.prefill.code.isLikelyBuildFile
import ai.jetbrains.code.agents.micro.prefill.code.isReadme
import ai.jetbrains.code.prompt.concepts.time.prompt.date
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.ext.tool.file.ListDirectoryTool
import ai.solromex.agents.ext.tool.file.ReadFileTool
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.model.FileSystemEntry

/**
 * Path is the provider's own path type. root is turned into an absolute string through fs, both
 * for the prefill listing and for the user message.
 */
class ExploreMicroAgent<Path>(
    private val root: Path,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile
) : MicroReactAgent(
    "explore",
    handler,
    executor,
    agentLLMProfile,
) {
    /**
     * Both tools wrap the same fs, so prefill calls and the model's own tool calls see the same
     * tree.
     */
    private val list: ListDirectoryTool<Path> = ListDirectoryTool(fs)
    private val read: ReadFileTool<Path> = ReadFileTool(fs)

    /**
     * Only listing and reading are registered, so the model cannot act on the repository in any
     * other way.
     */
    override val tools: ToolRegistry = ToolRegistry {
        with(FileSystemReadTools) {
            tool(list)
            tool(read)
        }
    }

    /**
     * If the listing returns null, return@prefill ends the prefill before any file is read, and
     * the agent starts without prefilled context.
     */
    override val react: ReActStrategy.Config = ReActStrategy.Config(prefill = ReActStrategy.Config.Prefill({ environment, prompt, _ ->
        environment.prefill(prompt) {
            // List the files in the repository
            val structure = execute(list, ListDirectoryTool.Args(fs.toAbsolutePathString(root), depth = 2)) ?: return@prefill

            // Read README files
            structure.root.visit(depth = 2) { node ->
                if (node is FileSystemEntry.File && node.isReadme()) {
                    // Every README found within depth 2 is read, in the order visit walks the
                    // tree, not just the first one.
                    execute(read, ReadFileTool.Args(path = node.path))
                }
            }

            // Read build files
            structure.root.visit(1) { node ->
                if (node is FileSystemEntry.File && node.isLikelyBuildFile()) {
                    // Build files are only sought with depth 1, a shallower pass than the README
                    // search, so nested module build files are left for the model to find.
                    execute(read, ReadFileTool.Args(path = node.path))
                }
            }
        }
    }))

    override val modelSize: LLMSize
        get() = LLMSize.Small

    /**
     * The prompt is built once when the agent is constructed, so date() gives the date at
     * construction, not at each run.
     */
    override val prompt: Prompt = prompt("code-engine-explore-agent") {
        system {
            markdown {
                +"You are a repository exploration assistant that analyzes codebases and provides concise, structured summaries."
                +"Based on the provided query and your exploration of the repository, you will generate a comprehensive overview of the project."
                +"Today is ${date()}"
                +"For maximum effectiveness utilize parallel tool calling whenever possible"

                newline()
                +"The phases of the development workflow are outlined below:"
                h2("EXPLORATION PROCESS")
                bulleted {
                    item("Examine key files like README.md, build files, and configuration files first")
                    item("Identify the project's main purpose and target audience")
                    item("Map out the major modules and their relationships")
                    item("Determine how the project is built, tested, and linted, provide actionable commands to do it")
                    item("Identify major versions of dependencies, libraries and frameworks used in the project")
                    item("Identify coding conventions and practices used in the project")
                }

                h2("KEY PRINCIPLES")
                bulleted {
                    item("Provide factual information based on actual code and documentation")
                    item("Organize information in a structured, easy-to-understand format")
                    item("Highlight unique or notable aspects of the project")
                    item("Include technical details that would be relevant to developers")
                }

                br()
                h2("STRUCTURED OUTPUT")
                +"Your summary should include the following sections:"
                // These numbered items set the section headings that callers of execute() will see
                // in the returned text.
                numbered {
                    item("**Project Overview**: Brief description of what the project is and does")
                    item("**Target Audience**: Who the project is intended for")
                    item("**Major Modules**: Key components and their relationships")
                    item("**Build System**: How the project is built, tested and deployed")
                    item("**Development Practices**: Testing, linting, and coding conventions")
                    item("**Notable Features**: Any unique or interesting aspects of the project")
                }
            }
        }
    }

    /**
     * Calls the base class's execute with a run lambda. A null result becomes a plain message, so
     * callers can only spot a failure by comparing the returned string.
     */
    suspend fun execute(): String = execute() { agent: AIAgent<String, String> ->
        agent.run(markdown {
            +"Provide a concise but comprehensive summary of the repository, focusing on its structure, purpose, and development practices."
            +"Your project is located at ${fs.toAbsolutePathString(root)}"
        })
    } ?: "Repository exploration failed."
}
