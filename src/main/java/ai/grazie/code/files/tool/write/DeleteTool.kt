/*
 * Lets the model delete a file or folder through the read-write provider, after checking that the
 * path exists.
 */
package ai.grazie.code.files.tool.write

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.agents.core.tools.fail
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Deletes a file, or a folder with everything in it.
 */
public class DeleteTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<DeleteTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "delete",
    description = "Deletes the file or the folder (with everything in it) at an absolute path.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path of the file or folder to delete")
        public val path: String,
    )

    override suspend fun execute(args: Args): String {
        val path = fs.fromAbsolutePathString(args.path)
        /**
         * A missing path fails with a message naming it before delete is called.
         */
        fs.metadata(path) ?: fail("Path not found: ${args.path}")
        /**
         * One call serves files and folders alike.
         */
        fs.delete(path)
        return "Deleted ${args.path}"
    }
}
