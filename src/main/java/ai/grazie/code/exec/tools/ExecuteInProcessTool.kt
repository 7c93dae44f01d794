/*
 * Runs one command requested by a language model as a separate process and hands back a condensed
 * form of its output. The execute method checks the arguments, turns the environment entries and
 * timeout text into typed values, and resolves the working directory through the read-only file
 * system provider. It then runs the command through the command feature, feeds the raw result with
 * the command and summarize query into an LLM-backed output transformation, and returns that
 * transformed result. The result is rendered to the model as Markdown rather than JSON.
 */
package ai.grazie.code.exec.tools

import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.exec.tools.llm.ExecuteOutputTransformationFeature
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.serialization.JSONSerializer
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/**
 * Generic over the sandbox path type so that the working directory string can be turned into
 * whatever path type the command feature and the file system provider share.
 */
class ExecuteInProcessTool<SandboxPath : Any>(
    private val feature: ExecuteCommandFeature<SandboxPath>,
    executor: PromptExecutor,
    private val fs: FileSystemProvider.ReadOnly<SandboxPath>,
    llm: LLModel,
) : Tool<ExecuteInProcessTool.Args, ExecuteToolResult>(
    ExecuteInProcessTool.Args.serializer(),
    ExecuteToolResult.serializer(),
    TOOL_NAME,
    text {
        +"This tool executes a given command as an isolated process within a specified directory. "
        +"It manages the process execution, NOT a shell environment. "
        +"The command runs as a separate process with its own environment settings and working directory. "
        +"Executed processes cannot modify the parent application's working directory or environment variables. "
        +"Commands must use relative path references to files or directories, and must not attempt to access system resources outside the given context."
        +"It should be used only for safe operations and is not intended for commands that modify critical system configurations."
        +"This tool supports filtering or summarizing the output based on a provided query, which helps extract relevant information from potentially verbose output. "
        +"Commands will automatically time out after 30 seconds by default, but this can be configured using the timeout parameter. "
        +"There is a maximum allowed timeout of 5 minutes. "
        +"Long-running commands should be broken down into smaller steps to avoid timeouts."
    }
) {
    // Built once from the prompt executor and model passed to the constructor, and reused for
    // every call to condense command output.
    private val transform = ExecuteOutputTransformationFeature(executor, llm)

    companion object {
        private val logger = KotlinLogging.logger {}

        // Name under which the tool is registered and exposed to the model.
        const val TOOL_NAME = "execute_process"
    }

    // Arguments decoded from the model's JSON call; working_dir and summarize_query are the
    // serialized names, and environment and timeout fall back to an empty list and thirty seconds
    // when omitted.
    @Serializable
    data class Args(
        @property:LLMDescription("The exact command to be spawned as a process. This should be formatted as you would provide it to a program launcher, not a shell. Commands must use only relative path references to files or directories. Include any necessary options or parameters as separate arguments.")
        val command: String,
        @property:LLMDescription("An absolute system path where the command must be executed. This path determines the working directory for the command, ensuring it runs in the correct context.")
        @property:SerialName("working_dir")
        val workingDir: String,
        @property:LLMDescription("A list of environment variables to be set for the command. These variables will be set in the command's environment before execution. Each of the values should be in a form name=value, such as LANG=en_US.UTF-8.")
        val environment: List<String> = emptyList(),
        @property:SerialName("summarize_query")
        @property:LLMDescription(
            "A directive that guides extraction of specific information from command outputs that are too large to process directly. " +
            "When you specify a command that might generate extensive output, include this parameter to indicate what information you're actually looking for. " +
            "For instance, if you need error messages, configuration settings, or specific patterns in the output, state this clearly. " +
            "Without this parameter, large outputs may be truncated or summarized generically. With it, extraction will focus on preserving exactly what you need. " +
            "Keep under 200 characters and be as specific as possible about your information requirements."
        )
        val summarizeQuery: String,
        @property:LLMDescription("The maximum time to wait for the command to complete. If not specified, the default timeout of 30 seconds will be used. " +
            "For long-running commands, consider increasing this value or breaking down the command into smaller steps. " +
            "The value should be a string representing a duration, such as '60s', '2m', or '5m'. " +
            "Note that there is a maximum allowed timeout of 5 minutes. Try avoiding to use to long timeouts unless absolutely necessary. Use the default value of 30sec as much as possible."
        )
        val timeout: String = "30s",
    )

    override suspend fun execute(args: Args): ExecuteToolResult {
        // Only the literal "&&" sequence is checked here; any command containing it is rejected
        // before anything runs.
        if (args.command.contains("&&")) {
            fail("Command may execute only one command at a time. Use multiple tools for multiple commands.")
        }

        // Splitting with limit 2 keeps later equals signs in the value, so "A=b=c" becomes A to
        // "b=c", while "FOO" yields one part and is rejected. If a name repeats, associate keeps
        // the last value.
        val environment = args.environment.map { it.split("=", limit = 2) }.associate {
            if (it.size != 2) {
                fail("Invalid environment variable: $it")
            }
            it[0] to it[1]
        }.toMutableMap()

        // Duration.parse accepts forms such as "60s" or "2m" and throws on text it cannot read, so
        // a malformed timeout ends the call before any process starts.
        val parsedTimeout = Duration.parse(args.timeout)
        val maxTimeout = 5.minutes
        // The requested timeout is capped at the maximum allowed one
        val effectiveTimeout = minOf(parsedTimeout, maxTimeout)

        // The command runs only after all argument checks and parsing above have succeeded, using
        // the capped timeout; for example "10m" is cut to five minutes while "45s" is kept.
        val result =
            feature.execute(
                args.command,
                environment,
                fs.fromAbsolutePathString(args.workingDir),
                effectiveTimeout
            )
        logger.info { "Executed command '${args.command}' with output: $result" }

        // The summarize query steers what the transformation keeps from the raw output, and its
        // result replaces the raw result as the tool's return value.
        val transformed = transform.transform(result, args.command, args.summarizeQuery)
        logger.info { "Summarized output:\n $transformed" }

        return transformed
    }

    // The JSON serializer is not used; the model receives the Markdown rendering of the result.
    override fun encodeResultToString(result: ExecuteToolResult, serializer: JSONSerializer): String =
        result.toMarkdown()
}
