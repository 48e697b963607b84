/*
 * Tests startCoroutine on a suspending block with a receiver. The block runs at once in the
 * calling thread, and its value or exception is handed to the completion continuation as a Result.
 * A block that suspends leaves the completion untouched until the captured continuation is
 * resumed. A thread-local context element from the completion's context is set while the block
 * runs and cleared afterwards, whether the block returns or throws.
 */
package coroutines

import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class CoroutineStarterTest {

    private var result: Result<Int>? = null
    private var resumedIn: Thread? = null

    /**
     * Records what the completion received and on which thread, so each test can check both after
     * startCoroutine returns.
     */
    private fun completion(context: CoroutineContext = EmptyCoroutineContext) = Continuation<Int>(context) {
        result = it
        resumedIn = Thread.currentThread()
    }

    @Test
    fun blockThatReturnsResumesTheCompletionAtOnceInTheCallingThread() {
        val block: suspend String.() -> Int = { length }
        block.startCoroutine("four", completion())
        assertEquals(Result.success(4), result)
        assertSame(Thread.currentThread(), resumedIn)
    }

    @Test
    fun blockThatThrowsResumesTheCompletionWithTheFailure() {
        val failure = IllegalStateException("boom")
        val block: suspend Unit.() -> Int = { throw failure }
        block.startCoroutine(Unit, completion())
        assertSame(failure, result!!.exceptionOrNull())
    }

    @Test
    fun blockThatSuspendsResumesTheCompletionOnlyWhenResumed() {
        var suspended: Continuation<Int>? = null
        val block: suspend Unit.() -> Int = { suspendCoroutine { suspended = it } + 1 }
        block.startCoroutine(Unit, completion())
        assertNull(result)
        // Resuming with 41 lets the block finish by adding 1, so the completion gets 42.
        suspended!!.resume(41)
        assertEquals(Result.success(42), result)
    }

    @Test
    fun threadContextElementIsInForceWhileTheBlockRunsAndRestoredAfter() {
        val local = ThreadLocal<String>()
        val context = local.asContextElement("inside")
        var seen: String? = null

        val returns: suspend Unit.() -> Int = { seen = local.get(); 0 }
        returns.startCoroutine(Unit, completion(context))
        assertEquals("inside", seen)
        assertNull(local.get())

        seen = null
        val throws: suspend Unit.() -> Int = { seen = local.get(); error("boom") }
        throws.startCoroutine(Unit, completion(context))
        assertEquals("inside", seen)
        assertNull(local.get())
    }
}
