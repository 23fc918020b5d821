/*
 * Holds bid data text and a bid price for one manager; the price is NaN until assigned.
 */
package com.zendelia.visx.sdk.header_bidding

import com.zendelia.visx.sdk.VisxAdSDKManager

class HeaderBiddingHandler(val manager: VisxAdSDKManager) {
    val logTag = "HeaderBiddingHandler"
    var bidData: String = ""
    var bidPrice: Double = Double.NaN
}
