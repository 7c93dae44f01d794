/*
 * Tests the shell and process tools with real commands in a temp folder. Results give the exit
 * code, stdout and stderr, and environment entries must have an '='. The process tool refuses
 * chained commands, and a timeout keeps the partial output. Long output goes to the scripted
 * model, and very long output is truncated first.
 */
package ai.grazie.code.exec.tools

import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.prompt.llm.LLModel
import ai.solromex.stubs.NioFileSystemProvider
import ai.solromex.stubs.ProcessExecuteCommandFeature
import ai.solromex.stubs.ScriptedPromptExecutor
import ai.solromex.stubs.ScriptedPromptExecutor.Reply
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText

class ExecuteToolsTest {
    @TempDir
    lateinit var dir: Path

    private val exec = ProcessExecuteCommandFeature()
    private val model = LLModel("test-model")

    /**
     * Tests that pass no executor give it an empty reply list.
     */
    private fun shell(executor: ScriptedPromptExecutor = ScriptedPromptExecutor()) =
        ExecuteInShellTool(exec, executor, NioFileSystemProvider, model)

    private fun process() = ExecuteInProcessTool(exec, ScriptedPromptExecutor(), NioFileSystemProvider, model)

    /**
     * Positional Args: the command, the working folder, the environment entries, an empty string,
     * then the timeout text.
     */
    private fun processArgs(command: String, vararg environment: String, timeout: String = "30s") =
        ExecuteInProcessTool.Args(command, dir.toString(), environment.toList(), "", timeout)

    @Test
    fun `shell tool returns stdout and exit code of a command run in the working folder`() = runBlocking {
        dir.resolve("a.txt").writeText("hello")
        // The shell runs cat in dir and expands $OPTS, giving "hello a=b\n" with exit code 3 and
        // empty stderr. The backslash before $ stops Kotlin from interpolating it.
        val result = shell().execute(ExecuteInShellTool.Args("cat a.txt; echo \" \$OPTS\"; exit 3", dir.toString(), environment = listOf("OPTS=a=b")))
        assertEquals(ExecutionResult.Process(3, "hello a=b\n", ""), result.result)
        assertEquals(ExecuteToolResult.Kind.DIRECT, result.kind)
    }

    @Test
    fun `process tool passes an environment value holding '=' intact`() = runBlocking {
        // Expects OPTS to equal "a=b", the whole text after the first '='.
        val result = process().execute(processArgs("printenv OPTS", "OPTS=a=b"))
        assertEquals(ExecutionResult.Process(0, "a=b\n", ""), result.result)
    }

    @Test
    fun `an environment entry without '=' is refused`() {
        assertThrows<ToolException> { runBlocking { process().execute(processArgs("true", "OPTS")) } }
        assertThrows<ToolException> {
            runBlocking { shell().execute(ExecuteInShellTool.Args("true", dir.toString(), environment = listOf("OPTS"))) }
        }
    }

    @Test
    fun `process tool refuses chained commands`() {
        assertThrows<ToolException> { runBlocking { process().execute(processArgs("true && true")) } }
    }

    @Test
    fun `a command past its timeout is reported as timed out`() = runBlocking {
        // Output printed before the 1s timeout must survive: stdout is "started\n", and the output
        // text mentions TIMEOUT.
        val result = process().execute(processArgs("echo started; sleep 10", timeout = "1s"))
        val timedOut = assertInstanceOf(ExecutionResult.TimedOutProcess::class.java, result.result)
        assertEquals("started\n", timedOut.stdout)
        assertTrue("TIMEOUT" in result.output)
    }

    @Test
    fun `long output is summarised by the model with the query`() = runBlocking {
        val executor = ScriptedPromptExecutor(Reply.Text("last number: 1000"))
        // The third argument is the query. The test expects 1000 lines of seq to be SUMMARISED,
        // with the query quoted in the first message sent to the model.
        val result = shell(executor).execute(ExecuteInShellTool.Args("seq 1 1000", dir.toString(), "last number"))
        assertEquals(ExecuteToolResult.Kind.SUMMARISED, result.kind)
        assertEquals("last number: 1000", result.output)
        assertTrue("\"last number\"" in executor.prompts.single().messages.first().content)
    }

    @Test
    fun `output of 256,000 characters or more is truncated before it is summarised`() = runBlocking {
        val executor = ScriptedPromptExecutor(Reply.Text("many x"))
        // Writes 300,000 'x' characters with no newline. The test expects a TRUNCATED result and a
        // prompt shorter than 300,000 characters that contains the truncation marker.
        val result = shell(executor).execute(ExecuteInShellTool.Args("head -c 300000 /dev/zero | tr '\\0' x", dir.toString()))
        assertEquals(ExecuteToolResult.Kind.TRUNCATED, result.kind)
        val sent = executor.prompts.single().messages.last().content
        assertTrue("[...TRUNCATED...]" in sent && sent.length < 300_000)
    }
}
