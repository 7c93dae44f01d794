/*
 * Stand-in for the host's file system behind FileSystemProvider.ReadWrite (the caller's, e.g. an
 * IDE's, which cannot be had here). It works on real files through java.nio.file.
 */
package ai.solromex.stubs

import ai.solromex.rag.base.files.FileMetadata
import ai.solromex.rag.base.files.FileSystemProvider
import java.nio.file.Files
import java.nio.file.Path

object NioFileSystemProvider : FileSystemProvider.ReadWrite<Path> {
    override fun toAbsolutePathString(path: Path): String = path.toAbsolutePath().normalize().toString()

    override fun fromAbsolutePathString(path: String): Path = Path.of(path)

    override fun name(path: Path): String = (path.fileName ?: path).toString()

    override fun extension(path: Path): String? = name(path).let { if ('.' in it) it.substringAfterLast('.') else null }

    override suspend fun metadata(path: Path): FileMetadata? = if (!Files.exists(path)) null else FileMetadata(
        if (Files.isDirectory(path)) FileMetadata.FileType.Directory else FileMetadata.FileType.File,
        Files.isHidden(path),
    )

    override suspend fun list(path: Path): List<Path> = Files.list(path).use { it.sorted().toList() }

    // A NUL byte in the first 8 KiB marks a binary file.
    override suspend fun getFileContentType(path: Path): FileMetadata.FileContentType =
        if (Files.newInputStream(path).use { it.readNBytes(8192) }.contains(0)) FileMetadata.FileContentType.Binary
        else FileMetadata.FileContentType.Text

    override suspend fun size(path: Path): Long = Files.size(path)

    override suspend fun read(path: Path): ByteArray = Files.readAllBytes(path)

    override suspend fun write(path: Path, content: ByteArray) {
        path.parent?.let { Files.createDirectories(it) }
        Files.write(path, content)
    }

    override suspend fun createDirectory(path: Path) {
        Files.createDirectories(path)
    }

    override suspend fun move(source: Path, target: Path) {
        Files.move(source, target)
    }

    override suspend fun delete(path: Path) {
        Files.walk(path).use { paths -> paths.sorted(Comparator.reverseOrder()).forEach(Files::delete) }
    }
}
