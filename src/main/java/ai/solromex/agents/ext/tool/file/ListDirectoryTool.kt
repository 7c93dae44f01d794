/*
 * Lists a folder tree for the model. The path string is resolved by the file system provider and
 * expanded to args.depth by buildFileSystemEntryAndList. A null from that call becomes a
 * ToolException, which executeTool turns into "Path not found" text for the model.
 */
package ai.solromex.agents.ext.tool.file

import ai.grazie.code.files.tool.read.buildFileSystemEntryAndList
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.model.FileSystemEntry
import kotlinx.serialization.Serializable

/**
 * Lists the tree under a folder down to a depth; deeper folders are shown unexpanded.
 */
public class ListDirectoryTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ListDirectoryTool.Args, ListDirectoryTool.Result>(
    argsSerializer = Args.serializer(),
    resultSerializer = Result.serializer(),
    name = "list_directory",
    description = "Lists the files and folders under a path as a tree, down to the given depth.",
) {
    /**
     * The default lets the model omit depth: a missing field decodes as 1.
     */
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path of the folder to list")
        public val path: String,
        @property:LLMDescription("How many levels below the folder to list, at least 1")
        public val depth: Int = 1,
    )

    /**
     * Wrapping the entry makes the result encode as a JSON object with a single "root" key.
     */
    @Serializable
    public data class Result(public val root: FileSystemEntry)

    override suspend fun execute(args: Args): Result =
        Result(buildFileSystemEntryAndList(fs.fromAbsolutePathString(args.path), fs, args.depth) ?: fail("Path not found: ${args.path}"))
}
