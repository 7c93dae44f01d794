package ai.grazie.code.agents.micro.context

/**
 * An agent that gathers context for a query: [description] tells callers how to ask it.
 */
public interface ContextMicroAgent {
    public val contextAgentId: String
    public val description: String

    public suspend fun execute(query: String): String
}
