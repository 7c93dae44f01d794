/*
 * Implements JSONSerializer by passing each call to one kotlinx Json instance and converting
 * between JsonElement and JSONElement at the edges. The default instance ignores unknown keys on
 * decode, encodes default values and leaves out null properties.
 */
package ai.solromex.serialization.kotlinx

import ai.solromex.serialization.JSONElement
import ai.solromex.serialization.JSONSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * [JSONSerializer] over kotlinx.serialization.
 */
public class KotlinxSerializer(
    private val json: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false },
) : JSONSerializer {
    override fun <T> encodeToString(value: T, serializer: KSerializer<T>): String = json.encodeToString(serializer, value)

    override fun <T> decodeFromString(value: String, serializer: KSerializer<T>): T = json.decodeFromString(serializer, value)

    override fun <T> encodeToJSONElement(value: T, serializer: KSerializer<T>): JSONElement =
        json.encodeToJsonElement(serializer, value).toJSONElement()

    override fun <T> decodeFromJSONElement(value: JSONElement, serializer: KSerializer<T>): T =
        json.decodeFromJsonElement(serializer, value.toJsonElement())

    // Parses any JSON text into a tree without a target serializer; malformed text makes the Json
    // parser throw.
    override fun decodeJSONElementFromString(value: String): JSONElement = json.parseToJsonElement(value).toJSONElement()
}
