/*
 * Avoids a dispatch when the caller already runs on the wanted dispatcher. In that case, or when
 * context has no dispatcher, block runs in coroutineScope and the rest of context is not applied.
 * Otherwise withContext switches to the whole context.
 */
package ai.solromex.utils.concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Runs [block] on [context], switching only when the caller is not already on its dispatcher.
 */
public suspend fun <T> withContextReentrant(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
    val target = context[ContinuationInterceptor]
    return if (target == null || coroutineContext[ContinuationInterceptor] == target) coroutineScope(block)
    else withContext(context, block)
}

/**
 * Receiver form; the JVM name avoids a clash with the top-level function's identical JVM
 * signature.
 */
@JvmName("withContextReentrantOn")
public suspend fun <T> CoroutineContext.withContextReentrant(block: suspend CoroutineScope.() -> T): T =
    withContextReentrant(this, block)
