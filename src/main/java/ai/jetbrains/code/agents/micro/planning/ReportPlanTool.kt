/*
 * Defines the tool through which the model reports its plan. The model supplies Args as an ordered
 * list of Steps, each with a description and a Status. The LLMDescription annotations describe
 * these arguments to the model. execute keeps no state between calls, so each call has to carry
 * the whole plan, as the description tells the model. The result is the plan rendered as a
 * markdown checklist.
 */
package ai.jetbrains.code.agents.micro.planning

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Reports the agent's plan to its supervisor. Nothing is stored: the host sees each call through
 * the agent's tool events, and the model gets the plan back as a markdown checklist.
 */
public object ReportPlanTool : Tool<ReportPlanTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "report_plan",
    description = "Reports your plan of work (at most 7 steps) with the status of each step to your supervisor. Send the whole plan again to update it.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("All steps of the plan, in order")
        public val steps: List<Step>
    )

    @Serializable
    @LLMDescription("One step of the plan")
    public data class Step(
        @property:LLMDescription("What is done in this step")
        public val description: String,
        @property:LLMDescription("The status of this step")
        public val status: Status,
    )

    @Serializable
    @LLMDescription("Status of a step: Pending (not started), InProgress (being worked on) or Done (completed)")
    public enum class Status { Pending, InProgress, Done }

    /**
     * Pending and InProgress both render as an unchecked box, and InProgress adds a suffix. For
     * example, a Done step "Write tests" becomes "[x] Write tests", and the same step in progress
     * becomes "[ ] Write tests (in progress)".
     */
    override suspend fun execute(args: Args): String = markdown {
        bulleted {
            args.steps.forEach { step ->
                when (step.status) {
                    Status.Pending -> item("[ ] ${step.description}")
                    Status.InProgress -> item("[ ] ${step.description} (in progress)")
                    Status.Done -> item("[x] ${step.description}")
                }
            }
        }
    }
}
