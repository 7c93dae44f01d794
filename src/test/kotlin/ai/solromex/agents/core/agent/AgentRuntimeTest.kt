/*
 * Drives AIAgent end to end with ScriptedPromptExecutor, built with the model's replies in order,
 * and records each event handler's firing as a string so the exact sequence can be asserted. The
 * ReAct run sends a failing tool call, a call with bad arguments and a good one before the text
 * answer, while a second run hits the iteration limit. A custom graph strategy exercises
 * streaming, and the last test checks the JSON form of GraphCheckpointProperties. All agents share
 * one single-threaded dispatcher, so the tool events can show which thread the tool runs on.
 */
package ai.solromex.agents.core.agent

import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.solromex.agents.core.agent.config.AIAgentConfig
import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.core.tools.fail
import ai.solromex.agents.features.eventHandler.feature.handleEvents
import ai.solromex.agents.snapshot.feature.GraphCheckpointProperties
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import ai.solromex.serialization.JSONObject
import ai.solromex.serialization.JSONPrimitive
import ai.solromex.stubs.ScriptedPromptExecutor
import ai.solromex.stubs.ScriptedPromptExecutor.Reply
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.Executors

class AgentRuntimeTest {
    @Serializable
    data class DivideArgs(val a: Int, val b: Int)

    /**
     * Throws through fail when b is 0, which drives the tool-failed path; otherwise it returns
     * integer division, so 6 and 3 give 2.
     */
    object DivideTool : Tool<DivideArgs, Int>(DivideArgs.serializer(), Int.serializer(), "divide", "Divides a by b") {
        override suspend fun execute(args: DivideArgs): Int = if (args.b == 0) fail("division by zero") else args.a / args.b
    }

    /**
     * One thread named strategy-thread. The tool-starting handler records the current thread name
     * cut at " @", the suffix coroutine debugging adds, so the expected event proves tools run on
     * this dispatcher.
     */
    private val dispatcher = Executors.newSingleThreadExecutor { Thread(it, "strategy-thread") }.asCoroutineDispatcher()

    /**
     * Builds a fresh agent per run with the given executor and event list. maxIterations goes into
     * AIAgentConfig and bounds the ReAct loop, as the second test shows.
     */
    private fun agent(executor: ScriptedPromptExecutor, events: MutableList<String>, maxIterations: Int = 10) = AIAgent(
        promptExecutor = executor,
        agentConfig = AIAgentConfig(prompt("calc") { system { "Calculate." } }, LLModel("test"), maxIterations, dispatcher),
        strategy = ReActStrategy(ReActStrategy.Config()),
        toolRegistry = ToolRegistry { tool(DivideTool) },
    ) {
        handleEvents {
            onAgentStarting { events += "agent-starting" }
            onStrategyStarting { events += "strategy-starting" }
            onLLMCallStarting { events += "llm-starting" }
            onToolCallStarting { events += "tool-starting on ${Thread.currentThread().name.substringBefore(" @")}" }
            onToolCallCompleted { events += "tool-completed ${it.result}" }
            onToolCallFailed { events += "tool-failed ${it.throwable.message}" }
            onToolValidationFailed { events += "tool-invalid" }
            onSubgraphExecutionFailed { events += "subgraph-failed" }
            onAgentCompleted { events += "agent-completed ${it.result}" }
            onAgentExecutionFailed { events += "agent-failed ${it.throwable.message}" }
        }
    }

    @Test
    fun `a run calls tools, fires each event and returns the model's answer`() = runBlocking {
        val events = mutableListOf<String>()
        // Each reply follows one llm-starting. For b = 0, DivideTool fails. For "six" with b
        // missing, argument decoding fails, so tool-starting never fires and only tool-invalid
        // does. For 6 and 3, the tool completes with 2. The text reply then ends the run with that
        // answer.
        val executor = ScriptedPromptExecutor(
            Reply.ToolCall("divide", """{"a":6,"b":0}"""),
            Reply.ToolCall("divide", """{"a":"six"}"""),
            Reply.ToolCall("divide", """{"a":6,"b":3}"""),
            Reply.Text("6 / 3 = 2"),
        )

        assertEquals("6 / 3 = 2", agent(executor, events).run("What is 6 / 3?"))
        assertEquals(
            listOf(
                "agent-starting", "strategy-starting",
                "llm-starting", "tool-starting on strategy-thread", "tool-failed division by zero",
                "llm-starting", "tool-invalid",
                "llm-starting", "tool-starting on strategy-thread", "tool-completed 2",
                "llm-starting", "agent-completed 6 / 3 = 2",
            ),
            events,
        )
        // The last prompt holds the whole history. The failure text is fed back as a tool result,
        // and the third result is "2", so the invalid call also left a result at index 1.
        val results = executor.prompts.last().messages.filterIsInstance<Message.Tool.Result>().map { it.content }
        assertTrue(results[0].contains("division by zero")) { results[0] }
        assertEquals("2", results[2])
        // offeredTools.first() is the tool list sent with the first request; the registry holds
        // only DivideTool.
        assertEquals("divide", executor.offeredTools.first().single().name)
    }

    @Test
    fun `a run past its iteration limit fails and returns null`() = runBlocking {
        val events = mutableListOf<String>()
        val executor = ScriptedPromptExecutor(Reply.ToolCall("divide", """{"a":1,"b":1}"""))

        // With maxIterations = 1 and a tool call as the only reply, the run ends without a text
        // answer, so run returns null instead of throwing.
        assertNull(agent(executor, events, maxIterations = 1).run("Loop"))
        // The failure is reported twice, first by the subgraph and then by the agent, as the last
        // two events.
        assertEquals("subgraph-failed", events[events.size - 2])
        assertEquals("agent-failed No answer after 1 iterations", events.last())
    }

    /**
     * Bypasses the ReAct graph: it asks for a streamed reply to the configured prompt and
     * concatenates every piece into the answer.
     */
    object StreamingStrategy : AIAgentGraphStrategy<String, String> {
        override val name = "stream"

        override suspend fun execute(context: AIAgentContext, input: String): String =
            context.requestLLMStreaming(context.config.prompt).toList().joinToString("")
    }

    @Test
    fun `a streamed answer joins its pieces and fires the streaming handlers`() {
        val events = mutableListOf<String>()
        fun run(executor: ScriptedPromptExecutor) = runBlocking {
            AIAgent(executor, AIAgentConfig(prompt("calc") {}, LLModel("test"), 10, dispatcher), StreamingStrategy, ToolRegistry {}) {
                handleEvents {
                    // Two handlers for the same event are both kept and called in registration
                    // order, as the expected list shows.
                    onLLMStreamingCompleted { events += "completed 1" }
                    onLLMStreamingCompleted { events += "completed 2" }
                    onLLMStreamingFailed { events += "failed ${it.error.message}" }
                }
            }.run("What is 6 / 3?")
        }

        assertEquals("6 / 3 = 2", run(ScriptedPromptExecutor(Reply.Text("6 / 3 = 2"))))
        assertEquals(listOf("completed 1", "completed 2"), events)
        events.clear()
        // With no replies scripted the stream fails. run returns null, and only the failed handler
        // fires, not the completed ones.
        assertNull(run(ScriptedPromptExecutor()))
        assertEquals(listOf("failed No scripted reply left for prompt calc"), events)
    }

    @Test
    fun `graph checkpoint properties round-trip through JSON`() {
        // The value is encoded as the JSON string "42", quoted, as the expected text shows.
        val properties = GraphCheckpointProperties("root/react", JSONObject(mapOf("answer" to JSONPrimitive("42", true))))
        val text = Json.encodeToString(GraphCheckpointProperties.serializer(), properties)

        assertEquals("""{"nodePath":"root/react","lastOutput":{"answer":"42"}}""", text)
        assertEquals(properties, Json.decodeFromString(GraphCheckpointProperties.serializer(), text))
        // Decoding without lastOutput equals the one-argument constructor, so that field has a
        // default on both paths.
        assertEquals(GraphCheckpointProperties("n"), Json.decodeFromString(GraphCheckpointProperties.serializer(), """{"nodePath":"n"}"""))
    }
}
