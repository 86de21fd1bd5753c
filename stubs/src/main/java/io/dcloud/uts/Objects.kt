// Stand-in for the hybrid-app runtime's UTS object model (the host that loads these plug-ins):
// the base classes of option and result objects, and the JS function the host hands in.
package io.dcloud.uts

/** Base of the typed option and result objects. */
open class UTSObject

/** Base of the option objects that arrive from JS as JSON. */
open class UTSJSONObject : UTSObject()

/** Marks a field that JSON must not leave null. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonNotNull

/**
 * A JS function handed in by the host. fnJS caches the Kotlin wrapper made for it, so that an
 * on/off pair passes the same function object.
 */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}
