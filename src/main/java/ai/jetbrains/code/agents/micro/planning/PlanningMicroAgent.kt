/*
 * Defines a planning agent that has a medium-size model draft a plan for a task in a codebase. Its
 * registry holds only ReportPlanTool, and the system prompt tells the model to report the plan
 * through that tool and then answer with the plan. execute builds the user message as markdown
 * from the query and any context elements. It then hands that message to the inherited execute,
 * whose run call drives the model.
 */
package ai.jetbrains.code.agents.micro.planning

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.toMarkdown
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown

/**
 * Plans a task before the work starts and reports the plan with [ReportPlanTool].
 */
class PlanningMicroAgent(
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile,
) : MicroReactAgent("planning", handler, executor, agentLLMProfile) {

    override val tools: ToolRegistry = ToolRegistry {
        tool(ReportPlanTool)
    }

    override val modelSize: LLMSize
        get() = LLMSize.Medium

    override val prompt: Prompt = prompt("code-engine-planning-agent") {
        system {
            markdown {
                +"You plan how a programmer will solve a task in a codebase."
                bulleted {
                    item("Write at most 7 concrete steps, all with status Pending")
                    // Interpolates the tool's name, so the instruction stays in step with the
                    // registered tool if the tool is renamed.
                    item("Report the plan with the ${ReportPlanTool.name} tool, then answer with the plan")
                }
            }
        }
    }

    suspend fun execute(query: String, context: List<WrenchAgentContextElement>): String? = execute {
        it.run(markdown {
            h1("QUERY")
            +query
            // The CONTEXT heading is left out entirely when the context list is empty, so the
            // message then holds only the query.
            if (context.isNotEmpty()) {
                h1("CONTEXT")
                +context.toMarkdown()
            }
        })
    }
}
