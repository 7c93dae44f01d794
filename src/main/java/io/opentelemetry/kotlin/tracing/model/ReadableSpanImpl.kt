/*
 * Wraps a SpanModel and implements ReadWriteSpan, including its setters, end calls and add
 * methods, by delegating each member directly to that model. The model is its only field, so every
 * instance built over the same model shares name, status, attributes, events, links and end state.
 * Property getters run on each access and return the model's present values, and toSpanData asks
 * the model to build the exported form.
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
 * Implementation of a [ReadWriteSpan] that delegates all functionality to the [SpanModel].
 */
internal class ReadableSpanImpl(private val model: SpanModel) : ReadWriteSpan {

    /**
     * Setting the context replaces it on the model itself, so every wrapper of that model and
     * later toSpanData calls see the new value.
     */
    override var spanContext: SpanContext
        get() = model.spanContext
        set(value) {
            model.spanContext = value
        }

    /**
     * Answered by the model at call time, with nothing cached in this class.
     */
    @ThreadSafe
    override fun isRecording(): Boolean {
        return model.isRecording()
    }

    override val name: String get() {
        return model.name
    }

    /**
     * Renaming writes straight to the model's name property; this class performs no check on the
     * new name or on whether the span has ended, so any such rule rests with SpanModel.
     */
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
     * Forwards the caller's explicit end time, whereas the no-argument end leaves the choice of
     * time to the model.
     */
    @ThreadSafe
    override fun end(timestamp: Long) {
        model.end(timestamp)
    }

    override val parent: SpanContext get() {
        return model.parent
    }

    /**
     * Each typed attribute setter passes key and value by name to the matching model method, so
     * type handling and any key limits live in SpanModel.
     */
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

    override fun addLink(spanContext: SpanContext, attributes: ((AttributesMutator) -> Unit)?) {
        model.addLink(spanContext, attributes)
    }

    /**
     * Both timestamp and attributes may be null and are handed over unchanged for the model to
     * resolve.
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

    override val endTimestamp: Long? get() = model.endTimestamp

    override val resource: Resource get() = model.resource

    override val instrumentationScopeInfo: InstrumentationScopeInfo get() = model.instrumentationScopeInfo

    /**
     * Read from the model on every access, so it reflects an end call made through any wrapper
     * sharing that model.
     */
    override val hasEnded: Boolean
        get() = model.hasEnded

    /**
     * Hands back the model's attribute map as is; this class neither copies nor filters it.
     */
    override val attributes: Map<String, Any> get() {
        return model.attributes
    }
}
