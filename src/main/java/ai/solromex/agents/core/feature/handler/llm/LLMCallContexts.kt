/*
 * Payloads that requestLLM fires around a model call: the prompt and offered tools going in, then
 * the returned messages.
 */
package ai.solromex.agents.core.feature.handler.llm

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

public class LLMCallStartingContext(public val context: AIAgentContext, public val prompt: Prompt, public val tools: List<ToolDescriptor>)

public class LLMCallCompletedContext(public val context: AIAgentContext, public val prompt: Prompt, public val responses: List<Message>)
