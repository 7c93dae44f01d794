package ai.solromex.agents.core.agent.context

import ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure.GrazieStandardJsonSchemaGenerator
import ai.solromex.agents.core.agent.config.AIAgentConfig
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.feature.handler.llm.LLMCallCompletedContext
import ai.solromex.agents.core.feature.handler.llm.LLMCallStartingContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingCompletedContext
import ai.solromex.agents.core.feature.handler.streaming.LLMStreamingFailedContext
import ai.solromex.agents.core.feature.pipeline.AIAgentPipeline
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.structure.json.JsonStructure
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onCompletion

/**
 * One run of an agent: its config, the LLM behind [executor], its tools and the pipeline its
 * events go through.
 */
public class AIAgentContext internal constructor(
    public val config: AIAgentConfig,
    public val executor: PromptExecutor,
    public val toolRegistry: ToolRegistry,
    internal val pipeline: AIAgentPipeline,
) {
    public val environment: AIAgentEnvironment = AIAgentEnvironment(this)

    public val tools: List<ToolDescriptor> = toolRegistry.tools.map {
        ToolDescriptor(it.name, it.description, GrazieStandardJsonSchemaGenerator.generate(JsonStructure.defaultJson, it.argsSerializer.descriptor))
    }

    /**
     * Asks the model with the agent's tools on offer.
     */
    public suspend fun requestLLM(prompt: Prompt): List<Message> {
        pipeline.fire(LLMCallStartingContext(this, prompt, tools))
        val responses = executor.execute(prompt, config.model, tools)
        pipeline.fire(LLMCallCompletedContext(this, prompt, responses))
        return responses
    }

    /**
     * Streams the model's answer text; reports the stream's end, or its failure, which goes on to
     * the collector.
     */
    public fun requestLLMStreaming(prompt: Prompt): Flow<String> = executor.executeStreaming(prompt, config.model)
        .catch { pipeline.fire(LLMStreamingFailedContext(this@AIAgentContext, prompt, it)); throw it }
        .onCompletion { if (it == null) pipeline.fire(LLMStreamingCompletedContext(this@AIAgentContext, prompt)) }
}
