/*
 * Holds one span's mutable state behind a single lock. Name, status, attributes, events and links
 * change only while no end time is set, and end fixes that time once. Links and events fill their
 * own attribute store outside the lock and are appended under it only if the span is still open.
 * toSpanData builds a snapshot of the state while holding the lock.
 */
package io.opentelemetry.kotlin.tracing.model

import io.opentelemetry.kotlin.Clock
import io.opentelemetry.kotlin.InstrumentationScopeInfo
import io.opentelemetry.kotlin.attributes.AttributesModel
import io.opentelemetry.kotlin.attributes.AttributesMutator
import io.opentelemetry.kotlin.resource.Resource
import io.opentelemetry.kotlin.tracing.SpanContext
import io.opentelemetry.kotlin.tracing.SpanKind
import io.opentelemetry.kotlin.tracing.SpanLinkImpl
import io.opentelemetry.kotlin.tracing.StatusData
import io.opentelemetry.kotlin.tracing.data.SpanData
import io.opentelemetry.kotlin.tracing.data.SpanEventData
import io.opentelemetry.kotlin.tracing.data.SpanLinkData

/**
 * Mutable state of one span, shared by the span wrappers. Times come from [clock]; once the span
 * has ended, further changes are ignored.
 */
internal class SpanModel(
    private val clock: Clock,
    @Volatile var spanContext: SpanContext,
    val parent: SpanContext,
    name: String,
    val spanKind: SpanKind = SpanKind.INTERNAL,
    val resource: Resource,
    val instrumentationScopeInfo: InstrumentationScopeInfo,
    val startTimestamp: Long = clock.now(),
) {
    /**
     * Guards name, status, the end time, both lists and attribute changes; attrs also locks its
     * own map inside this lock.
     */
    private val lock = Any()
    private val attrs = AttributesModel()
    private val eventList = mutableListOf<SpanEventData>()
    private val linkList = mutableListOf<SpanLinkData>()

    /**
     * The setter silently drops changes after the span has ended. Its read of endTimestamp takes
     * the same lock again, which JVM monitors allow.
     */
    var name: String = name
        get() = synchronized(lock) { field }
        set(value) = synchronized(lock) { if (endTimestamp == null) field = value }

    var status: StatusData = StatusData.Unset
        get() = synchronized(lock) { field }
        set(value) = synchronized(lock) { if (endTimestamp == null) field = value }

    /**
     * Null while the span is open; the setter is private, so only end assigns it.
     */
    var endTimestamp: Long? = null
        get() = synchronized(lock) { field }
        private set

    val hasEnded: Boolean
        get() = endTimestamp != null

    /**
     * Read from the attribute store under that store's own lock, not this one, and returned as a
     * copy.
     */
    val attributes: Map<String, Any>
        get() = attrs.attributes

    /** Snapshot copy of the events added so far. */
    val events: List<SpanEventData>
        get() = synchronized(lock) { eventList.toList() }

    /** Snapshot copy of the links added so far. */
    val links: List<SpanLinkData>
        get() = synchronized(lock) { linkList.toList() }

    fun isRecording(): Boolean = !hasEnded

    fun end() = end(clock.now())

    /** Only the first call sets the end time. */
    fun end(timestamp: Long) {
        synchronized(lock) { if (endTimestamp == null) endTimestamp = timestamp }
    }

    /**
     * Inline so each setter's lambda runs in place under the lock; a write after end is ignored
     * without an error.
     */
    private inline fun mutateAttrs(action: AttributesModel.() -> Unit) {
        synchronized(lock) { if (endTimestamp == null) attrs.action() }
    }

    fun setBooleanAttribute(key: String, value: Boolean) = mutateAttrs { setBooleanAttribute(key, value) }

    fun setStringAttribute(key: String, value: String) = mutateAttrs { setStringAttribute(key, value) }

    fun setLongAttribute(key: String, value: Long) = mutateAttrs { setLongAttribute(key, value) }

    fun setDoubleAttribute(key: String, value: Double) = mutateAttrs { setDoubleAttribute(key, value) }

    fun setBooleanListAttribute(key: String, value: List<Boolean>) = mutateAttrs { setBooleanListAttribute(key, value) }

    fun setStringListAttribute(key: String, value: List<String>) = mutateAttrs { setStringListAttribute(key, value) }

    fun setLongListAttribute(key: String, value: List<Long>) = mutateAttrs { setLongListAttribute(key, value) }

    fun setDoubleListAttribute(key: String, value: List<Double>) = mutateAttrs { setDoubleListAttribute(key, value) }

    /** Applies [attributes], if any, to a fresh [AttributesModel] held by the new link. */
    fun addLink(spanContext: SpanContext, attributes: ((AttributesMutator) -> Unit)?) {
        // The caller's attribute callback runs before the lock is taken, so it never holds up
        // other calls on the span. If the span has ended by the time the lock is held, the link
        // and its attributes are discarded.
        val model = AttributesModel()
        attributes?.invoke(model)
        synchronized(lock) {
            if (endTimestamp == null) linkList.add(SpanLinkImpl(spanContext, model))
        }
    }

    /** A null [timestamp] means now, as told by the clock. */
    fun addEvent(name: String, timestamp: Long?, attributes: ((AttributesMutator) -> Unit)?) {
        val model = AttributesModel()
        attributes?.invoke(model)
        // With a null timestamp the time is read here, before the lock, so addEvent("retry", null,
        // null) is stamped even if it then waits for the lock or is dropped.
        val event = SpanEventImpl(name, timestamp ?: clock.now(), model)
        synchronized(lock) {
            if (endTimestamp == null) eventList.add(event)
        }
    }

    /** An immutable copy of the current state. */
    fun toSpanData(): SpanData = synchronized(lock) {
        // Holding the lock keeps endTimestamp and hasEnded consistent with each other. name and
        // status re-enter the lock through their getters, and attributes is a fresh copy from the
        // store.
        SpanDataSnapshot(
            name = name,
            status = status,
            parent = parent,
            spanContext = spanContext,
            spanKind = spanKind,
            startTimestamp = startTimestamp,
            events = eventList.map { EventSnapshot(it.name, it.timestamp, it.attributes) },
            links = linkList.map { LinkSnapshot(it.spanContext, it.attributes) },
            endTimestamp = endTimestamp,
            resource = resource,
            instrumentationScopeInfo = instrumentationScopeInfo,
            hasEnded = hasEnded,
            attributes = attributes,
        )
    }
}

/**
 * Event kept in the live list; each read of attributes returns a new copy from its store.
 */
private class SpanEventImpl(
    override val name: String,
    override val timestamp: Long,
    private val attrs: AttributesModel,
) : SpanEventData {
    override val attributes: Map<String, Any>
        get() = attrs.attributes
}

/**
 * Fixed event and link values, used only by toSpanData.
 */
private data class EventSnapshot(
    override val name: String,
    override val timestamp: Long,
    override val attributes: Map<String, Any>,
) : SpanEventData

private data class LinkSnapshot(
    override val spanContext: SpanContext,
    override val attributes: Map<String, Any>,
) : SpanLinkData

/**
 * Plain data holder returned by toSpanData, holding the values that were current while the lock
 * was held.
 */
private data class SpanDataSnapshot(
    override val name: String,
    override val status: StatusData,
    override val parent: SpanContext,
    override val spanContext: SpanContext,
    override val spanKind: SpanKind,
    override val startTimestamp: Long,
    override val events: List<SpanEventData>,
    override val links: List<SpanLinkData>,
    override val endTimestamp: Long?,
    override val resource: Resource,
    override val instrumentationScopeInfo: InstrumentationScopeInfo,
    override val hasEnded: Boolean,
    override val attributes: Map<String, Any>,
) : SpanData
