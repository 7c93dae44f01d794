/*
 * Runs a graph agent built from the prompt, tools, strategy and model size that each subclass
 * supplies, and reduces the run to one nullable string. execute creates the agent, passes it to
 * the caller's body to run, and then waits for a completion or failure hook to fill a deferred.
 */
package ai.grazie.code.agents.micro.base

import ai.grazie.code.agents.micro.MicroAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.agent.GraphAIAgent
import ai.solromex.agents.core.agent.config.AIAgentConfig
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.agents.features.eventHandler.feature.handleEvents
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.coroutines.CompletableDeferred

public abstract class AbstractMicroAgent(
    public val id: String,
    public val handler: EventHandlerConfig.() -> Unit,
    public val executor: PromptExecutor,
    public val agentLLMProfile: AgentLLMProfile,
) : MicroAgent.Text {

    public companion object {
        private val logger = KotlinLogging.logger {}
    }

    public open val maxAgentIterations: Int = 100

    /**
     * Picked from the profile by modelSize during construction, and config reuses the same model
     * on every run.
     */
    public val model: LLModel = agentLLMProfile.getLLM(modelSize)

    protected open val features: GraphAIAgent.FeatureContext.() -> Unit = {}

    public abstract val prompt: Prompt

    public abstract val tools: ToolRegistry

    public abstract val modelSize: LLMSize

    /**
     * As a getter, it builds a new config from the current prompt and iteration limit on each
     * access.
     */
    protected val config: AIAgentConfig
        get() = AIAgentConfig(prompt, model, maxAgentIterations)

    protected abstract val strategy: AIAgentGraphStrategy<String, String>

    /**
     * The body must run the agent, because the return value comes only from the completion or
     * failure events.
     */
    override suspend fun execute(body: suspend (AIAgent<String, String>) -> Unit): String? {
        val result = CompletableDeferred<String?>()
        AIAgent(
            promptExecutor = executor,
            agentConfig = config,
            strategy = strategy,
            toolRegistry = tools,
        ) {
            features()
            handleEvents {
                handler()
                onAgentCompleted {
                    val value = it.result
                    // A non-String result fails this check inside the hook, so this path does not
                    // complete the deferred.
                    require(value == null || value is String) {
                        "Result of type String? is expected but got ${value?.javaClass}"
                    }
                    result.complete(value)
                }
                onAgentExecutionFailed {
                    logger.info { "Error during execution: ${it.throwable}" }
                    // A failure returns null, just like a null result, so callers cannot tell the
                    // two apart by the return value.
                    result.complete(null)
                }
            }
        }.let { body(it) }
        return result.await()
    }
}
