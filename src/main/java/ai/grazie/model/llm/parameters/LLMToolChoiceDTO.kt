package ai.grazie.model.llm.parameters

/** Tool choice; [named] is a tool name, the others are flags. */
public data class LLMToolChoiceDTO(
    val auto: Boolean? = null,
    val none: Boolean? = null,
    val required: Boolean? = null,
    val named: String? = null,
)
