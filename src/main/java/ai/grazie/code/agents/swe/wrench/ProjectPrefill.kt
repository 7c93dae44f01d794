/*
 * Builds a project overview for the model by running the list and read tools through PrefillDSL's
 * execute.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.micro.prefill.model.PrefillDSL
import ai.jetbrains.code.agents.micro.prefill.code.isLikelyBuildFile
import ai.jetbrains.code.agents.micro.prefill.code.isReadme
import ai.solromex.agents.ext.tool.file.ListDirectoryTool
import ai.solromex.agents.ext.tool.file.ReadFileTool
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.model.FileSystemEntry

/**
 * Describes the project to the model: lists [root] two levels deep and reads its top-level README
 * and build files.
 */
internal suspend fun <Path> PrefillDSL.project(
    root: Path,
    list: ListDirectoryTool<Path>,
    read: ReadFileTool<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
) {
    // When the listing yields null, nothing is read and the function returns.
    val structure = execute(list, ListDirectoryTool.Args(fs.toAbsolutePathString(root), depth = 2)) ?: return
    // Only files judged to be a README or a build file are read, each with its own read call, and
    // folders are skipped.
    structure.root.visit(1) { node ->
        if (node is FileSystemEntry.File && (node.isReadme() || node.isLikelyBuildFile())) {
            execute(read, ReadFileTool.Args(path = node.path))
        }
    }
}
