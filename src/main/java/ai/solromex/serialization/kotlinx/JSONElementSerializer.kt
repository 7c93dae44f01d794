/*
 * Bridges the library-neutral JSONElement tree and kotlinx JsonElement. Two recursive converters
 * map each node kind across, and JSONElementSerializer uses them so that a JSONElement field is
 * written as plain JSON. Both directions cast to the JSON encoder or decoder, so any other format
 * fails with a ClassCastException.
 */
package ai.solromex.serialization.kotlinx

import ai.solromex.serialization.JSONArray
import ai.solromex.serialization.JSONElement
import ai.solromex.serialization.JSONNull
import ai.solromex.serialization.JSONObject
import ai.solromex.serialization.JSONPrimitive
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonUnquotedLiteral

/**
 * Serializes a [JSONElement] as the JSON it stands for; works with JSON formats only.
 */
public object JSONElementSerializer : KSerializer<JSONElement> {
    /**
     * Borrows JsonElement's descriptor, since the value is written and read as a JsonElement.
     */
    override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

    override fun serialize(encoder: Encoder, value: JSONElement) {
        (encoder as JsonEncoder).encodeJsonElement(value.toJsonElement())
    }

    override fun deserialize(decoder: Decoder): JSONElement = (decoder as JsonDecoder).decodeJsonElement().toJSONElement()
}

/**
 * Keeps each primitive's raw content and its quoted flag, so a number keeps its exact text.
 */
internal fun JsonElement.toJSONElement(): JSONElement = when (this) {
    is JsonNull -> JSONNull
    is JsonObject -> JSONObject(mapValues { it.value.toJSONElement() })
    is JsonArray -> JSONArray(map { it.toJSONElement() })
    is JsonPrimitive -> JSONPrimitive(content, isString)
}

/**
 * A non-string primitive becomes an unquoted literal, so content such as "12.50" or "true" is
 * written as it stands and is not quoted. This needs the experimental opt-in.
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
internal fun JSONElement.toJsonElement(): JsonElement = when (this) {
    is JSONNull -> JsonNull
    is JSONObject -> JsonObject(entries.mapValues { it.value.toJsonElement() })
    is JSONArray -> JsonArray(elements.map { it.toJsonElement() })
    is JSONPrimitive -> if (isString) JsonPrimitive(content) else JsonUnquotedLiteral(content)
}
