package app.tasks

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/** Reflection over the billing client, found by name, and checkState. */
object CommonUtils {
    /** Calls [method] on [receiver] as a [clazz]: a reflection failure gives null, a throw of the method itself passes on. */
    fun invokeMethod(clazz: Class<*>, method: Method, receiver: Any?, vararg args: Any?): Any? = try {
        method.invoke(receiver?.let(clazz::cast), *args)
    } catch (e: InvocationTargetException) {
        throw e.targetException
    } catch (e: Exception) {
        null
    }

    fun checkState(state: Boolean, message: String) = check(state) { message }

    fun billingClass(name: String): Class<*> = Class.forName("com.android.billingclient.api.$name")

    /** Builds the client's [name] object: newBuilder(), each setter with its value, build(); null on a reflection failure. */
    fun build(name: String, vararg sets: Pair<String, Any?>): Any? {
        val cls = billingClass(name)
        var builder = invokeMethod(cls, cls.getMethod("newBuilder"), null)
        for ((setter, value) in sets) builder = call(builder, setter, value)
        return call(builder, "build")
    }

    private fun call(o: Any?, name: String, vararg args: Any?) =
        o?.let { invokeMethod(it.javaClass, it.javaClass.methods.first { m -> m.name == name }, it, *args) }
}
