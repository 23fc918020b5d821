/*
 * Defines a banner ad as an RTBDSPAdProtocol that exposes its View, takes a banner delegate and a
 * size.
 */
package bidder;

import android.util.Size;
import android.view.View;

import com.melnoto.sdk.protocols.RTBDSPAdProtocol;
import com.melnoto.sdk.protocols.RTBDSPBannerDelegate;

public interface BannerAdProtocol extends RTBDSPAdProtocol {
    View getBannerView();
    void setAdDelegate(RTBDSPBannerDelegate delegate);
    void setBannerSize(Size size);
}
