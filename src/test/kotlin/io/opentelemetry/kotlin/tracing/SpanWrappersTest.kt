/*
 * Checks that ReadWriteSpanImpl and ReadableSpanImpl are two views of one SpanModel: writes
 * through the first are seen by the second, and ending the span freezes it. FakeClock supplies
 * every timestamp, so start, event and end times are set exactly by changing its time between
 * calls. toSpanData takes a snapshot that later writes do not change, and SpanLinkImpl keeps the
 * context and attributes it is given.
 */
package io.opentelemetry.kotlin.tracing

import io.opentelemetry.kotlin.Clock
import io.opentelemetry.kotlin.InstrumentationScopeInfo
import io.opentelemetry.kotlin.attributes.AttributesModel
import io.opentelemetry.kotlin.resource.MutableResource
import io.opentelemetry.kotlin.resource.Resource
import io.opentelemetry.kotlin.tracing.model.ReadWriteSpanImpl
import io.opentelemetry.kotlin.tracing.model.ReadableSpanImpl
import io.opentelemetry.kotlin.tracing.model.SpanModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SpanWrappersTest {

    /**
     * A minimal SpanContext whose only varying part is spanId; its trace state is empty and
     * returns itself from put and remove.
     */
    private class TestContext(override val spanId: String) : SpanContext {
        override val traceId = "0af7651916cd43dd8448eb211c80319c"
        override val traceIdBytes = ByteArray(16)
        override val spanIdBytes = ByteArray(8)
        override val traceFlags = object : TraceFlags {
            override val isSampled = true
            override val isRandom = false
        }
        override val isValid = true
        override val isRemote = false
        override val traceState = object : TraceState {
            override fun get(key: String): String? = null
            override fun asMap(): Map<String, String> = emptyMap()
            override fun put(key: String, value: String): TraceState = this
            override fun remove(key: String): TraceState = this
        }
    }

    /**
     * A resource with no attributes. merge and asNewResource return this same object, so
     * assertSame can follow it into the span data.
     */
    private object TestResource : Resource {
        override val attributes: Map<String, Any> = emptyMap()
        override val schemaUrl: String? = null
        override fun asNewResource(action: MutableResource.() -> Unit): Resource = this
        override fun merge(other: Resource): Resource = this
    }

    private object TestScope : InstrumentationScopeInfo {
        override val name = "test-scope"
        override val version: String? = null
        override val schemaUrl: String? = null
        override val attributes: Map<String, Any> = emptyMap()
    }

    /**
     * now() returns whatever time holds, so a test moves time by assignment.
     */
    private class FakeClock(var time: Long) : Clock {
        override fun now(): Long = time
    }

    @Test
    fun `writes through ReadWriteSpanImpl are read back through ReadableSpanImpl`() {
        // The clock reads 100 when the span starts, which the startTimestamp check confirms.
        val clock = FakeClock(100)
        val model = SpanModel(
            clock = clock,
            spanContext = TestContext("b7ad6b7169203331"),
            parent = TestContext("00f067aa0ba902b7"),
            name = "initial",
            resource = TestResource,
            instrumentationScopeInfo = TestScope,
        )
        val writer = ReadWriteSpanImpl(model)
        val reader = ReadableSpanImpl(model)
        val linked = TestContext("1111111111111111")

        writer.setName("renamed")
        writer.setStatus(StatusData.Error("boom"))
        writer.setStringAttribute("k", "v")
        writer.setLongListAttribute("ids", listOf(1L, 2L))
        // Moving the clock to 150 before addEvent gives the event timestamp 150; the later move to
        // 200 becomes the end timestamp.
        clock.time = 150
        // The event's and the link's attributes are set inside lambdas that receive the new event
        // or link.
        writer.addEvent("evt", null) { it.setBooleanAttribute("flag", true) }
        writer.addLink(linked) { it.setLongAttribute("n", 7) }
        clock.time = 200
        assertTrue(reader.isRecording())
        writer.end()
        // A rename after end has no effect: the name stays "renamed".
        writer.setName("ignored after end")

        assertEquals("renamed", reader.name)
        assertEquals("boom", reader.status.description)
        assertEquals("00f067aa0ba902b7", reader.parent.spanId)
        // No kind was given, so the span defaults to INTERNAL.
        assertEquals(SpanKind.INTERNAL, reader.spanKind)
        assertEquals(100L, reader.startTimestamp)
        assertEquals(200L, reader.endTimestamp)
        assertTrue(reader.hasEnded)
        assertFalse(reader.isRecording())
        // Attributes keep their types: the long list reads back as List<Long>, and
        // setLongAttribute with 7 reads back as 7L.
        assertEquals(mapOf("k" to "v", "ids" to listOf(1L, 2L)), reader.attributes)
        assertEquals("evt", reader.events.single().name)
        assertEquals(150L, reader.events.single().timestamp)
        assertEquals(mapOf("flag" to true), reader.events.single().attributes)
        assertSame(linked, reader.links.single().spanContext)
        assertEquals(mapOf("n" to 7L), reader.links.single().attributes)

        // The snapshot carries name, times, attributes, events and links, and passes resource and
        // scope through as the same objects.
        val data = reader.toSpanData()
        assertEquals("renamed", data.name)
        assertEquals(200L, data.endTimestamp)
        assertEquals(reader.attributes, data.attributes)
        assertEquals("evt", data.events.single().name)
        assertEquals(mapOf("n" to 7L), data.links.single().attributes)
        assertSame(TestResource, data.resource)
        assertSame(TestScope, data.instrumentationScopeInfo)
    }

    @Test
    fun `snapshot does not follow later changes`() {
        val model = SpanModel(FakeClock(1), TestContext("a"), TestContext("b"), "s", resource = TestResource, instrumentationScopeInfo = TestScope)
        val data = ReadableSpanImpl(model).toSpanData()
        // A new writer over the same model renames it after the snapshot, yet data keeps "s"; the
        // span was never ended, so its end timestamp is null.
        ReadWriteSpanImpl(model).setName("later")
        assertEquals("s", data.name)
        assertNull(data.endTimestamp)
    }

    @Test
    fun `SpanLinkImpl keeps its span context and attributes`() {
        val context = TestContext("2222222222222222")
        // Link attributes accept mixed value types, and the double 1.5 reads back unchanged.
        val link = SpanLinkImpl(context, AttributesModel())
        link.setStringAttribute("a", "b")
        link.setDoubleAttribute("d", 1.5)
        assertSame(context, link.spanContext)
        assertEquals(mapOf("a" to "b", "d" to 1.5), link.attributes)
    }
}
