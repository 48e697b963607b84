/*
 * Runs the three utilities once and prints their results. A wrapper is put in front of an
 * activity's window callback and the chain is walked. An int, a string and a null long are written
 * to a parcel and read back. A block with a string receiver is started with a completion that
 * prints its Result.
 */
package example

import android.app.Activity
import android.view.Window
import com.cyvazo.sdk.commmon.utils.WindowCallbackAccessor.DirectWindowCallbackAccessor
import com.cyvazo.sdk.commmon.utils.collectCallbacks
import com.cyvazo.sdk.common.utils.parcel.Parcel
import com.cyvazo.sdk.common.utils.window.WindowCallbackWrapper
import coroutines.startCoroutine
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

// Run with `mvn -q test -Dtest=Example`; Robolectric is the Android host.
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val accessor = DirectWindowCallbackAccessor(activity.window.decorView)
        // The current callback is read first and passed to the wrapper, so the window's callback
        // becomes the wrapper and the chain runs wrapper, then activity.
        accessor.setCallback(WindowCallbackWrapper(accessor.getCallback()!!))
        val chain = accessor.getCallback()!!.collectCallbacks(ArrayList<Window.Callback>())
        println("callback chain: " + chain.map { it.javaClass.simpleName })

        val parcel = Parcel(4).writeInt(7).writeNullableString("hi").writeNullableLong(null)
        val bytes = parcel.toByteArray()
        println("parcel bytes: " + bytes.joinToString(" ") { "%02x".format(it) })
        val read = Parcel(bytes)
        println("read back: ${read.readInt()}, ${read.readNullableString()}, ${read.readNullableLong()}")

        val block: suspend String.() -> Int = { length }
        block.startCoroutine("hello", Continuation(EmptyCoroutineContext) { println("completion got: $it") })
    }
}
