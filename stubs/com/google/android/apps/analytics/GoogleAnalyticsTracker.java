// Stand-in for the legacy Google Analytics tracker that the view-controller app reports page views
// to (not served): it sends nothing.
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void trackPageView(String page) {
    }
}
