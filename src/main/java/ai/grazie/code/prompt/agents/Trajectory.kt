package ai.grazie.code.prompt.agents

import ai.solromex.prompt.markdown.MarkdownBuilder
import ai.solromex.prompt.message.Message

/**
 * Renders an agent's trajectory, one numbered step per message: inputs, tool calls with their
 * arguments, tool results and responses.
 */
public fun MarkdownBuilder.trajectory(messages: List<Message>) {
    newline()
    numbered {
        for (message in messages) {
            item(
                when (message) {
                    is Message.System -> "System: ${message.content}"
                    is Message.User -> "User: ${message.content}"
                    is Message.Tool.Call -> "Call `${message.tool}` with ${message.content}"
                    is Message.Tool.Result -> "Result of `${message.tool}`: ${message.content}"
                    is Message.Response -> "Response: ${message.content}"
                }
            )
        }
    }
}
