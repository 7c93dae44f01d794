package ai.grazie.utils.attributes

/**
 * Immutable map of typed keys to values. [put] returns a new instance.
 */
public class Attributes private constructor(private val values: Map<Key, Value>) {
    public constructor() : this(emptyMap())

    /** Returns a copy with [key] set to [value]; the value kind must match the key kind. */
    public fun put(key: Key, value: Value): Attributes {
        val matches = when (key) {
            is Key.Text -> value is Value.Text
            is Key.Long -> value is Value.Long
            is Key.Double -> value is Value.Double
            is Key.Bool -> value is Value.Bool
            is Key.Json -> value is Value.Json
        }
        require(matches) { "Value $value does not match key $key" }
        return Attributes(values + (key to value))
    }

    /** Typed getters: the stored value for the key, or null when absent. */
    public operator fun get(key: Key.Text): String? = (values[key] as? Value.Text)?.value
    public operator fun get(key: Key.Long): kotlin.Long? = (values[key] as? Value.Long)?.value
    public operator fun get(key: Key.Double): kotlin.Double? = (values[key] as? Value.Double)?.value
    public operator fun get(key: Key.Bool): Boolean? = (values[key] as? Value.Bool)?.value

    /** Returns the raw JSON string stored for [key]. */
    public operator fun get(key: Key.Json): String? = (values[key] as? Value.Json)?.value

    /** Attribute key; its kind fixes the kind of value it holds. */
    public sealed interface Key {
        public val name: String

        public data class Text(override val name: String) : Key
        public data class Long(override val name: String) : Key
        public data class Double(override val name: String) : Key
        public data class Bool(override val name: String) : Key
        public data class Json(override val name: String) : Key
    }

    /** Attribute value; [Json] holds an encoded JSON string. */
    public sealed interface Value {
        public data class Text(val value: String) : Value
        public data class Long(val value: kotlin.Long) : Value
        public data class Double(val value: kotlin.Double) : Value
        public data class Bool(val value: Boolean) : Value
        public data class Json(val value: String) : Value
    }

    public companion object {
        public val empty: Attributes = Attributes()
    }
}
