package ai.solromex.prompt.llm

/**
 * A model of the LLM service, by its [id].
 */
public data class LLModel(val id: String)
