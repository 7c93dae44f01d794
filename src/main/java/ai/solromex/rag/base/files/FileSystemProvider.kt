package ai.solromex.rag.base.files

/**
 * The host's file system, over the host's own [Path] type.
 */
public interface FileSystemProvider {
    public interface ReadOnly<Path> {
        public fun toAbsolutePathString(path: Path): String

        public fun fromAbsolutePathString(path: String): Path

        public fun name(path: Path): String

        /**
         * The part of the name after its last dot, or null when there is none.
         */
        public fun extension(path: Path): String?

        /**
         * Null when nothing exists at [path].
         */
        public suspend fun metadata(path: Path): FileMetadata?

        public suspend fun list(path: Path): List<Path>

        public suspend fun getFileContentType(path: Path): FileMetadata.FileContentType

        public suspend fun size(path: Path): Long

        public suspend fun read(path: Path): ByteArray
    }

    public interface ReadWrite<Path> : ReadOnly<Path> {
        /**
         * Writes [content] to the file at [path], creating it and its parent folders as needed.
         */
        public suspend fun write(path: Path, content: ByteArray)

        public suspend fun createDirectory(path: Path)

        public suspend fun move(source: Path, target: Path)

        /**
         * Deletes the file or the folder with everything in it.
         */
        public suspend fun delete(path: Path)
    }
}

public suspend fun <Path> FileSystemProvider.ReadOnly<Path>.readText(path: Path): String = read(path).decodeToString()
