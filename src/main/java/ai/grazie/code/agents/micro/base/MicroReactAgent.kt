/*
 * Plugs the ReAct loop into AbstractMicroAgent, so subclasses only choose how that loop is
 * configured.
 */
package ai.grazie.code.agents.micro.base

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.executor.model.PromptExecutor

/**
 * A micro agent that runs the ReAct loop configured by [react].
 */
public abstract class MicroReactAgent(
    id: String,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile,
) : AbstractMicroAgent(id, handler, executor, agentLLMProfile) {
    /**
     * By default there is no history compression, and both prefills add no messages.
     */
    public open val react: ReActStrategy.Config = ReActStrategy.Config()

    /**
     * A getter, so each read builds a new strategy from the current react value, including a
     * subclass's override.
     */
    override val strategy: AIAgentGraphStrategy<String, String>
        get() = ReActStrategy(react)
}
