package ai.grazie.code.exec.tools

import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.Serializable

/**
 * A command's [result] and the [output] the model gets, passed on as it was, summarised or truncated.
 */
@Serializable
public data class ExecuteToolResult(
    val result: TerminalExecutionProvider.ExecutionResult,
    val output: String,
    val kind: Kind,
) {
    public enum class Kind { DIRECT, SUMMARISED, TRUNCATED }

    public fun toMarkdown(): String = markdown {
        when (kind) {
            Kind.DIRECT -> {}
            Kind.SUMMARISED -> +"(The output was summarised.)"
            Kind.TRUNCATED -> +"(The output was too long: it was truncated, then summarised.)"
        }
        +output
    }
}
