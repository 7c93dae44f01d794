package ai.solromex.rag.base.files.model

import ai.solromex.rag.base.files.FileMetadata
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file or folder as tools show it to the model.
 */
@Serializable
public sealed interface FileSystemEntry {
    public val name: String
    public val path: String
    public val isHidden: Boolean

    /**
     * Calls [visitor] on this entry and on the entries below it, down to [depth] levels.
     */
    public suspend fun visit(depth: Int, visitor: suspend (FileSystemEntry) -> Unit) {
        visitor(this)
        if (depth > 0 && this is Folder) entries?.forEach { it.visit(depth - 1, visitor) }
    }

    @Serializable
    @SerialName("file")
    public data class File(
        override val name: String,
        val extension: String?,
        override val path: String,
        override val isHidden: Boolean,
        val size: List<FileSize>,
        val contentType: FileMetadata.FileContentType,
        val content: Content,
    ) : FileSystemEntry {
        @Serializable
        public sealed interface Content {
            @Serializable
            @SerialName("none")
            public data object None : Content

            @Serializable
            @SerialName("text")
            public data class Text(val text: String) : Content
        }
    }

    /**
     * [entries] is null when the folder was not expanded.
     */
    @Serializable
    @SerialName("folder")
    public data class Folder(
        override val name: String,
        override val path: String,
        override val isHidden: Boolean,
        val entries: List<FileSystemEntry>?,
    ) : FileSystemEntry
}
