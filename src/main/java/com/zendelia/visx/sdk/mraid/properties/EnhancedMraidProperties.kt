/*
 * Adds to MraidProperties a holder for an alert's title, message and button labels, and a close
 * button position enum whose only value, TOP_RIGHT, prints as "top-right".
 */
package com.zendelia.visx.sdk.mraid.properties

class EnhancedMraidProperties : MraidProperties() {
    class AlertData(val title: String, val message: String, val oKButtonLabel: String, val cancelButtonLabel: String)
    enum class CloseButtonPosition(val value: String) {
        TOP_RIGHT("top-right");

        override fun toString(): String {
            return value
        }
    }
}
