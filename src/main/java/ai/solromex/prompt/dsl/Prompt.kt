/*
 * A prompt is an id, a message list and params. The builder appends system and user messages in
 * call order, and prompt() snapshots them into a list.
 */
package ai.solromex.prompt.dsl

import ai.solromex.prompt.message.Message
import ai.solromex.prompt.params.LLMParams

/**
 * The messages sent to a model, with their request parameters.
 */
public data class Prompt(
    val id: String,
    val messages: List<Message>,
    val params: LLMParams = LLMParams(),
) {
    /**
     * Returns a copy with the same id and params, leaving the original unchanged.
     */
    public fun withMessages(messages: List<Message>): Prompt = copy(messages = messages)

    public class Builder internal constructor() {
        internal val messages = mutableListOf<Message>()

        // The lambda runs immediately, once, as the message is added.
        public fun system(content: () -> String) {
            messages.add(Message.System(content()))
        }

        public fun user(content: () -> String) {
            messages.add(Message.User(content()))
        }
    }
}

public fun prompt(id: String, params: LLMParams = LLMParams(), init: Prompt.Builder.() -> Unit): Prompt =
    Prompt(id, Prompt.Builder().apply(init).messages.toList(), params)
