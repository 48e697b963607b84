/*
 * Tests the reflection helpers that give null instead of failing. Class lookup works by name, with
 * or without a Context. findMethod sees public methods, inherited ones included, but not private
 * ones. findDeclaredMethod sees only methods declared on the class itself, private ones included.
 * invokeMethod gives the call's result, or null when the invoked method throws.
 */
package reflection

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

open class Greeter {
    fun greet(name: String) = "hi $name"
    fun fail(): String = error("boom")
    private fun secret() = "s"
}

class PoliteGreeter : Greeter()

@RunWith(RobolectricTestRunner::class)
class ReflectionUtilsTest {

    @Test
    fun findClassesByNameOrGiveNull() {
        assertEquals(Greeter::class.java, ReflectionUtils.findClass("reflection.Greeter"))
        assertNull(ReflectionUtils.findClass("reflection.Missing"))

        val context = RuntimeEnvironment.getApplication()
        assertEquals(Greeter::class.java, ReflectionUtils.findClassWithContext(context, "reflection.Greeter"))
        assertNull(ReflectionUtils.findClassWithContext(context, "reflection.Missing"))
    }

    @Test
    fun findMethodsOrGiveNull() {
        assertNotNull(ReflectionUtils.findMethod(PoliteGreeter::class.java, "greet", String::class.java))
        assertNull(ReflectionUtils.findMethod(Greeter::class.java, "secret"))
        assertNotNull(ReflectionUtils.findDeclaredMethod(Greeter::class.java, "secret"))
        // greet is inherited rather than declared on PoliteGreeter, so the declared-only lookup
        // finds nothing.
        assertNull(ReflectionUtils.findDeclaredMethod(PoliteGreeter::class.java, "greet", String::class.java))
    }

    @Test
    fun invokeMethodGivesTheResultOrNullWhenTheMethodThrows() {
        val greet = Greeter::class.java.getMethod("greet", String::class.java)
        assertEquals("hi bo", ReflectionUtils.invokeMethod(Greeter::class.java, greet, PoliteGreeter(), "bo"))

        val parseInt = Integer::class.java.getMethod("parseInt", String::class.java)
        // A static method is invoked with null as the target.
        assertEquals(12, ReflectionUtils.invokeMethod(Integer::class.java, parseInt, null, "12"))

        val fail = Greeter::class.java.getMethod("fail")
        assertNull(ReflectionUtils.invokeMethod(Greeter::class.java, fail, Greeter()))
    }
}
