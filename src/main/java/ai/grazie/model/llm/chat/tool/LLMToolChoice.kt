package ai.grazie.model.llm.chat.tool

import ai.grazie.utils.attributes.Attributes

/** Which tool the model has to use. */
public sealed interface LLMToolChoice {
    public data class Auto(val value: Boolean) : LLMToolChoice
    public data class None(val value: Boolean) : LLMToolChoice
    public data class Required(val value: Boolean) : LLMToolChoice
    public data class Named(val toolName: String) : LLMToolChoice

    public companion object {
        /** The attribute value stored under the choice's key: a bool, or the tool name as text. */
        public fun toAttributeValue(choice: LLMToolChoice): Attributes.Value = when (choice) {
            is Auto -> Attributes.Value.Bool(choice.value)
            is None -> Attributes.Value.Bool(choice.value)
            is Required -> Attributes.Value.Bool(choice.value)
            is Named -> Attributes.Value.Text(choice.toolName)
        }
    }
}
