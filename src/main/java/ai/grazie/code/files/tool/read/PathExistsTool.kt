/*
 * Answers existence checks for the model by asking the read-only provider for metadata.
 */
package ai.grazie.code.files.tool.read

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Tells whether a file or folder exists at a path.
 */
public class PathExistsTool<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : Tool<PathExistsTool.Args, Boolean>(
    argsSerializer = Args.serializer(),
    resultSerializer = Boolean.serializer(),
    name = "path_exists",
    description = "Returns true when a file or folder exists at the absolute path, false otherwise.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path to check")
        public val path: String,
    )

    /**
     * Any entry with metadata counts, so a file and a folder both give true. The result is a
     * Boolean, not a message.
     */
    override suspend fun execute(args: Args): Boolean = fs.metadata(fs.fromAbsolutePathString(args.path)) != null
}
