package ai.grazie.code.agents.micro.utils

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

/**
 * A registry of the agent's own [tools] followed by the caller's [customTools].
 */
public fun getToolRegistry(tools: List<Tool<*, *>>, customTools: List<Tool<*, *>>): ToolRegistry = ToolRegistry {
    (tools + customTools).forEach { tool(it) }
}

/**
 * The history is too big once its messages hold more than this many characters.
 */
private const val CODE_AGENT_HISTORY_LIMIT: Int = 400_000

public val CODE_AGENT_TOO_BIG: (Prompt) -> Boolean = { prompt ->
    prompt.messages.sumOf { it.content.length } > CODE_AGENT_HISTORY_LIMIT
}

/**
 * Has the model summarise the work so far, and keeps the system messages, the user messages but
 * earlier summaries, and that summary.
 */
public val CODE_AGENT_COMPRESSION: suspend (AIAgentContext, Prompt) -> Prompt = { context, prompt ->
    val request = Message.User(
        "Summarize the work so far: what was found, what was changed and what is left to do. " +
            "Keep file paths, names and decisions; this summary replaces the history."
    )
    val summary = context.executor.execute(prompt.withMessages(prompt.messages + request), context.config.model, emptyList())
        .filterIsInstance<Message.Response>().joinToString("\n") { it.content }
    val summaryHeader = "Summary of the work so far:\n"
    prompt.withMessages(
        prompt.messages.filter { it is Message.System || it is Message.User && !it.content.startsWith(summaryHeader) } +
            Message.User(summaryHeader + summary)
    )
}
