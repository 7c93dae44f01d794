/*
 * A file's size in bytes or in lines, told apart in serialized form by the names "bytes" and
 * "lines".
 */
package ai.solromex.rag.base.files.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed interface FileSize {
    @Serializable
    @SerialName("bytes")
    public data class Bytes(val bytes: Long) : FileSize

    @Serializable
    @SerialName("lines")
    public data class Lines(val lines: Int) : FileSize
}
