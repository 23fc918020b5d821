/*
 * Bid bundle type for interstitial slots, adding nothing to BidBundle.
 */
package app.rtb.core

class InterstitialBidBundle(slotId: Int, bundleId: String): BidBundle(slotId, bundleId)
