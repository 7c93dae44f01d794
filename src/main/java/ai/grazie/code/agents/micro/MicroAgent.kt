package ai.grazie.code.agents.micro

import ai.solromex.agents.core.agent.AIAgent

/**
 * A small agent for one kind of job; [Text.execute] builds the agent and hands it to the caller's
 * body, which runs it.
 */
public interface MicroAgent {
    public interface Text : MicroAgent {
        public suspend fun execute(body: suspend (AIAgent<String, String>) -> Unit): String?
    }
}
