/*
 * Exposes a SpanModel through the ReadWriteSpan interface by forwarding every property read,
 * setter and method call to the model given at construction, keeping no state of its own. Reads
 * are custom getters evaluated on each access, so they report the model's current values rather
 * than values captured when the wrapper was built. Writes go straight to the model, so any other
 * object holding the same SpanModel sees them, and toSpanData builds its result from that same
 * shared model.
 */
package io.opentelemetry.kotlin.tracing.model

import io.opentelemetry.kotlin.InstrumentationScopeInfo
import io.opentelemetry.kotlin.ThreadSafe
import io.opentelemetry.kotlin.attributes.AttributesMutator
import io.opentelemetry.kotlin.resource.Resource
import io.opentelemetry.kotlin.tracing.SpanContext
import io.opentelemetry.kotlin.tracing.SpanKind
import io.opentelemetry.kotlin.tracing.StatusData
import io.opentelemetry.kotlin.tracing.data.SpanData
import io.opentelemetry.kotlin.tracing.data.SpanEventData
import io.opentelemetry.kotlin.tracing.data.SpanLinkData

/**
 * Implementation of a [ReadWriteSpan]
 */
internal class ReadWriteSpanImpl(private val model: SpanModel) : ReadWriteSpan {

    /**
     * Reassigning the context writes through to the model; the wrapper keeps no copy, so later
     * reads here and in toSpanData come from the model.
     */
    override var spanContext: SpanContext
        get() = model.spanContext
        set(value) {
            model.spanContext = value
        }

    /**
     * The wrapper adds no locking of its own, so any thread-safety of this and the other annotated
     * calls depends on how SpanModel handles concurrent access.
     */
    @ThreadSafe
    override fun isRecording(): Boolean {
        return model.isRecording()
    }

    override val name: String get() {
        return model.name
    }

    @ThreadSafe
    override fun setName(name: String) {
        model.name = name
    }

    override val status: StatusData get() {
        return model.status
    }

    @ThreadSafe
    override fun setStatus(status: StatusData) {
        model.status = status
    }

    @ThreadSafe
    override fun end() {
        model.end()
    }

    /**
     * The caller supplies the end time, which should use the same unit as startTimestamp; how a
     * repeated end call is treated is left to the model.
     */
    @ThreadSafe
    override fun end(timestamp: Long) {
        model.end(timestamp)
    }

    override val parent: SpanContext get() {
        return model.parent
    }

    @ThreadSafe
    override fun setBooleanAttribute(key: String, value: Boolean) {
        model.setBooleanAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setStringAttribute(key: String, value: String) {
        model.setStringAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setLongAttribute(key: String, value: Long) {
        model.setLongAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setDoubleAttribute(key: String, value: Double) {
        model.setDoubleAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setBooleanListAttribute(key: String, value: List<Boolean>) {
        model.setBooleanListAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setStringListAttribute(key: String, value: List<String>) {
        model.setStringListAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setLongListAttribute(key: String, value: List<Long>) {
        model.setLongListAttribute(key = key, value = value)
    }

    @ThreadSafe
    override fun setDoubleListAttribute(key: String, value: List<Double>) {
        model.setDoubleListAttribute(key = key, value = value)
    }

    /**
     * A null attributes lambda is passed through unchanged, so the model decides whether the link
     * gets any attributes.
     */
    override fun addLink(spanContext: SpanContext, attributes: ((AttributesMutator) -> Unit)?) {
        model.addLink(spanContext, attributes)
    }

    /**
     * A null timestamp is forwarded as is, leaving the model to choose the event's time.
     */
    override fun addEvent(name: String, timestamp: Long?, attributes: ((AttributesMutator) -> Unit)?) {
        model.addEvent(name, timestamp, attributes)
    }

    override fun toSpanData(): SpanData {
        return model.toSpanData()
    }

    override val spanKind: SpanKind get() = model.spanKind

    override val startTimestamp: Long get() = model.startTimestamp

    override val events: List<SpanEventData> get() = model.events

    override val links: List<SpanLinkData> get() = model.links

    /**
     * Nullable, so callers must handle a span that has no end time recorded yet.
     */
    override val endTimestamp: Long? get() = model.endTimestamp

    override val resource: Resource get() = model.resource

    override val instrumentationScopeInfo: InstrumentationScopeInfo get() = model.instrumentationScopeInfo

    override val hasEnded: Boolean
        get() = model.hasEnded

    /**
     * Returns the model's map directly; whether it is a live view or a copy depends on SpanModel.
     */
    override val attributes: Map<String, Any> get() = model.attributes
}
