package ai.grazie.code.agents.micro.profile

import ai.solromex.prompt.llm.LLModel

public enum class LLMSize { Small, Medium, Large }

/**
 * Which model an agent uses for each size of job.
 */
public fun interface AgentLLMProfile {
    public fun getLLM(size: LLMSize): LLModel
}

/**
 * The profile the agents use unless they are given another: one model id per size.
 */
public object DefaultWrenchAgentLLMProfile : AgentLLMProfile {
    override fun getLLM(size: LLMSize): LLModel = LLModel("wrench-${size.name.lowercase()}")
}
