/*
 * Defines a named bidder that loads signals, takes a signals delegate and renders a creative
 * string with extra info.
 */
package bidder;

import com.melnoto.sdk.RTBDSPDelegate;
import com.melnoto.sdk.protocols.RTBBidderExtraInfo;

public interface BidderProtocol {
    String getBidderName();

    void loadSignals();

    void renderCreative(String adCreative, RTBBidderExtraInfo extraInfo);

    void setSignalsDelegate(RTBDSPDelegate delegate);
}
