/*
 * Returns a new StringBuilder whose starting text is the initial argument.
 */
package app.logging

object StringBuilders {
    @JvmStatic
    fun create(value: String, label: String?, initial: String): StringBuilder {
        return StringBuilder(initial)
    }
}
