package ai.grazie.code.agents.micro.prefill.model

import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.agents.core.tools.Tool
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.message.ResponseMetaInfo
import ai.solromex.serialization.JSONObject
import ai.solromex.serialization.kotlinx.KotlinxSerializer
import kotlin.time.Clock

/**
 * Helper DSL utilities for prefill steps.
 * Prefill steps execute tools and record the resulting tool call/result messages.
 */
class PrefillDSL(
    private val environment: AIAgentEnvironment,
    private val prompt: Prompt,
    private val clock: Clock = Clock.System
) {
    private val serializer = KotlinxSerializer()
    /**
     * Starting at the prompt's message count keeps generated ids numbered past the existing
     * messages. For example, 5 messages gives "prefill-tool-read-5", then 6, and so on.
     */
    private var counter = prompt.messages.size
    private val _messages: MutableList<Message.Tool> = mutableListOf()

    /**
     * Returns the accumulated list of synthetic tool-call and tool-result messages produced during the prefill block.
     */
    val messages: List<Message.Tool> get() = _messages

    /**
     * Executes the given tool with [args], records the call and result messages, and returns the typed result.
     */
    suspend fun <T : Any, R : Any> execute(tool: Tool<T, R>, args: T): R? {
        val id = "prefill-tool-${tool.name}-${counter++}"
        val call = Message.Tool.Call(
            id = id,
            tool = tool.name,
            content = tool.encodeArgsToString(args, serializer),
            metaInfo = ResponseMetaInfo.create(clock)
        )

        // The call is recorded only after executeTool returns, so if it throws, neither message is
        // added and the list stays in call/result pairs.
        val executed = environment.executeTool(call)
        _messages.add(call)
        _messages.add(executed.toMessage())
        // A missing result still leaves both messages recorded but returns null.
        return executed.result?.let { tool.decodeResult(it, serializer) }
    }

    /**
     * Returns the list of arguments used in the prompt for the specified tool calls.
     */
    fun <T : Any> calls(tool: Tool<T, *>): List<T> {
        // Reads only the original prompt, never messages produced by execute. Content that isn't a
        // JSON object fails the cast.
        return prompt.messages.filterIsInstance<Message.Tool.Call>()
            .filter { it.tool == tool.name }
            .map { toolCall ->
                tool.decodeArgs(
                    serializer.decodeJSONElementFromString(toolCall.content) as JSONObject,
                    serializer
                )
            }
    }

    /**
     * Executes the given [body] if the [call] and [result] match the expected tool and its ID.
     *
     * @param tool The tool to match against.
     * @param call The tool call message.
     * @param result The received tool result.
     * @param body The block to execute with the decoded arguments and result.
     */
    suspend fun <T : Any, R : Any> ifCall(
        tool: Tool<T, R>,
        call: Message.Tool.Call,
        result: ReceivedToolResult,
        body: suspend PrefillDSL.(T, R) -> Unit
    ) {
        // Any mismatch or a null result skips body silently.
        if (call.tool != tool.name) return
        if (result.id != call.id) return
        val resultPayload = result.result ?: return

        val arguments = tool.decodeArgs(
            serializer.decodeJSONElementFromString(call.content) as JSONObject,
            serializer
        )

        val decodedResult = tool.decodeResult(resultPayload, serializer)
        body(arguments, decodedResult)
    }
}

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
