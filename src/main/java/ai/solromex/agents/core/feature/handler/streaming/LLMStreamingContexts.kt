/*
 * Payloads for a stream's normal end, or its failure, whose error is then rethrown to the
 * collector.
 */
package ai.solromex.agents.core.feature.handler.streaming

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.prompt.dsl.Prompt

public class LLMStreamingCompletedContext(public val context: AIAgentContext, public val prompt: Prompt)

public class LLMStreamingFailedContext(public val context: AIAgentContext, public val prompt: Prompt, public val error: Throwable)
