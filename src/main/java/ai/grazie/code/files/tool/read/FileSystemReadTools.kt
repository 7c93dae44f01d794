package ai.grazie.code.files.tool.read

import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.ext.tool.file.ListDirectoryTool
import ai.solromex.agents.ext.tool.file.ReadFileTool
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.FileSystemProvider.ReadOnly

/**
 * A namespace for registering filesystem read tools in a [ToolRegistry] using
 * an instance of [FileSystemProvider.ReadOnly].
 */
public object FileSystemReadTools {
    /**
     * Adds all available tools for reading files and directories to the registry.
     *
     * @param fs The [FileSystemProvider.ReadOnly] implementation to be used by the tools.
     */
    @Suppress("unused")
    public fun <Path> ToolRegistry.Builder.all(fs: ReadOnly<Path>) {
        // Registers the listing, reading and existence tools in this order, all bound to the same
        // fs instance.
        list(fs)
        read(fs)
        exists(fs)
    }

    /**
     * Adds a tool to read file contents to the registry.
     *
     * @param fs The [FileSystemProvider.ReadOnly] implementation to be used by the tool.
     */
    @Suppress("unused")
    public fun <Path> ToolRegistry.Builder.read(fs: ReadOnly<Path>) {
        // Each call creates a new tool instance, so tools registered separately can still share
        // one fs.
        tool(ReadFileTool(fs))
    }

    /**
     * Adds a tool to list directory contents to the registry.
     *
     * @param fs The [FileSystemProvider.ReadOnly] implementation to be used by the tool.
     */
    @Suppress("unused")
    public fun <Path> ToolRegistry.Builder.list(fs: ReadOnly<Path>) {
        tool(ListDirectoryTool(fs))
    }

    /**
     * Adds a tool to check for the existence of a path to the registry.
     *
     * @param fs The [FileSystemProvider.ReadOnly] implementation to be used by the tool.
     */
    @Suppress("unused")
    public fun <Path> ToolRegistry.Builder.exists(fs: ReadOnly<Path>) {
        tool(PathExistsTool(fs))
    }
}
