/*
 * Holds the sticky configuration (threshold, pixel size, position and mode) that StickyHandler
 * reads and setStickyProperties changes. All five fields are mutable and together define equality,
 * hashing and the string form.
 */
package com.zendelia.visx.sdk.adview.effect

class StickyProperties(scale:Int, aspectRatio: Int) {
    var threshold: Int = 50 // Default value
    /**
     * Starts as the constructor values; setStickyProperties replaces both sizes with pixel values.
     */
    var width: Int = scale
    var height: Int = aspectRatio
    var position: String = "auto"
    var stickyMode: String = "auto"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StickyProperties) return false

        if (threshold != other.threshold) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (position != other.position) return false
        if (stickyMode != other.stickyMode) return false

        return true
    }

    /**
     * Uses the same five fields as equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = threshold
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + position.hashCode()
        result = 31 * result + stickyMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "StickyProperties(threshold=$threshold, width=$width, height=$height, position=$position, stickyMode=$stickyMode)"
    }


}
