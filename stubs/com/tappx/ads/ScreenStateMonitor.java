// Stand-in for the Tappx SDK's screen on/off monitor (not served): it keeps the listeners it is given and sends them nothing.
package com.tappx.ads;

import java.util.ArrayList;
import java.util.List;

public class ScreenStateMonitor {
    private final List<ScreenStateListener> listeners = new ArrayList<>();

    public void addListener(ScreenStateListener listener) {
        listeners.add(listener);
    }

    public interface ScreenStateListener {
        void onDeviceScreenStateChanged(boolean isScreenOn);
    }
}
