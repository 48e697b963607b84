package com.cyvazo.sdk.common.utils.window

import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.Window

/**
 * Forwards every Window.Callback call to [callback]; SDK code subclasses it to see a window's
 * events while the app still gets them.
 */
internal open class WindowCallbackWrapper(val callback: Window.Callback) : Window.Callback by callback {

    // `by` does not forward the interface's default methods, so these two are forwarded here.
    override fun onProvideKeyboardShortcuts(data: MutableList<KeyboardShortcutGroup>?, menu: Menu?, deviceId: Int) {
        // Without these overrides the calls would run the interface's default instead of
        // [callback]'s; wrapperForwardsTheInterfaceDefaultMethodsToo covers the second one.
        callback.onProvideKeyboardShortcuts(data, menu, deviceId)
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {
        callback.onPointerCaptureChanged(hasCapture)
    }
}
