/*
 * Reads one file for the model: it resolves the path, checks that the path exists and is a regular
 * file, and reads text only for a text content type. It then builds the entry from the path,
 * metadata and content.
 */
package ai.solromex.agents.ext.tool.file

import ai.grazie.code.files.tool.read.buildFileEntry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.model.FileSystemEntry
import ai.solromex.rag.base.files.readText
import kotlinx.serialization.Serializable

/**
 * Reads a file: its entry with the text content (none for a binary file).
 */
public class ReadFileTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<ReadFileTool.Args, FileSystemEntry.File>(
    argsSerializer = Args.serializer(),
    resultSerializer = FileSystemEntry.File.serializer(),
    name = "read_file",
    description = "Reads the content of a text file at an absolute path.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path of the file to read")
        public val path: String,
    )

    override suspend fun execute(args: Args): FileSystemEntry.File {
        val path = fs.fromAbsolutePathString(args.path)
        /**
         * Missing metadata counts as a missing file. fail throws a ToolException, and executeTool
         * returns its message to the model.
         */
        val metadata = fs.metadata(path) ?: fail("File not found: ${args.path}")
        /**
         * Folders and other non-file types are refused before any read.
         */
        if (metadata.type != FileMetadata.FileType.File) fail("Not a file: ${args.path}")
        /**
         * Binary files are never read; their entry gets Content.None instead of text.
         */
        val content = if (fs.getFileContentType(path) == FileMetadata.FileContentType.Text) {
            FileSystemEntry.File.Content.Text(fs.readText(path))
        } else {
            FileSystemEntry.File.Content.None
        }
        /**
         * The entry is built from the metadata fetched above, without a second lookup.
         */
        return buildFileEntry(fs, path, metadata, content)
    }
}
