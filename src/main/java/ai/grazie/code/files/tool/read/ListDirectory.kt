package ai.grazie.code.files.tool.read

import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider.ReadOnly
import ai.solromex.rag.base.files.filter.GlobPattern
import ai.solromex.rag.base.files.model.FileSize
import ai.solromex.rag.base.files.model.FileSystemEntry
import ai.solromex.rag.base.files.readText

/**
 * Recursively build [FileSystemEntry] from [path] returning recursively built list of [FileSystemEntry].
 * For each directory build a list of entities only if the level the entry is at is less than [maxDepth]
 *
 * @param path the starting path to traverse entries from
 * @param fs the filesystem reader to read entries from
 * @param maxDepth the maximum depth for walking the directory structure. Must be more than zero
 * @param unwrapSingleDirectoryPaths if true, directories at or beyond [maxDepth] that contain exactly one entry
 * are still expanded
 * @param filter an optional file search filter
 */
public suspend fun <Path> buildFileSystemEntryAndList(
    path: Path,
    fs: ReadOnly<Path>,
    maxDepth: Int,
    unwrapSingleDirectoryPaths: Boolean = true,
    filter: GlobPattern? = null,
): FileSystemEntry? = buildFileSystemEntryAndList(
    path = path,
    fs = fs,
    maxDepth = maxDepth,
    unwrapSingleDirectoryPaths = unwrapSingleDirectoryPaths,
    filter = filter,
    currentDepth = 0,
)

private suspend fun <Path> buildFileSystemEntryAndList(
    path: Path,
    fs: ReadOnly<Path>,
    maxDepth: Int,
    unwrapSingleDirectoryPaths: Boolean,
    filter: GlobPattern?,
    currentDepth: Int,
): FileSystemEntry? {
    // Checked on every recursive call; maxDepth stays fixed while currentDepth grows from 0.
    require(maxDepth > 0) { "The maximum recursion depth must be more than zero." }

    // A path with no metadata yields null, which the parent's mapNotNull drops from its entries.
    val metadata = fs.metadata(path) ?: return null
    return when (metadata.type) {
        FileMetadata.FileType.File -> {
            // Files are kept down to currentDepth == maxDepth; with maxDepth = 2, a file at depth
            // 3 is dropped.
            if (currentDepth > maxDepth) return null
            // The filter matches only the file name and applies only to files; directories are
            // never filtered out, and a null filter keeps every file.
            val isIgnored = filter?.let { !it.matches(fs.name(path)) } ?: false
            if (isIgnored) return null
            buildFileEntry(fs, path, metadata, FileSystemEntry.File.Content.None)
        }

        FileMetadata.FileType.Directory -> {
            val dirContent = fs.list(path)
            // Past maxDepth a directory survives only while unwrapping is on and it holds at most
            // one entry.
            if (currentDepth > maxDepth && (!unwrapSingleDirectoryPaths || dirContent.size > 1)) return null
            // Null entries marks a folder as not expanded, unlike an empty list. With maxDepth =
            // 1, a depth-1 folder with two children gets null entries, while one with a single
            // child is expanded.
            if (currentDepth >= maxDepth && (!unwrapSingleDirectoryPaths || dirContent.size != 1)) {
                return buildDirectoryEntry(fs, path, metadata, null)
            }

            val entityList = dirContent
                .mapNotNull { entry ->
                    buildFileSystemEntryAndList(
                        path = entry,
                        fs = fs,
                        maxDepth = maxDepth,
                        unwrapSingleDirectoryPaths = unwrapSingleDirectoryPaths,
                        filter = filter,
                        currentDepth = currentDepth + 1,
                    )
                }
            buildDirectoryEntry(fs, path, metadata, entityList)
        }
    }
}

public suspend fun <Path> buildFileSystemEntry(
    fs: ReadOnly<Path>,
    path: Path,
    metadata: FileMetadata,
): FileSystemEntry {
    // Shallow: folders get null entries and files get no content.
    return when (metadata.type) {
        FileMetadata.FileType.File ->
            buildFileEntry(fs, path, metadata, FileSystemEntry.File.Content.None)

        FileMetadata.FileType.Directory -> buildDirectoryEntry(fs, path, metadata, null)
    }
}

public suspend fun <Path> buildFileEntry(
    fs: ReadOnly<Path>,
    path: Path,
    metadata: FileMetadata,
    content: FileSystemEntry.File.Content,
): FileSystemEntry.File {
    // Read once so the size calculation sees the same content type that is stored on the entry.
    val contentType = fs.getFileContentType(path)
    return FileSystemEntry.File(
        name = fs.name(path),
        extension = fs.extension(path),
        path = fs.toAbsolutePathString(path),
        isHidden = metadata.hidden,
        size = buildFileSize(fs, path, contentType),
        contentType = contentType,
        content = content,
    )
}

public fun <Path> buildDirectoryEntry(
    fs: ReadOnly<Path>,
    path: Path,
    metadata: FileMetadata,
    entries: List<FileSystemEntry>?,
): FileSystemEntry.Folder = FileSystemEntry.Folder(
    name = fs.name(path),
    path = fs.toAbsolutePathString(path),
    isHidden = metadata.hidden,
    entries = entries,
)

private suspend fun <Path> buildFileSize(
    fs: ReadOnly<Path>,
    path: Path,
    contentType: FileMetadata.FileContentType,
): List<FileSize> {
    val byteSize = fs.size(path).let(FileSize::Bytes)
    // Lines are only counted for text files up to 1 MiB
    if (byteSize.bytes > 1_048_576 || contentType != FileMetadata.FileContentType.Text) {
        return listOf(byteSize)
    }
    // lineSequence also counts the text after the last line break, so "a\nb" and "a\n" both give
    // 2, and an empty file gives 1.
    val linesCount = fs.readText(path).lineSequence().count()
    return listOf(byteSize, FileSize.Lines(linesCount))
}
