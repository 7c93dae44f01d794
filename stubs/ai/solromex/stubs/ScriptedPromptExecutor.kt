/*
 * Stand-in for the LLM service behind PromptExecutor (a remote model server that cannot be had
 * here). It replays the replies its caller hands in, one per execute or executeStreaming (a text
 * reply word by word), and records the prompts it got; it has no other logic.
 */
package ai.solromex.stubs

import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.message.ResponseMetaInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Clock

class ScriptedPromptExecutor(replies: List<Reply>) : PromptExecutor {
    constructor(vararg replies: Reply) : this(replies.toList())

    sealed interface Reply {
        data class Text(val text: String) : Reply

        data class ToolCall(val tool: String, val arguments: String) : Reply
    }

    private val replies = ArrayDeque(replies)
    private var calls = 0

    val prompts: MutableList<Prompt> = mutableListOf()
    val offeredTools: MutableList<List<ToolDescriptor>> = mutableListOf()

    override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message> {
        offeredTools.add(tools)
        val meta = ResponseMetaInfo.create(Clock.System)
        return when (val reply = next(prompt)) {
            is Reply.Text -> listOf(Message.Response(reply.text, meta))
            is Reply.ToolCall -> listOf(Message.Tool.Call("call-${calls++}", reply.tool, reply.arguments, meta))
        }
    }

    override fun executeStreaming(prompt: Prompt, model: LLModel): Flow<String> = flow {
        val reply = next(prompt)
        check(reply is Reply.Text) { "The next scripted reply is not text: $reply" }
        reply.text.split(Regex("(?<= )")).forEach { emit(it) }
    }

    private fun next(prompt: Prompt): Reply {
        prompts.add(prompt)
        return replies.removeFirstOrNull() ?: error("No scripted reply left for prompt ${prompt.id}")
    }
}
