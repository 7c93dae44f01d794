/*
 * Payloads for subgraph events: the run's context and subgraph name, plus input, result or
 * throwable.
 */
package ai.solromex.agents.core.feature.handler.subgraph

import ai.solromex.agents.core.agent.context.AIAgentContext

public class SubgraphExecutionStartingContext(public val context: AIAgentContext, public val name: String, public val input: Any?)

public class SubgraphExecutionCompletedContext(public val context: AIAgentContext, public val name: String, public val result: Any?)

public class SubgraphExecutionFailedContext(public val context: AIAgentContext, public val name: String, public val throwable: Throwable)
