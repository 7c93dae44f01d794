/*
 * Payload for the event fired when a strategy starts, with the run's context.
 */
package ai.solromex.agents.core.feature.handler.strategy

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy

public class StrategyStartingContext(public val context: AIAgentContext, public val strategy: AIAgentGraphStrategy<*, *>)
