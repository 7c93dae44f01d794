package ai.solromex.serialization

/**
 * A JSON value, independent of the serialization library underneath.
 */
public sealed interface JSONElement

public data class JSONObject(val entries: Map<String, JSONElement>) : JSONElement

public data class JSONArray(val elements: List<JSONElement>) : JSONElement

/**
 * A string, number or boolean; [isString] tells a quoted string from a bare literal.
 */
public data class JSONPrimitive(val content: String, val isString: Boolean) : JSONElement

public data object JSONNull : JSONElement
