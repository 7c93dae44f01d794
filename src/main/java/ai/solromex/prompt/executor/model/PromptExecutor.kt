package ai.solromex.prompt.executor.model

import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import kotlinx.coroutines.flow.Flow

/**
 * Sends a prompt to the LLM service and returns the model's messages: a text [Message.Response]
 * and/or [Message.Tool.Call]s for the offered [tools], or, through [executeStreaming], the answer
 * text in pieces.
 */
public interface PromptExecutor {
    public suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message>

    public fun executeStreaming(prompt: Prompt, model: LLModel): Flow<String>
}
