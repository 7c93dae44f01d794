/*
 * Payloads that executeTool fires: starting once the arguments decode, then either completed with
 * the result or failed with the thrown exception. Validation failure is fired instead of all three
 * when the arguments do not decode.
 */
package ai.solromex.agents.core.feature.handler.tool

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.tools.Tool

public class ToolCallStartingContext(public val context: AIAgentContext, public val tool: Tool<*, *>, public val toolArgs: Any?)

public class ToolCallCompletedContext(public val context: AIAgentContext, public val tool: Tool<*, *>, public val toolArgs: Any?, public val result: Any?)

/**
 * Not fired for a CancellationException, which executeTool rethrows.
 */
public class ToolCallFailedContext(public val context: AIAgentContext, public val tool: Tool<*, *>, public val toolArgs: Any?, public val throwable: Throwable)

/**
 * The model's [arguments] for [tool] did not decode; [error] tells why.
 */
public class ToolValidationFailedContext(public val context: AIAgentContext, public val tool: Tool<*, *>, public val arguments: String, public val error: String)
