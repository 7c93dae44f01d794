package ai.grazie.code.exec.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Duration

/**
 * Runs commands in the host's terminal; [ExecutionResult] is what a run gives back.
 */
public interface TerminalExecutionProvider {
    @Serializable
    public sealed interface ExecutionResult {
        @Serializable
        @SerialName("process")
        public data class Process(val code: Int, val stdout: String, val stderr: String) : ExecutionResult

        @Serializable
        @SerialName("timed_out")
        public data class TimedOutProcess(val timeout: Duration, val stdout: String, val stderr: String) : ExecutionResult

        /**
         * The command could not be run at all.
         */
        @Serializable
        @SerialName("internal")
        public data class Internal(val error: String) : ExecutionResult
    }
}
