/*
 * Gives the model one write tool that either replaces text in an existing file or writes a whole
 * file. An empty original makes the replacement the full content. Otherwise the file must exist
 * and contain the original, and only its first occurrence changes. Failures go through fail with a
 * message naming the path.
 */
package ai.grazie.code.features.edit

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.readText
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Replaces the first occurrence of an exact text in a file; an empty original writes the whole file.
 */
public class EditFileTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<EditFileTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "edit_file",
    description = "Replaces an exact original text in a file with a new text. " +
        "With an empty original text, creates the file or overwrites it with the new text.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path of the file to edit")
        public val path: String,
        @property:LLMDescription("The exact text to replace, including whitespace; empty to create or overwrite the file")
        public val original: String,
        @property:LLMDescription("The text that replaces the original")
        public val replacement: String,
    )

    override suspend fun execute(args: Args): String {
        val path = fs.fromAbsolutePathString(args.path)
        /**
         * Example: original "" and replacement "a=1" write exactly "a=1" as the content, without
         * reading the file.
         */
        val text = if (args.original.isEmpty()) {
            args.replacement
        } else {
            // Checked first, so a missing file is reported by its path before any read.
            fs.metadata(path) ?: fail("File not found: ${args.path}")
            val current = fs.readText(path)
            if (args.original !in current) fail("Original text not found in ${args.path}")
            // Example: with content "x x", original "x" and replacement "y" give "y x", and later
            // copies stay.
            current.replaceFirst(args.original, args.replacement)
        }
        /**
         * The text is encoded as UTF-8 bytes.
         */
        fs.write(path, text.encodeToByteArray())
        return "Edited ${args.path}"
    }
}
