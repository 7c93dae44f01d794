package ai.solromex.prompt.executor.model

import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message

/**
 * Sends a prompt to the LLM service and returns the model's messages: a text [Message.Response]
 * and/or [Message.Tool.Call]s for the offered [tools].
 */
public interface PromptExecutor {
    public suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message>
}
