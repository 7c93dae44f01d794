package ai.grazie.code.exec.tools.execute

import ai.grazie.code.exec.model.TerminalExecutionProvider
import kotlin.time.Duration

/**
 * The host's terminal: runs [command] in [workingDir] with the extra [environment], ended after [timeout].
 */
public interface ExecuteCommandFeature<Path> {
    /**
     * The shell commands run in, or null when the host names none.
     */
    public val shell: String?

    public suspend fun execute(
        command: String,
        environment: Map<String, String>,
        workingDir: Path,
        timeout: Duration,
    ): TerminalExecutionProvider.ExecutionResult
}
