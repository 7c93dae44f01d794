@file:JvmName("PrefillDSLKt")

package ai.grazie.code.agents.micro.prefill.model

import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

/**
 * Run a series of prefill tool calls and return the resulting synthetic messages.
 */
public suspend fun AIAgentEnvironment.prefill(
    prompt: Prompt,
    block: suspend PrefillDSL.() -> Unit
): List<Message.Tool> {
    val dsl = PrefillDSL(this, prompt)
    dsl.block()
    // Messages appear in execution order, as call then result for each execute.
    return dsl.messages
}
