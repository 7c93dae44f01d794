package ai.solromex.agents.core.environment

import ai.solromex.prompt.message.Message
import ai.solromex.serialization.JSONElement

/**
 * What the tool call [id] gave back: [content] for the model and the encoded [result], which is
 * null when the call did not run or failed.
 */
public data class ReceivedToolResult(
    val id: String?,
    val tool: String,
    val content: String,
    val result: JSONElement?,
) {
    public fun toMessage(): Message.Tool.Result = Message.Tool.Result(id, tool, content)
}
