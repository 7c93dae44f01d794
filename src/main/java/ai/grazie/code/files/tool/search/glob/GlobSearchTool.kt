/*
 * Exposes glob-based path search as an agent tool that takes serialized Args and returns a Result.
 * execute parses the glob, walks the search provider from the start path, and keeps paths whose
 * file name or absolute path matches. Each kept path is turned into a FileSystemEntry from its
 * metadata, and then skip and limit page the matches. Result can render the entries as XML or
 * Markdown, and the Markdown form is what the tool sends back.
 */
package ai.grazie.code.files.tool.search.glob

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.grazie.code.files.tool.read.buildFileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.text.text
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.filter.GlobPattern
import ai.solromex.rag.base.files.model.FileSystemEntry
import ai.solromex.serialization.JSONSerializer
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A tool that searches for paths based on the provided Glob expression.
 *
 * @param fs The file system provider used for searching paths.
 */
public class GlobSearchTool<Path>(
    private val search: StructureSearchProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<GlobSearchTool.Args, GlobSearchTool.Result>(
    argsSerializer = Args.serializer(),
    resultSerializer = Result.serializer(),
    name = TOOL_NAME,
    description = text {
        +"Searches through file and folder paths using a glob expression. "
        +"The tool traverses the file system, matching paths against the provided glob pattern, and it returns absolute path strings for all matches found. "
        +"By default, the search is case insensitive unless overridden by the parameter."
        +"This tool is designed solely for searching and does not modify any files or directories. "
        +"In cases where no paths match the criteria or an error occurs, a helpful message is returned instead."
    }
) {
    // TOOL_NAME is passed as the tool's name in the constructor call to Tool.
    public companion object {
        public const val TOOL_NAME: String = "search_paths_by_glob"
    }

    // Args is decoded with Args.serializer(); limit defaults to 25 and skip to 0, and
    // caseSensitive is read from the JSON key "case_sensitive".
    @Serializable
    public data class Args(
        @property:LLMDescription("Specifies the glob expression for matching file and directory paths. Glob will be applied both to the absolute path or the filename.")
        public val glob: String,
        @property:LLMDescription("Specifies the starting path for the search operation. Example: '/data/regex_search'")
        public val path: String,
        @property:LLMDescription("Defines the maximum number of matching results to return. It must be provided as a positive integer.")
        public val limit: Int = 25,
        @property:LLMDescription("Number of matching results to skip before returning. Use this parameter for pagination to get the next page of results. Example: '25'")
        public val skip: Int = 0,
        @SerialName("case_sensitive")
        @property:LLMDescription("A flag that determines if the search should be case sensitive. Set to 'true' for case sensitive matching, or 'false' for case insensitive matching. Default value is 'false'.")
        public val caseSensitive: Boolean = false,
    )

    // Result holds only the page of entries left after skip and limit, plus the glob text exactly
    // as it was requested.
    @Serializable
    public data class Result(
        public val entries: List<FileSystemEntry>,
        public val glob: String
    ) {
        public fun toXML(): String = xml {
            tag("glob_matches", linkedMapOf("glob" to glob)) {
                // Entries are rendered in a sorted copy ordered by path, so the output order does
                // not depend on traversal order and the stored list is left unchanged.
                for (fileEntry in entries.sortedBy { it.path }) {
                    entry(fileEntry)
                }
            }
        }

        public fun toMarkdown(): String = markdown {
            h2("Search Results")

            line {
                bold("Glob request:")
                space()
                code(glob)
            }

            // With an empty page, a plain "No matches found" line replaces the Matches heading.
            if (entries.isEmpty()) {
                +"No matches found"
            } else {
                h3("Matches")

                for (fileEntry in entries.sortedBy { it.path }) {
                    entry(fileEntry)
                }
            }
        }

        public fun toStringDefault(): String = toMarkdown()

        /**
         * toString goes through toStringDefault to the Markdown rendering.
         */
        override fun toString(): String = toStringDefault()
    }

    // A path is kept if the glob matches either its bare name or its absolute path string, so a
    // pattern like *.kt can match by file name alone.
    override suspend fun execute(args: Args): Result {
        val glob = GlobPattern(args.glob, args.caseSensitive)

        // args.path is always read as an absolute path string.
        val path = fs.fromAbsolutePathString(args.path)

        // Match the glob against both the file name and the absolute path
        val entries = search
            .search(path, predicate = { glob.matches(fs.name(it)) || glob.matches(fs.toAbsolutePathString(it)) })
            .map { it.path }
            .map { p ->
                val metadata = fs.metadata(p) ?: fail("Failed to get entry for path: $p")
                // Metadata is looked up before drop, so skipped matches are also resolved, and a
                // missing entry ends the whole call through fail.
                buildFileSystemEntry(fs, p, metadata)
            }
            .drop(args.skip)
            .take(args.limit)
            .toList()

        // Skip is applied before limit: with skip 25 and limit 25, the 26th to 50th matches are
        // returned.
        return Result(entries, args.glob)
    }

    // The string sent back is the Markdown rendering, not a JSON encoding of the result.
    override fun encodeResultToString(result: Result, serializer: JSONSerializer): String = result.toMarkdown()
}
