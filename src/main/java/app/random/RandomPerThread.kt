/*
 * Supplies RandomBase with its Random by asking implStorage anew on every read of impl.
 */
package app.random

import java.util.Random

class RandomPerThread : RandomBase() {
    private val implStorage = ImplStorage()

    override val impl: Random
        get() = implStorage.get()
}
