/*
 * Stand-in for the host terminal behind ExecuteCommandFeature (the caller's, e.g. an IDE's, which
 * cannot be had here). It runs each command as a real process through `shell -c` with
 * ProcessBuilder: real exit codes, stdout and stderr, and a time-out that kills the process.
 */
package ai.solromex.stubs

import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.IOException
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.time.Duration

class ProcessExecuteCommandFeature(override val shell: String = "/bin/sh") : ExecuteCommandFeature<Path> {
    override suspend fun execute(
        command: String,
        environment: Map<String, String>,
        workingDir: Path,
        timeout: Duration,
    ): ExecutionResult = withContext(Dispatchers.IO) {
        val process = try {
            ProcessBuilder(shell, "-c", command).directory(workingDir.toFile())
                .apply { environment().putAll(environment) }
                .start()
        } catch (e: IOException) {
            return@withContext ExecutionResult.Internal(e.message ?: e.toString())
        }
        process.outputStream.close()
        coroutineScope {
            val stdout = async { process.inputStream.bufferedReader().readText() }
            val stderr = async { process.errorStream.bufferedReader().readText() }
            if (process.waitFor(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)) {
                ExecutionResult.Process(process.exitValue(), stdout.await(), stderr.await())
            } else {
                // Children first, so none keeps the output pipes open after the shell is gone.
                process.descendants().forEach { it.destroyForcibly() }
                process.destroyForcibly().waitFor()
                ExecutionResult.TimedOutProcess(timeout, stdout.await(), stderr.await())
            }
        }
    }
}
