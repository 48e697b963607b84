/*
 * Reads and writes an object's fields by name through reflection, so private and inherited fields
 * can be reached. Each access first makes the field accessible. A name found on no class in the
 * chain throws NoSuchFieldException.
 */
package com.cyvazo.sdk.common.utils.extensions

import java.lang.reflect.Field

// Looks the name up on the receiver's class, then on its superclasses.
private fun Any.findField(name: String): Field {
    var clazz: Class<*>? = javaClass
    while (clazz != null) {
        try {
            return clazz.getDeclaredField(name)
        } catch (e: NoSuchFieldException) {
            clazz = clazz.superclass
        }
    }
    throw NoSuchFieldException(name)
}

@Suppress("UNCHECKED_CAST")
internal fun <T> Any.get(field: Field): T? {
    field.isAccessible = true
    // Unchecked cast: a wrong T shows up only where the caller uses the value.
    return field.get(this) as T?
}

internal fun <T> Any.get(name: String): T? = get(findField(name))

internal fun Any.set(name: String, value: Any?) {
    val field = findField(name)
    field.isAccessible = true
    field.set(this, value)
}

internal operator fun <T> MutableList<T>.plusAssign(element: T) {
    add(element)
}
