/*
 * Starts a suspend lambda with a receiver synchronously on the calling thread, with no dispatch.
 * The completion is wrapped for the debug probes. The completion context's thread-local elements
 * are set only while the first segment runs. The suppressions allow calls to internal
 * kotlinx.coroutines functions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

// Runs the block right away in the calling thread; the completion is resumed here unless the block suspended
internal fun <R, T> (suspend R.() -> T).startCoroutine(receiver: R, completion: Continuation<T>) {
    val probeCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // Passing null makes the context's thread elements apply themselves. The finally restores
        // the thread's state even if the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, probeCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw is delivered to the completion as a failure, and the return stops it
        // from being resumed twice.
        probeCompletion.resumeWith(Result.failure(e))
        return
    }
    // If the block suspended, the coroutine resumes the completion itself once it finishes.
    if (value !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        probeCompletion.resumeWith(Result.success(value as T))
    }
}
