/*
 * Turns a terminal execution result into the text returned as a tool result, choosing by size
 * whether to pass it on unchanged or have a language model condense it. transform returns Internal
 * results at once; otherwise it renders the result as markdown through output and checks that
 * text's length against the limits. Only mid-sized and oversized text goes through summarize,
 * which builds a system and user prompt and runs it on the injected executor and model. Calls
 * share no state beyond the constructor arguments and the logger.
 */
package ai.grazie.code.exec.tools.llm

import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.exec.tools.ExecuteToolResult
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.message.Message
import io.github.oshai.kotlinlogging.KotlinLogging

class ExecuteOutputTransformationFeature(
    private val executor: PromptExecutor,
    private val model: LLModel,
) : AiCodeFeature {

    companion object {
        private val logger = KotlinLogging.logger {}

        /**
         * Rendered output shorter than this many characters is returned without calling the model.
         */
        private const val DIRECT_OUTPUT_LIMIT = 2_000
        /**
         * Output from DIRECT_OUTPUT_LIMIT up to just below this length is summarized whole; at or
         * above it the text is cut first.
         */
        private const val LARGE_OUTPUT_LIMIT = 256_000
        /**
         * Characters kept from each end of oversized output: a 300,000-character output keeps its
         * first 128,000 and last 128,000 plus the marker, so the model receives about 256,000
         * characters.
         */
        private const val TRUNCATE_LIMIT = 128_000
    }

    /**
     * The query is used only when summarizing; results that return directly ignore it, and a null
     * query is allowed.
     */
    suspend fun transform(result: TerminalExecutionProvider.ExecutionResult, command: String, query: String?): ExecuteToolResult {
        // Internal error
        if (result is TerminalExecutionProvider.ExecutionResult.Internal) {
            return ExecuteToolResult(result, result.error, ExecuteToolResult.Kind.DIRECT)
        }

        // The limits below measure this rendered markdown, headings and code fences included, not
        // the raw stdout and stderr alone.
        val output = output(result)

        when {
            // Small output
            output.length < DIRECT_OUTPUT_LIMIT ->
                return ExecuteToolResult(result, output, ExecuteToolResult.Kind.DIRECT)

            // Large but summarizable
            output.length < LARGE_OUTPUT_LIMIT ->
                return ExecuteToolResult(result, summarize(output, command, query), ExecuteToolResult.Kind.SUMMARISED)

            // Extra large
            else -> {
                // Keeps both the start and the end of the output and drops only the middle,
                // marking the gap so the model can see that text was removed.
                val truncated = output.take(TRUNCATE_LIMIT) + "\n\n[...TRUNCATED...]\n\n" + output.takeLast(TRUNCATE_LIMIT)
                return ExecuteToolResult(result, summarize(truncated, command, query), ExecuteToolResult.Kind.TRUNCATED)
            }
        }
    }

    /**
     * The Internal branch is not reached from transform, which returns such results before calling
     * this method.
     */
    private fun output(result: TerminalExecutionProvider.ExecutionResult): String {
        return when (result) {
            is TerminalExecutionProvider.ExecutionResult.Process -> {
                markdown {
                    h2("CODE")
                    +result.code.toString()

                    // Empty streams get no section, so only the exit code section is always
                    // present for a finished process.
                    if (result.stdout.isNotEmpty()) {
                        h2("STDOUT")
                        codeblock(result.stdout)
                    }

                    if (result.stderr.isNotEmpty()) {
                        h2("STDERR")
                        codeblock(result.stderr)
                    }
                }
            }

            is TerminalExecutionProvider.ExecutionResult.TimedOutProcess -> {
                // The timeout is reported in whole seconds, rounded down, so a 1.5-second timeout
                // reads as 1 second.
                markdown {
                    h2("TIMEOUT")
                    +"Timeout after ${result.timeout.inWholeSeconds} seconds"

                    if (result.stdout.isNotEmpty()) {
                        h2("STDOUT")
                        codeblock(result.stdout)
                    }

                    if (result.stderr.isNotEmpty()) {
                        h2("STDERR")
                        codeblock(result.stderr)
                    }
                }
            }

            // Technical error
            is TerminalExecutionProvider.ExecutionResult.Internal -> result.error
        }
    }

    private suspend fun summarize(output: String, command: String, query: String?): String {
        val prompt = prompt("code-engine-transform-output-command") {
            system {
                markdown {
                    +"You are a specialized assistant that analyzes and extracts essential information from command-line outputs."
                    +"Your job is to distill large terminal command outputs into concise, information-rich responses that capture the most relevant information queried by user."

                    +"PURPOSE:"
                    +"Your work helps users process large terminal outputs efficiently."
                    +"You act as an intelligent filter that can identify and extract critical information from overwhelming amounts of text."

                    // The query section is added only for a non-null query; without one the prompt
                    // asks for a general distillation.
                    query?.let {
                        +"CRITICAL INSTRUCTION:"
                        +"FOCUS YOUR ANALYSIS SPECIFICALLY ON ADDRESSING USER'S QUERY: \"$query\""
                    }

                    +"GUIDING PRINCIPLES:"
                    numbered {
                        item("RELEVANCE: Focus heavily on addressing the specific query intent")
                        item("COMPLETENESS: Preserve all important details and key information related to the query")
                        item("ERROR PRESERVATION: Retain all errors, warnings, issues, assertion blocks, and test results with their exact details")
                        item("TECHNICAL PRECISION: Preserve exact error messages, file paths, and specific technical details needed for debugging")
                        item("CONCISENESS: Remove redundant or verbose information while keeping essential content")
                        item("STRUCTURE: Organize information in a way that best serves understanding - sometimes this means transforming into lists, other times preserving original formatting with code blocks (```) when the original structure is already optimal or precision matters")
                        item("INSIGHT: Extract meaningful patterns and implications from the data")
                    }

                    +"Remember that the goal is to extract signal from noise while preserving all critical information that would help a developer understand and act on the command output."
                }
            }

            user {
                markdown {
                    +"Process this command output and provide the most relevant information based on the specified query."

                    +"COMMAND:"
                    codeblock(command)

                    +"COMMAND OUTPUT:"
                    codeblock(output)
                }
            }
        }

        // Sends the finished prompt to the configured model; an empty list is passed as the third
        // argument.
        val summarized = executor.execute(prompt, model, emptyList())

        logger.info { "Summarized output for query '$query'" }

        // Uses the last returned message as the summary; last() throws on an empty list, and the
        // cast throws if that message is not a Message.Response.
        return (summarized.last() as Message.Response).content
    }
}
