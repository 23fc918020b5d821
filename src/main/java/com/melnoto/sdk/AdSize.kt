/*
 * Describes an ad's dimensions in pixels, with three preset standard sizes.
 */
package com.melnoto.sdk

class AdSize(
    val width: Int,
    val height: Int
) {
    companion object {
        val BANNER = AdSize(320, 50)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
        val LEADERBOARD = AdSize(728, 90)
    }
}
