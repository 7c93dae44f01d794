/*
 * Records when a response arrived; create stamps it with the current time of the given Clock.
 */
package ai.solromex.prompt.message

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * When a response was received.
 */
public data class ResponseMetaInfo(val timestamp: Instant) {
    public companion object {
        public fun create(clock: Clock): ResponseMetaInfo = ResponseMetaInfo(clock.now())
    }
}
