/*
 * Wraps encoding and decoding with the default kotlinx.serialization Json instance. parse throws
 * on malformed text or on a shape that the deserializer rejects.
 */
package ai.grazie.utils.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** JSON encoding helpers over kotlinx.serialization. */
public object JSON {
    /** Default [Json] configuration. */
    public object Default {
        public fun <T> string(serializer: SerializationStrategy<T>, value: T): String =
            Json.encodeToString(serializer, value)

        public fun <T> parse(deserializer: DeserializationStrategy<T>, string: String): T =
            Json.decodeFromString(deserializer, string)
    }
}
