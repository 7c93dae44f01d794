/*
 * Builds a code-editing agent on the ReAct base class: it gives the model file, shell, edit, find,
 * plan and think tools, plus web search when a search agent is supplied, and drives it with a
 * large-model system prompt. When no prior history is passed, each run starts with a planning
 * agent. The ReAct prefill then gives the model the project layout and the results of find calls
 * for names taken from the query. When history is passed, that conversation replaces both the
 * system prompt and the prefill. The `history` value therefore decides between a fresh run and a
 * resumed one throughout the class.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.toMarkdown
import ai.grazie.code.agents.micro.prefill.model.prefill
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgentTool
import ai.grazie.code.agents.micro.tool.ThinkTool
import ai.grazie.code.agents.micro.utils.CODE_AGENT_COMPRESSION
import ai.grazie.code.agents.micro.utils.CODE_AGENT_TOO_BIG
import ai.grazie.code.agents.micro.utils.getToolRegistry
import ai.grazie.code.exec.tools.ExecuteInShellTool
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.features.edit.EditFileTool
import ai.grazie.code.files.tool.write.CreateFolderTool
import ai.grazie.code.files.tool.write.DeleteTool
import ai.grazie.code.files.tool.write.MoveTool
import ai.jetbrains.code.agents.micro.planning.PlanningMicroAgent
import ai.jetbrains.code.agents.micro.planning.ReportPlanTool
import ai.jetbrains.code.agents.micro.prefill.code.CodeQueryEntity
import ai.jetbrains.code.prompt.concepts.time.prompt.date
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.ext.tool.file.ListDirectoryTool
import ai.solromex.agents.ext.tool.file.ReadFileTool
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

/**
 * Agent that updates a codebase according to a given task.
 *
 * It explores the project, reports a plan of its work and changes files with its tools.
 */
class DeltaAgent<Path>(
    val root: Path,
    searchAgent: WebSearchMicroAgent?,
    findAgent: FindMicroAgent<Path>,
    private val exec: ExecuteCommandFeature<Path>,
    private val fs: FileSystemProvider.ReadWrite<Path>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
    val history: Prompt? = null,
    customTools: List<Tool<*, *>> = emptyList(),
) : MicroReactAgent(
    id = "wrench",
    handler = handler,
    executor = executor,
    agentLLMProfile = agentLLMProfile
){

    /**
     * These listing and reading tools are kept as fields because the prefill below passes them to
     * `project(...)`, not only to the registry.
     */
    private val list = ListDirectoryTool(fs)
    private val read = ReadFileTool(fs)

    /**
     * The shell tool gets the profile's medium-size model, while the agent itself runs on
     * `LLMSize.Large` (see `modelSize`).
     */
    private val run = ExecuteInShellTool(exec, executor, fs, agentLLMProfile.getLLM(LLMSize.Medium))
    private val edit = EditFileTool(fs)

    private val find = FindMicroAgentTool(
        agent = findAgent,
        filesystem = fs
    )

    private val reportPlan = ReportPlanTool

    private val createFolder = CreateFolderTool(fs)
    private val deleteFile = DeleteTool(fs)
    private val moveFile = MoveTool(fs)

    /**
     * `listOfNotNull` drops the web-search entry when `searchAgent` is null, so that tool is then
     * never offered to the model.
     */
    override val tools: ToolRegistry = getToolRegistry(
        tools = listOfNotNull(
            list,
            read,
            reportPlan,
            run,
            ThinkTool,
            find,
            createFolder,
            deleteFile,
            moveFile,
            edit,
            searchAgent?.let {
                WebSearchMicroAgentTool(
                    agent = it
                )
            }
        ),
        customTools = customTools
    )

    /**
     * Long conversations are compressed with `CODE_AGENT_COMPRESSION` once `CODE_AGENT_TOO_BIG`
     * holds. Prefill runs `plans` before planning steps and `actions` before action steps, and
     * `actions` adds nothing here.
     */
    override val react = ReActStrategy.Config(
        history = ReActStrategy.Config.History(
            strategy = CODE_AGENT_COMPRESSION,
            condition = CODE_AGENT_TOO_BIG,
        ),
        prefill = ReActStrategy.Config.Prefill(
            plans = { environment, prompt, query ->
                environment.prefill(prompt) {
                    // With a history supplied, the prompt is that history (see `prompt`), so none
                    // of the exploration below is added on top of it.
                    if (history != null) return@prefill

                    project(
                        root = root,
                        list = list,
                        read = read,
                        fs = fs,
                    )

                    // At most 5 entities are extracted from the query text. Any entity whose name
                    // equals the root's absolute path is dropped, so find is not run on the whole
                    // project. For example, if the query names the project directory, that entity
                    // is removed and only the other names remain.
                    val entities = CodeQueryEntity.find(
                        text = query,
                        executor = executor,
                        agentLLMProfile = agentLLMProfile,
                        limit = 5
                    )
                        .filter { it.name != fs.toAbsolutePathString(root) }
                    // This makes one find call per remaining entity, each scoped to the project
                    // root and run one after another in the prefill, so there are up to 5 calls.
                    entities.forEach { entity ->
                        execute(find, FindMicroAgentTool.Args(entity.name, fs.toAbsolutePathString(root)))
                    }
                }
            },
            actions = { environment, prompt, _, _ ->
                environment.prefill(prompt) { }
            }
        ),
    )

    /**
     * This caps the ReAct loop at 500 iterations for one `execute` run.
     */
    override val maxAgentIterations = 500

    override val modelSize: LLMSize
        get() = LLMSize.Large

    /**
     * When `history` is non-null it is used as-is, so the system text below and `PROMPT_ID` apply
     * only to fresh runs.
     */
    override val prompt = history ?: prompt(PROMPT_ID) {
        system {
            markdown {
                + "You are a highly skilled programmer tasked with updating the provided codebase according to the given task."
                + "Your goal is to deliver production-ready code changes that integrate seamlessly with the existing codebase and solve given task."
                + "Today is ${date()}."
                // The shell line appears only when the command feature reports a shell, which is
                // non-null.
                exec.shell?.let {
                    + "Your default shell is $it."
                }
                h2("CORE PRINCIPLES")
                +"These principles ensure code quality and maintainability:"
                bulleted {
                    item("Make targeted changes that directly address the task requirements - this maintains code stability and reduces regression risk")
                    item("Preserve existing code style, patterns, and architecture - this ensures consistency across the codebase")
                    item("Use existing project conventions and dependencies - this maintains architectural coherence")
                    item("Ensure minimal possible changes done - that guarantees minimal impact on existing functionality")
                    item("Do not overthink or over-optimize, instead do only what is necessary - that ensures fastest feedback cycle with user")
                }
                h2("WORKFLOW")
                +"Follow this systematic approach for reliable results:"
                numbered {
                    // Tool names are interpolated from the tool objects, so the instructions
                    // always name the same tools that are in the registry.
                    item("Always start with a plan of how you will approach the task, report the plan using the ${reportPlan.name} tool. You can update the plan later if needed.")
                    item("Explore relevant files to understand current implementation patterns and dependencies")
                    item("Implement changes incrementally, building upon existing foundations")
                }

                h2("WORKING WITH THE PLAN")
                + "You have to report your progress to your supervisor. Do do this:"
                bulleted {
                    // The 7-step limit is only an instruction to the model, and nothing in this
                    // class checks the plan's length.
                    item("The plan should contain maximum 7 steps.")
                    item("After you complete a step in a plan, use ${reportPlan.name} tool to update statuses of completed steps.")
                    item("If you find and error or inconsistency in a plan, update is using ${reportPlan.name} tool.")
                    item("If you receive any new instructions, ALWAYS start with updating the plan using ${reportPlan.name} tool.")
                }

                h2("TOOL USAGE GUIDELINES")
                +"Efficient tool usage accelerates development and ensures thoroughness:"
                bulleted {
                    item("Use the ${ find.name } tool to locate relevant code patterns and understand existing implementations before making changes")
                    item("Execute commands with ${ run.name } to validate changes and ensure they integrate properly with the project")
                    item("Use ${ edit.name } to make targeted changes to existing code, ensure to generate minimal replacements whenever possible")
                }
                +"For maximum efficiency, whenever you need to perform multiple independent operations, invoke all relevant tools simultaneously rather than sequentially"
                h2("RESPONSE FORMAT")
                +"Structure your responses for maximum clarity and actionability:"
                bulleted {
                    item("Describe what was changed and the reasoning behind each decision with specific context")
                    item("Highlight key implementation details and architectural considerations")
                    item("Note any potential impacts, dependencies, or follow-up considerations")
                    item("Mention any testing performed or recommended next steps")
                    item("Provide concrete examples and specific technical details rather than general statements")
                    item("Focus on the 'why' behind changes, not just the 'what' - explain the motivation and benefits")
                }
            }
        }
    }

    companion object {
        const val PROMPT_ID = "code-engine-delta"
    }

    /**
     * This runs one task. On a fresh run it first calls the planner, then sends the query, the
     * optional context and the project location as one markdown message to the ReAct loop, and
     * returns the model's final answer as text.
     */
    suspend fun execute(query: String, context: List<WrenchAgentContextElement> = emptyList()): String {
        // The planner runs only on fresh runs, using this agent's handler, executor and model
        // profile with the same query and context, and it finishes before the main loop starts.
        if (history == null) {
            val planner = PlanningMicroAgent(
                handler = handler,
                executor = executor,
                agentLLMProfile = agentLLMProfile
            )

            planner.execute(query, context)
        }

        // The base-class `execute` hands this block a runner. When that call yields null, the
        // method returns the fixed text "Failed to develop code" instead of throwing.
        return execute {
            val contextMarkdown = context.toMarkdown()
            it.run(
                markdown {
                    h1("QUERY")
                    + query

                    // A CONTEXT section is written only for a non-empty context list. With an
                    // empty list, the message holds just the QUERY section and the project
                    // location line.
                    if (context.isNotEmpty()) {
                        h1("CONTEXT")
                        + contextMarkdown
                    }

                    + "Project is located at ${fs.toAbsolutePathString(root)}"
                }
            )
        } ?: "Failed to develop code"
    }
}
