/*
 * Represents a link to another span's context that carries its own attributes. Every setter
 * forwards unchanged to the supplied AttributesModel, and the attributes property reads from that
 * same model, so this class holds no attribute state of its own.
 */
package io.opentelemetry.kotlin.tracing

import io.opentelemetry.kotlin.ThreadSafe
import io.opentelemetry.kotlin.attributes.AttributeContainer
import io.opentelemetry.kotlin.attributes.AttributesModel
import io.opentelemetry.kotlin.attributes.AttributesMutator
import io.opentelemetry.kotlin.tracing.model.SpanLink

/**
 * The model is stored as given, so any other holder of the same instance shares these attributes.
 */
class SpanLinkImpl(
    override val spanContext: SpanContext,
    private val attrs: AttributesModel
) : SpanLink, AttributesMutator, AttributeContainer {

    /**
     * Read on each access rather than cached, so it reflects setters called later.
     */
    override val attributes: Map<String, Any>
        get() = attrs.attributes

    /**
     * These setters add no locking of their own; concurrent calls rely on the model's behaviour.
     */
    @ThreadSafe
    override fun setBooleanAttribute(key: String, value: Boolean) {
        attrs.setBooleanAttribute(key, value)
    }

    @ThreadSafe
    override fun setStringAttribute(key: String, value: String) {
        attrs.setStringAttribute(key, value)
    }

    @ThreadSafe
    override fun setLongAttribute(key: String, value: Long) {
        attrs.setLongAttribute(key, value)
    }

    @ThreadSafe
    override fun setDoubleAttribute(key: String, value: Double) {
        attrs.setDoubleAttribute(key, value)
    }

    @ThreadSafe
    override fun setBooleanListAttribute(key: String, value: List<Boolean>) {
        attrs.setBooleanListAttribute(key, value)
    }

    @ThreadSafe
    override fun setStringListAttribute(key: String, value: List<String>) {
        attrs.setStringListAttribute(key, value)
    }

    @ThreadSafe
    override fun setLongListAttribute(key: String, value: List<Long>) {
        attrs.setLongListAttribute(key, value)
    }

    @ThreadSafe
    override fun setDoubleListAttribute(key: String, value: List<Double>) {
        attrs.setDoubleListAttribute(key, value)
    }
}
