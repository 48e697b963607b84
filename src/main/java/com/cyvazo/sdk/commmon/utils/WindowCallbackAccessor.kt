/*
 * Gives read and write access to the Window.Callback behind a root view in two ways. The direct
 * accessor reads the view's mWindow field once at construction and then uses the Window's public
 * callback property. The reflective accessor reads the view's this$0 field, which holds an inner
 * class's outer instance, and reads or writes that object's mCallback field instead.
 */
package com.cyvazo.sdk.commmon.utils

import android.view.View
import android.view.Window
import com.cyvazo.sdk.common.utils.extensions.get
import com.cyvazo.sdk.common.utils.extensions.set

internal interface WindowCallbackAccessor {
    fun getCallback(): Window.Callback?
    fun setCallback(callback: Window.Callback?)

    class DirectWindowCallbackAccessor(rootView: View) : WindowCallbackAccessor {

        // The !! makes construction throw when the field read yields null, so later calls can
        // assume a Window.
        private val window: Window = rootView.get<Window>("mWindow")!!

        override fun getCallback(): Window.Callback? = window.callback

        override fun setCallback(callback: Window.Callback?) {
            window.callback = callback
        }
    }

    class ReflectiveWindowCallbackAccessor(rootView: View) : WindowCallbackAccessor {

        private val target: Any = rootView.get<Any>("this\$0")!!

        /**
         * If the target has no mCallback field, the read gives null and the matching write does
         * nothing.
         */
        override fun getCallback(): Window.Callback? = try {
            target.get("mCallback")
        } catch (e: NoSuchFieldException) {
            null
        }

        override fun setCallback(callback: Window.Callback?) {
            try {
                target.set("mCallback", callback)
            } catch (e: NoSuchFieldException) {
                // do nothing
            }
        }
    }
}
