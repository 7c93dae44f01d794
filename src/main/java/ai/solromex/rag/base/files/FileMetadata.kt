/*
 * Describes a path's kind and hidden flag; only the content-type enum is serializable.
 */
package ai.solromex.rag.base.files

import kotlinx.serialization.Serializable

public data class FileMetadata(val type: FileType, val hidden: Boolean) {
    public enum class FileType { File, Directory }

    @Serializable
    public enum class FileContentType { Text, Binary }
}
