// Stand-in for the Tappx SDK's screen on/off monitor (not served): it sends its listeners nothing.
package com.tappx.ads;

public class ScreenStateMonitor {

    public void addListener(ScreenStateListener listener) {
    }

    public interface ScreenStateListener {
        void onDeviceScreenStateChanged(boolean isScreenOn);
    }
}
