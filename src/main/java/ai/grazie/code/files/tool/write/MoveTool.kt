/*
 * Lets the model move or rename a file or folder through the read-write provider, converting both
 * absolute path strings to Paths.
 */
package ai.grazie.code.files.tool.write

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Moves or renames a file or folder.
 */
public class MoveTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<MoveTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "move",
    description = "Moves or renames the file or folder at an absolute source path to an absolute target path.",
) {
    /**
     * Both paths are absolute strings, as the field descriptions tell the model.
     */
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path of the file or folder to move")
        public val source: String,
        @property:LLMDescription("Absolute path it is moved to")
        public val target: String,
    )

    override suspend fun execute(args: Args): String {
        val source = fs.fromAbsolutePathString(args.source)
        /**
         * Only the source is checked, so whether an existing target is replaced or refused is left
         * to move.
         */
        fs.metadata(source) ?: fail("Path not found: ${args.source}")
        /**
         * Example: source /p/a.txt and target /p/b.txt rename the file within the same folder.
         */
        fs.move(source, fs.fromAbsolutePathString(args.target))
        return "Moved ${args.source} to ${args.target}"
    }
}
