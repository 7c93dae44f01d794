package ai.grazie.code.agents.core.event

/** Context handed to agent event handlers. */
class AgentHandlerContext(val strategyName: String)
