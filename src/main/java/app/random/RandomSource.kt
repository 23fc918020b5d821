/*
 * Abstract random source that maps raw draws onto half-open ranges [from, until). The companion
 * object is itself a RandomSource and forwards each call to one instance taken from
 * PlatformRandoms.current. Both range methods choose a path by range size: nextBits for powers of
 * two, modulo with rejection for other positive ranges, and repeated full draws when until - from
 * overflows.
 */
package app.random

import app.platform.PlatformRandoms
import java.io.Serializable

abstract class RandomSource {
    companion object SerializedRandom : RandomSource(), Serializable {
        private val instance: RandomSource = PlatformRandoms.current.defaultRandom()

        override fun nextBits(bitCount: Int): Int {
            return RandomSource.instance.nextBits(bitCount)
        }

        override fun nextInt(): Int {
            return RandomSource.instance.nextInt()
        }

        override fun nextInt(from: Int, until: Int): Int {
            return RandomSource.instance.nextInt(from, until)
        }

        override fun nextInt(until: Int): Int {
            return RandomSource.instance.nextInt(until)
        }

        override fun nextLong(): Long {
            return RandomSource.instance.nextLong()
        }

        override fun nextLong(from: Long, until: Long): Long {
            return RandomSource.instance.nextLong(from, until)
        }
    }

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    abstract fun nextInt(until: Int): Int

    open fun nextInt(from: Int, until: Int): Int {
        checkRange(from, until)
        val range = until - from
        // This branch handles an overflowed until - from, for example from -2000000000 and until
        // 2000000000; whole nextInt values are drawn until one falls inside the range.
        if (range <= 0 && range != Int.MIN_VALUE) {
            while (true) {
                val value = nextInt()
                if (from <= value && value < until) {
                    return value
                }
            }
        } else {
            // range and -range equals range only for powers of two, so log2(range) bits cover the
            // range exactly.
            if ((range and -range) == range) {
                val bits = nextBits(log2(range))
                return bits + from
            } else {
                var result: Int
                // ushr(1) clears the sign bit so the modulo is never negative, and the loop check
                // overflows only when value sits in the last partial block of range, which would
                // favor low results; with range 10, values from 2147483640 up make value - result
                // + 9 pass Int.MAX_VALUE and are drawn again.
                do {
                    val value = nextInt().ushr(1)
                    result = value % range
                } while (value - result + (range - 1) < 0)
                return result + from
            }
        }
    }

    abstract fun nextLong(): Long

    open fun nextLong(from: Long, until: Long): Long {
        checkRangeLong(from, until)
        val range = until - from
        if (range > 0L) {
            // The 32-bit halves choose the draw: range 16 uses nextBits(log2(16)); range 2^40
            // gives nUntil 256, so nextBits(log2(256)) fills the high word above an unsigned
            // nextInt; a range of exactly 2^32 is one unsigned nextInt.
            if ((range and -range) == range) {
                val lUntil = range.toInt()
                val nUntil = (range ushr 32).toInt().toLong()
                if (lUntil != 0) {
                    val result = nextBits(log2(lUntil)).toLong() and 4294967295L
                    return result + from
                } else if (nUntil != 1L) {
                    val highNext = nextBits(log2(nUntil.toInt()))
                    val lowNext = nextInt().toLong() and 4294967295L
                    return (highNext.toLong() shl 32) + lowNext + from
                } else {
                    val int = nextInt()
                    val result = int.toLong() and 4294967295L
                    return result + from
                }
            } else {
                var result: Long
                // Same bias rejection as the Int version, applied to nextLong with its sign bit
                // cleared.
                do {
                    val value = nextLong().ushr(1)
                    result = value % range
                } while (value - result + (range - 1) < 0)
                return result + from
            }
        } else {
            while (true) {
                val value = nextLong()
                if (from <= value && value < until) {
                    return value
                }
            }
        }
    }
}
