/*
 * Wraps class and method lookups and method calls so that some expected reflection failures return
 * null instead of throwing. A null result can mean a missing class or method, a failed call, or a
 * method that returned null.
 */
package reflection

import android.content.Context

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

internal object ReflectionUtils {

    @JvmStatic
    fun findClass(className: String): Class<*>? = try {
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        null
    }

    @JvmStatic
    fun findClassWithContext(context: Context, className: String): Class<*>? = try {
        // Uses the context's class loader, which may see classes that Class.forName from this
        // class's loader cannot.
        context.classLoader.loadClass(className)
    } catch (e: ClassNotFoundException) {
        null
    }

    @JvmStatic
    fun findDeclaredMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? = try {
        // getDeclaredMethod finds methods of any visibility but only those declared on this class
        // itself.
        clazz.getDeclaredMethod(methodName, *args)
    } catch (e: NoSuchMethodException) {
        null
    }

    @JvmStatic
    fun findMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? = try {
        // getMethod finds only public methods, including inherited ones.
        clazz.getMethod(methodName, *args)
    } catch (e: NoSuchMethodException) {
        null
    }

    @JvmStatic
    fun invokeMethod(clazz: Class<*>, method: Method, receiver: Any?, vararg args: Any): Any? = try {
        // A receiver that is not an instance of clazz throws ClassCastException, which is not
        // caught here. A null receiver is passed on as is, which suits static methods.
        method.invoke(receiver?.let { clazz.cast(receiver) }, *args)
    } catch (e: IllegalAccessException) {
        null
    } catch (e: InvocationTargetException) {
        null
    }
}
