/*
 * Stores attributes in insertion order, locking on the map itself for every write and read. Every
 * typed setter goes through put, and list values are copied with toList first, so later changes to
 * the caller's list do not reach the store. Setting a key again replaces its value but keeps its
 * first position.
 */
package io.opentelemetry.kotlin.attributes

/**
 * Mutable, thread-safe attribute store. Public because the public [io.opentelemetry.kotlin.tracing.SpanLinkImpl]
 * takes one in its constructor.
 */
class AttributesModel : AttributesMutator, AttributeContainer {

    private val values = LinkedHashMap<String, Any>()

    /**
     * A snapshot copy of the attributes set so far.
     */
    override val attributes: Map<String, Any>
        get() = synchronized(values) { values.toMap() }

    private fun put(key: String, value: Any) {
        synchronized(values) { values[key] = value }
    }

    override fun setBooleanAttribute(key: String, value: Boolean) = put(key, value)

    override fun setStringAttribute(key: String, value: String) = put(key, value)

    override fun setLongAttribute(key: String, value: Long) = put(key, value)

    override fun setDoubleAttribute(key: String, value: Double) = put(key, value)

    override fun setBooleanListAttribute(key: String, value: List<Boolean>) = put(key, value.toList())

    override fun setStringListAttribute(key: String, value: List<String>) = put(key, value.toList())

    override fun setLongListAttribute(key: String, value: List<Long>) = put(key, value.toList())

    override fun setDoubleListAttribute(key: String, value: List<Double>) = put(key, value.toList())
}
