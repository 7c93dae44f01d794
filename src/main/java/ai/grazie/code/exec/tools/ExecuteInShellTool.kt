/*
 * Runs a shell command for an agent: execute turns the name=value environment entries into a map,
 * resolves the absolute working directory through the read-only file system provider, and hands
 * the command to the command feature with a capped timeout. The raw result, the command and the
 * optional summarize query then go to an output transformation built from the prompt executor and
 * model. When encoded to a string, the result is rendered as markdown instead of JSON.
 */
package ai.grazie.code.exec.tools

import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.exec.tools.llm.ExecuteOutputTransformationFeature
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.fail
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.serialization.JSONSerializer
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tool for executing programs in a specified directory using the terminal
 */
class ExecuteInShellTool<Path>(
    private val feature: ExecuteCommandFeature<Path>,
    executor: PromptExecutor,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    llm: LLModel,
) : Tool<ExecuteInShellTool.Args, ExecuteToolResult>(
    argsSerializer = Args.serializer(),
    resultSerializer = ExecuteToolResult.serializer(),
    name = TOOL_NAME,
    description = text {
        +"Executes a user‐specified shell command IN a given working directory."
        +"It captures stdout, stderr, and exit code, returning them in a structured result."
        +"Do not use this tool to change system configuration, install software, or escalate privileges."
        +"If the command exceeds the timeout or returns a non‐zero exit code, that information is surfaced to the caller."
    }
) {
    companion object {
        /**
         * Passed to the base class as the tool's name, so this string is the name the model uses
         * to call the tool.
         */
        const val TOOL_NAME = "run_in_shell"
    }

    // The SerialName annotations map snake_case JSON keys to these fields, and the defaults mean
    // only command and working_dir must be supplied.
    @Serializable
    data class Args(
        @LLMDescription(
            "The exact shell command line to execute, e.g. \"git status\" or \"./gradlew assemble\". " +
                "Do not include 'cd' commands here, instead utilize working_dir"
        )
        val command: String,

        @SerialName("working_dir")
        @LLMDescription(
            "An absolute filesystem path where the command runs, e.g. \"/home/user/project\". " +
                "Must exist and be accessible; otherwise execution will fail immediately."
        )
        val workingDir: String,

        @SerialName("summarize_query")
        @LLMDescription(
            "A brief natural-language query to extract or summarize relevant portions from potentially large outputs, " +
                "e.g. \"show only error lines\" or \"extract config settings\". Keep under 200 characters."
        )
        val summarizeQuery: String? = null,

        @LLMDescription(
            "Additional environment variables, each in name=value format. " +
                "For example: LANG=en_US.UTF-8 or DEBUG=false."
        )
        val environment: List<String> = emptyList(),

        @SerialName("timeout_sec")
        @LLMDescription(
            "(Optional) Maximum execution time in seconds (1 to 300). Defaults to 60 sec. " +
                "If the command runs longer, it will be terminated."
        )
        val timeoutSec: Int = 60,
    )

    // Built once per tool instance from the constructor's executor and llm, which are not kept as
    // fields.
    private val transform = ExecuteOutputTransformationFeature(executor, llm)

    override suspend fun execute(args: Args): ExecuteToolResult {
        // Each entry is split at its first '=' only, so "OPTS=a=b" becomes OPTS to "a=b". If a
        // name repeats, associate keeps the last value.
        val environment = args.environment
            .map { it.split("=", limit = 2) }
            .associate {
                // An entry with no '=' splits into one element, so "DEBUG" reaches fail and is
                // never added to the map.
                if (it.size != 2) {
                    fail("Invalid environment variable: $it")
                }

                it[0] to it[1]
            }
            .toMutableMap()

        // The requested timeout is capped at five minutes
        val result = feature.execute(
            command = args.command,
            environment = environment,
            workingDir = fs.fromAbsolutePathString(args.workingDir),
            timeout = minOf(args.timeoutSec.toDuration(DurationUnit.SECONDS), 5.toDuration(DurationUnit.MINUTES))
        )

        // A null summarizeQuery is passed through unchanged, and the transformation decides how to
        // handle it.
        return transform.transform(result, args.command, args.summarizeQuery)
    }

    override fun encodeResultToString(result: ExecuteToolResult, serializer: JSONSerializer): String {
        // The serializer argument is ignored, and the result's own markdown rendering is returned.
        return result.toMarkdown()
    }
}
