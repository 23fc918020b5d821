/*
 * Read-only view of an ad request: its parameters, format, identifiers and underlying payload.
 */
package ads.bidding;

import java.util.HashMap;

import formats.FormatSpec;

public interface AdSource {

    HashMap getParams();

    AdFormat getAdType();

    String getRequestId();

    int getId();

    FormatSpec getFormat();

    AdPayload getAdData();
}
