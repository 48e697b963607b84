/*
 * Checks the walk that collects a window's callback chain. Starting at a callback,
 * collectCallbacks appends it to the list it was given and follows the next callback kept in a
 * field of exactly type Window.Callback. It stops where no such field exists or where an
 * AlertDialog is reached. The list passed in is returned, so entries already in it stay ahead of
 * the chain. The test activity and dialog types build chains of known shape and record the calls
 * that reach them.
 */
package com.cyvazo.sdk.commmon.utils

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.MotionEvent
import android.view.Window
import com.cyvazo.sdk.commmon.utils.WindowCallbackAccessor.DirectWindowCallbackAccessor
import com.cyvazo.sdk.common.utils.window.WindowCallbackWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Counts touches and records pointer capture, so the tests can see that calls forwarded through
 * wrappers arrive at the activity.
 */
class TouchCountingActivity : Activity() {
    var touches = 0

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touches++
        return super.dispatchTouchEvent(event)
    }

    var pointerCaptured = false

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        pointerCaptured = hasCapture
    }
}

// A wrapper the walk does not know, keeping the next callback in a Window.Callback field.
open class UnknownWrapper(next: Window.Callback) : Window.Callback by next

class UnknownWrapperSubclass(next: Window.Callback) : UnknownWrapper(next)

/**
 * It holds a Window.Callback field, yet the walk still ends at this dialog because it is an
 * AlertDialog.
 */
class ChainedAlertDialog(context: Context, val next: Window.Callback) : AlertDialog(context)

/**
 * The field's type is a Window.Callback subtype rather than Window.Callback itself, so it is not
 * taken as the next link.
 */
internal class SubtypeFieldDialog(context: Context, val next: WindowCallbackWrapper) : Dialog(context)

@RunWith(RobolectricTestRunner::class)
class WindowCallbackUtilsTest {

    private val activity = Robolectric.buildActivity(TouchCountingActivity::class.java).setup().get()

    @Test
    fun collectCallbacksWalksTheWindowChainOutermostFirst() {
        val accessor = DirectWindowCallbackAccessor(activity.window.decorView)
        val unknown = UnknownWrapper(activity)
        val wrapper = WindowCallbackWrapper(unknown)
        accessor.setCallback(wrapper)

        val given = arrayListOf<Window.Callback>(activity)
        val result = accessor.getCallback()!!.collectCallbacks(given)
        assertSame(given, result)
        // The first activity is the entry passed in; the walk then adds wrapper, unknown and the
        // activity they end in.
        assertEquals(listOf(activity, wrapper, unknown, activity), result)

        activity.window.callback.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        assertEquals(1, activity.touches)
    }

    @Test
    fun wrapperForwardsTheInterfaceDefaultMethodsToo() {
        WindowCallbackWrapper(activity).onPointerCaptureChanged(true)
        assertEquals(true, activity.pointerCaptured)
    }

    @Test
    fun collectCallbacksStopsAtAlertDialogAndAtTypesWithoutCallbackField() {
        val alertDialog = ChainedAlertDialog(activity, activity)
        assertEquals(listOf(alertDialog), alertDialog.window!!.callback.collectCallbacks(ArrayList()))

        val dialog = SubtypeFieldDialog(activity, WindowCallbackWrapper(activity))
        val wrapper = WindowCallbackWrapper(dialog)
        assertEquals(listOf(wrapper, dialog), wrapper.collectCallbacks(ArrayList()))
    }

    @Test
    fun findCallbackFieldLooksUpSuperclassesForTheExactType() {
        assertEquals(UnknownWrapper::class.java, UnknownWrapperSubclass(activity).findCallbackField()!!.declaringClass)
        assertNull(SubtypeFieldDialog(activity, WindowCallbackWrapper(activity)).findCallbackField())
    }
}
