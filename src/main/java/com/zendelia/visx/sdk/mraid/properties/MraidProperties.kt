/*
 * Shared MRAID data types: the ad state enum, whose toString gives the lowercase MRAID name, and
 * value holders for expand and resize properties, all of them immutable once built.
 */
package com.zendelia.visx.sdk.mraid.properties

/**
 * Provides MRAID properties.
 */
open class MraidProperties {

    /**
     * MRAID states.
     */
    enum class State(val value: String) {
        LOADING("loading"),
        DEFAULT("default"),
        EXPANDED("expanded"),
        RESIZED("resized"),
        HIDDEN("hidden");

        /**
         * Example: HIDDEN.toString() returns "hidden".
         */
        override fun toString(): String {
            return value
        }
    }

    /**
     * width and height are plain constructor parameters, not properties, so only useCustomClose
     * can be read after construction.
     */
    class ExpandProperties internal constructor(width: Int, height: Int, val useCustomClose: Boolean)

    class ResizeProperties internal constructor(
            val width: Int,
            val height: Int,
            val offsetX: Int,
            val offsetY: Int) {
    }
}
