/*
 * Holds slot and bundle ids, an optional price and markup.
 */
package app.rtb.core

abstract class BidBundle(val slotId: Int, val bundleId: String) {
    var price = null as Float?
        private set
    var markup = null as String?
}
