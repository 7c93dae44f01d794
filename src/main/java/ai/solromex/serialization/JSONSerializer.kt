/*
 * Declares the JSON codec that callers depend on. Typed values pass through a KSerializer either
 * to text or to the library-neutral JSONElement tree, and raw text can be parsed straight into
 * that tree.
 */
package ai.solromex.serialization

import kotlinx.serialization.KSerializer

/**
 * Encodes and decodes values and [JSONElement]s to and from JSON text.
 */
public interface JSONSerializer {
    public fun <T> encodeToString(value: T, serializer: KSerializer<T>): String

    public fun <T> decodeFromString(value: String, serializer: KSerializer<T>): T

    public fun <T> encodeToJSONElement(value: T, serializer: KSerializer<T>): JSONElement

    public fun <T> decodeFromJSONElement(value: JSONElement, serializer: KSerializer<T>): T

    public fun decodeJSONElementFromString(value: String): JSONElement
}
