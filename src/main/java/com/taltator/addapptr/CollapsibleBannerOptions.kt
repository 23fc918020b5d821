/*
 * Holds a collapsible banner's position and its minimum delay in seconds, which defaults to 0.
 */
package com.taltator.addapptr

class CollapsibleBannerOptions constructor(
    val position: CollapsiblePosition,
    val minDelayInSeconds: Int
) {
    constructor(position: CollapsiblePosition) : this(position, 0)

    enum class CollapsiblePosition(val value: String) {
        TOP("top"), BOTTOM("bottom")
    }
}
