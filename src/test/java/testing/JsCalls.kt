package testing

import io.dcloud.uts.UTSCallback

/** The JS functions a test hands in: each call is written down as name(arg,arg). */
class JsCalls(private val describe: (Any?) -> String = { it.toString() }) : ArrayList<String>() {
    fun fn(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = add(name + args.joinToString(",", "(", ")", transform = describe))
    }
}
