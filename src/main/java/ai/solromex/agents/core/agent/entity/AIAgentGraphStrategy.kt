package ai.solromex.agents.core.agent.entity

import ai.solromex.agents.core.agent.context.AIAgentContext

/**
 * The steps an agent runs from its input to its output.
 */
public interface AIAgentGraphStrategy<Input, Output> {
    public val name: String

    public suspend fun execute(context: AIAgentContext, input: Input): Output?
}
