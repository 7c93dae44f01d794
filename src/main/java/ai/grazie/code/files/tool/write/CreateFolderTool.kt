/*
 * Lets the model create folders through the read-write provider. The tool only converts the path
 * and reports success.
 */
package ai.grazie.code.files.tool.write

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Creates a folder, with its missing parent folders.
 */
public class CreateFolderTool<Path>(
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<CreateFolderTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "create_folder",
    description = "Creates a folder at an absolute path, with any missing parent folders.",
) {
    @Serializable
    public data class Args(
        @property:LLMDescription("Absolute path of the folder to create")
        public val path: String,
    )

    override suspend fun execute(args: Args): String {
        /**
         * No existence check comes first. An existing folder or a failure is handled by
         * createDirectory, and if it throws, the success message is not returned.
         */
        fs.createDirectory(fs.fromAbsolutePathString(args.path))
        return "Created folder ${args.path}"
    }
}
