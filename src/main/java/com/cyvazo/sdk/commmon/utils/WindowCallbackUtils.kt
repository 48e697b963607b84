/*
 * Walks a chain of Window.Callback objects that wrap one another and returns them in order,
 * outermost first. A plain wrapper is followed through its callback property. Any other callback
 * is followed through the first field found whose declared type is exactly Window.Callback. The
 * walk stops at an Activity or AlertDialog, at a callback with no such field, or at a null link.
 */
package com.cyvazo.sdk.commmon.utils

import android.app.Activity
import android.app.AlertDialog
import android.view.Window
import com.cyvazo.sdk.common.utils.extensions.get
import com.cyvazo.sdk.common.utils.extensions.plusAssign
import com.cyvazo.sdk.common.utils.window.WindowCallbackWrapper
import java.lang.reflect.Field

internal fun Window.Callback.findCallbackField(): Field? {
    // Search the fields of the type hierarchy up to Object until a Window.Callback field is found
    var windowCallbackClass: Class<*>? = javaClass
    while (windowCallbackClass != null && windowCallbackClass != Any::class.java) {
        for (field in windowCallbackClass.declaredFields) {
            // An exact type match is required, so a field declared as a subtype or implementation
            // of Window.Callback is skipped.
            if (field.type == Window.Callback::class.java) {
                return field
            }
        }
        windowCallbackClass = windowCallbackClass.superclass
    }
    return null
}

internal fun Window.Callback.collectCallbacks(result: ArrayList<Window.Callback>): List<Window.Callback> {
    var currentCallback: Window.Callback? = this
    while (currentCallback != null) {
        // The callback is added before the stop checks, so the Activity or AlertDialog that ends
        // the chain is still in the result.
        result += currentCallback
        when {
            // the chain ends at an activity or alert dialog
            currentCallback is Activity -> break
            currentCallback is AlertDialog -> break
            currentCallback is WindowCallbackWrapper -> currentCallback = currentCallback.callback
            else -> {
                val field = currentCallback.findCallbackField() ?: break
                // A null field value ends the loop. For example, wrapper, then a custom callback
                // whose field points at an Activity, yields three entries.
                currentCallback = currentCallback.get<Window.Callback>(field)
            }
        }
    }
    return result
}
