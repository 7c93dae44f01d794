/*
 * Tests how a handler built from a child builder linked to a parent combines the two. Every
 * listener and handler call runs the parent's callback and then the child's. The error handler
 * asks the child first and asks the parent only when the child has no handler or answers false.
 */
package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EventHandlerTest {

    /**
     * Smallest Args, Result and tool that the listener signatures accept; only the tool's name,
     * echo, appears in the log.
     */
    private object Args : Tool.Args
    private object Result : ToolResult
    private object EchoTool : Tool<Args, Result>() {
        override val name = "echo"
    }

    private val context = AgentHandlerContext("test-strategy")
    private val stage = ToolStage("default")

    /**
     * Every callback appends "who:event" to one shared log, so a single list records the order
     * across parent and child. Result, call, exception and validation entries also carry their
     * value.
     */
    private fun recordingBuilder(who: String, log: MutableList<String>) = EventHandler.Builder().apply {
        initHandler = InitHandler { log += "$who:init" }
        resultHandler = ResultHandler { _, r -> log += "$who:result:$r" }
        toolCallListener = ToolCallListener { _, t, _ -> log += "$who:call:${t.name}" }
        toolResultListener = ToolResultListener { _, _, _, _ -> log += "$who:toolResult" }
        toolExceptionListener = ToolExceptionListener { _, _, _, _, e -> log += "$who:exception:${e.message}" }
        toolValidationFailureListener = ToolValidationFailureListener { _, _, _, _, e -> log += "$who:validation:$e" }
    }

    @Test
    fun `every event reaches the parent before the child`() = runBlocking {
        val log = mutableListOf<String>()
        val parent = recordingBuilder("parent", log)
        // Only the child is built, and the parent reaches the handler through this link.
        val child = recordingBuilder("child", log).apply { this.parent = parent }
        val handler = child.build()

        handler.initHandler.handle(context)
        handler.resultHandler.handle(context, "ok")
        handler.toolCallListener.call(stage, EchoTool, Args)
        handler.toolResultListener.result(stage, EchoTool, Args, Result)
        handler.toolExceptionListener.handle(context, stage, EchoTool, Args, IllegalStateException("x"))
        handler.toolValidationFailureListener.handle(context, stage, EchoTool, Args, "bad")

        // Expected log is each event as parent then child, e.g. parent:init, child:init,
        // parent:result:ok, child:result:ok.
        assertEquals(
            listOf("init", "result:ok", "call:echo", "toolResult", "exception:x", "validation:bad")
                .flatMap { listOf("parent:$it", "child:$it") },
            log,
        )
    }

    @Test
    fun `error handler asks the parent unless the child answers true`() = runBlocking {
        val asked = mutableListOf<String>()
        val parent = EventHandler.Builder().apply {
            errorHandler = ErrorHandler { _, _ -> asked += "parent"; false }
        }
        // At first the child has no error handler of its own.
        val child = EventHandler.Builder().apply { this.parent = parent }
        val handler = child.build()
        val error = RuntimeException("e")

        // No own handler: the parent is asked and its false is returned.
        assertFalse(handler.errorHandler.handle(context, error))
        assertEquals(listOf("parent"), asked)

        // Own handler answers false: the parent is asked after it.
        asked.clear()
        // Assigned after build; the assertions expect the handler built above to use it anyway.
        child.errorHandler = ErrorHandler { _, _ -> asked += "child"; false }
        assertFalse(handler.errorHandler.handle(context, error))
        assertEquals(listOf("child", "parent"), asked)

        // Own handler answers true: the parent is not asked.
        asked.clear()
        child.errorHandler = ErrorHandler { _, _ -> asked += "child"; true }
        assertTrue(handler.errorHandler.handle(context, error))
        assertEquals(listOf("child"), asked)
    }
}
