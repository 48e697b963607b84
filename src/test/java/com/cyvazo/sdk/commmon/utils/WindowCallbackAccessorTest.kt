/*
 * Tests the two ways of reaching a window's callback from a view. The direct accessor starts from
 * an activity's decor view and reads and replaces the Window's own callback. The reflective
 * accessor starts from a view declared as an inner class and works on the mCallback field of the
 * view's enclosing owner. Both constructors throw NoSuchFieldException for a plain View. The
 * reflective one copes with an owner that lacks the field by reading null and ignoring writes.
 */
package com.cyvazo.sdk.commmon.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.Window
import com.cyvazo.sdk.commmon.utils.WindowCallbackAccessor.DirectWindowCallbackAccessor
import com.cyvazo.sdk.commmon.utils.WindowCallbackAccessor.ReflectiveWindowCallbackAccessor
import com.cyvazo.sdk.common.utils.window.WindowCallbackWrapper
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Declaring mCallback in a superclass shows the field is found on the owner's parent class too.
 */
open class CallbackHolder {
    var mCallback: Window.Callback? = null
}

class WindowOwner : CallbackHolder() {
    /**
     * As an inner class, each RootView keeps a reference to the WindowOwner that created it, and
     * that owner is where the reflective accessor finds mCallback.
     */
    inner class RootView(context: Context) : View(context)
}

class OwnerWithoutCallback {
    inner class RootView(context: Context) : View(context)
}

@RunWith(RobolectricTestRunner::class)
class WindowCallbackAccessorTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun directAccessorReadsAndReplacesTheWindowCallback() {
        val accessor = DirectWindowCallbackAccessor(activity.window.decorView)
        assertSame(activity, accessor.getCallback())

        val wrapper = WindowCallbackWrapper(activity)
        accessor.setCallback(wrapper)
        assertSame(wrapper, activity.window.callback)
        assertSame(wrapper, accessor.getCallback())
    }

    @Test
    fun directAccessorNeedsAViewWithAWindow() {
        assertThrows(NoSuchFieldException::class.java) { DirectWindowCallbackAccessor(View(activity)) }
    }

    @Test
    fun reflectiveAccessorReadsAndReplacesTheOuterCallbackField() {
        val owner = WindowOwner().apply { mCallback = activity }
        val accessor = ReflectiveWindowCallbackAccessor(owner.RootView(activity))
        assertSame(activity, accessor.getCallback())

        val wrapper = WindowCallbackWrapper(activity)
        accessor.setCallback(wrapper)
        assertSame(wrapper, owner.mCallback)
    }

    @Test
    fun reflectiveAccessorWithoutCallbackFieldReadsNullAndDropsWrites() {
        val accessor = ReflectiveWindowCallbackAccessor(OwnerWithoutCallback().RootView(activity))
        assertNull(accessor.getCallback())
        // The write is dropped without an exception, so the read after it is still null.
        accessor.setCallback(activity)
        assertNull(accessor.getCallback())

        assertThrows(NoSuchFieldException::class.java) { ReflectiveWindowCallbackAccessor(View(activity)) }
    }
}
