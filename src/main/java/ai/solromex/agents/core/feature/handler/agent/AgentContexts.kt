/*
 * Payloads for agent-run events, each carrying the run's context, plus the result or throwable.
 */
package ai.solromex.agents.core.feature.handler.agent

import ai.solromex.agents.core.agent.context.AIAgentContext

public class AgentStartingContext(public val context: AIAgentContext)

public class AgentCompletedContext(public val context: AIAgentContext, public val result: Any?)

public class AgentExecutionFailedContext(public val context: AIAgentContext, public val throwable: Throwable)
