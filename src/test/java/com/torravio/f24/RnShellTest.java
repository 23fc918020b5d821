/*
 * Tests the React Native shell's native side through JsHost. The areas covered are module
 * registration, the splash view until JS is ready, cold-start and warm taps, push provider choice,
 * FCM and HMS tokens, analytics forwarding, shared preferences handed to JS, and ending the
 * process. Each test starts its own React context.
 */
package com.torravio.f24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RnShellTest {

    /**
     * Builds a MainActivity intent shaped like a notification tap, with navigate_to fixed to
     * "match_details".
     */
    static Intent tap(String type, String matchId) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("notification_type", type).putExtra("match_id", matchId).putExtra("navigate_to", "match_details");
    }

    @Test
    public void startRegistersTheFourModulesAndShowsTheSplashUntilJsIsReady() throws Exception {
        JsHost js = JsHost.start();
        for (String name : new String[] {"F24Push", "F24HmsAnalytics", "PrefsModule", "ExitModule"}) {
            assertNotNull(name, js.context.getNativeModule(name));
        }
        // Ready is static state on the companion object, so it is reset here to make the splash
        // show whatever ran before.
        MainActivity.Companion.setReactReady(false);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup decor = (ViewGroup) activity.get().getWindow().getDecorView();
        // This is the decor's child count while the splash is showing.
        int withSplash = decor.getChildCount();

        // Before JS is ready, a warm tap sends no event; the check just below confirms that.
        activity.newIntent(tap("1", "9"));
        assertTrue(js.events.isEmpty());
        js.call("F24Push", "signalReactReady");
        // Signalling ready removes exactly one child view, the splash.
        assertEquals(withSplash - 1, decor.getChildCount());
        activity.newIntent(tap("1", "9"));
        // After ready, the same tap is sent as notificationOpened. Its map has type, platform
        // "android", matchId and navigateTo.
        assertEquals("[notificationOpened {type=1, platform=android, matchId=9, navigateTo=match_details}]",
                js.events.toString());
    }

    @Test
    public void coldStartKeepsTheTapPendingUntilJsReadsItOnce() throws Exception {
        JsHost js = JsHost.start();
        // Only create runs, which is enough for the launch intent to be stored as the pending
        // initial notification.
        Robolectric.buildActivity(MainActivity.class, tap("41", "7")).create();
        ReadableMap initial = (ReadableMap) js.call("F24Push", "getInitialNotification");
        assertEquals("41", initial.getString("type"));
        assertEquals("7", initial.getString("matchId"));
        // A second read returns null because the pending tap is cleared by the first read.
        assertNull(js.call("F24Push", "getInitialNotification"));
        // A cold-start tap is handed over only through getInitialNotification, never as an event.
        assertTrue(js.events.isEmpty());
    }

    @Test
    public void pushProviderIsHmsOnlyWhenHmsCoreIsInstalled() throws Exception {
        JsHost js = JsHost.start();
        // Without the HMS Core package, the provider is "fcm".
        assertEquals("fcm", js.call("F24Push", "getPushProvider"));
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        // Installing the package "com.huawei.hwid" is what switches the provider to "hms".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
        assertEquals("hms", js.call("F24Push", "getPushProvider"));

        js.call("F24Push", "openAppNotificationSettings");
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app's package through a "package:" uri.
        assertEquals("package:com.torravio.f24", settings.getDataString());
    }

    @Test
    public void tokensComeFromFcmAndHmsFallsBackToTheStoredToken() throws Exception {
        JsHost js = JsHost.start();
        Robolectric.buildService(TorravioGcmListenerService.class).create().get().onNewToken("tok-1");
        // The new token is handled on the main looper, so both the event and the stored token
        // appear only after the looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[F24FcmTokenChanged tok-1]", js.events.toString());
        assertEquals("tok-1", js.call("F24Push", "getStoredFcmToken"));
        // getHmsToken falls back to the stored FCM token here.
        assertEquals("tok-1", js.call("F24Push", "getHmsToken"));
        Object fcmToken = js.call("F24Push", "getFcmToken");
        // getFcmToken returns the same token until it is deleted.
        assertEquals(fcmToken, js.call("F24Push", "getFcmToken"));
        assertEquals(true, js.call("F24Push", "deleteFcmToken"));
        assertNull(js.call("F24Push", "getStoredFcmToken"));
        // After deleteFcmToken resolves true, the stored token is null and the next getFcmToken
        // returns a different token.
        assertNotEquals(fcmToken, js.call("F24Push", "getFcmToken"));
    }

    @Test
    public void analyticsCallsReachHiAnalytics() throws Exception {
        JsHost js = JsHost.start();
        js.call("F24HmsAnalytics", "onEvent", "match_open",
                JavaOnlyMap.of("id", 7, "live", true, "team", "A", "nested", JavaOnlyMap.of()));
        // An empty user id is forwarded as null.
        js.call("F24HmsAnalytics", "setUserId", "");
        js.call("F24HmsAnalytics", "setUserProfile", "fav", "A");
        js.call("F24HmsAnalytics", "setAnalyticsEnabled", false);
        js.call("F24HmsAnalytics", "clearData");
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalytics")) calls.add(item.msg);
        // The first log entry is the event; the rest are the other calls in the order they were
        // made.
        String event = calls.remove(0);
        assertTrue(event, event.startsWith("onEvent match_open") && event.contains("id=7.0")
                && event.contains("live=true") && event.contains("team=A") && !event.contains("nested"));
        // clearData is logged as clearCachedData.
        assertEquals("[setUserId null, setUserProfile fav=A, setAnalyticsEnabled false, clearCachedData]", calls.toString());
    }

    @Test
    public void prefsModuleHandsTheNativeAppsFavouritesAndHeadersToJs() throws Exception {
        JsHost js = JsHost.start();
        // The method returns null while the header preferences are empty.
        assertNull(js.call("PrefsModule", "getHeadersPersistence"));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES", 0);
        prefs.edit().putString("userFavorites", "[3,5]").commit();
        // written as rest/HeadersStore.saveHeader stores it
        RuntimeEnvironment.getApplication().getSharedPreferences("HeadersPersistence", 0).edit()
                .putString("Authorization", Uri.encode("Basic dXM6cHc=", "UTF-8")).commit();

        // The favourites string is returned exactly as it was stored.
        assertEquals("[3,5]", js.call("PrefsModule", "getUserFavorites"));
        // The header value was written Uri-encoded and comes back decoded, keyed by the header
        // name.
        assertEquals("{Authorization=Basic dXM6cHc=}", js.call("PrefsModule", "getHeadersPersistence").toString());
        // clearUserFavorites resolves true and removes the key, so the next read returns null.
        assertEquals(true, js.call("PrefsModule", "clearUserFavorites"));
        assertNull(js.call("PrefsModule", "getUserFavorites"));
    }

    @Test
    public void exitModuleKillsTheProcess() throws Exception {
        JsHost js = JsHost.start();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        js.call("ExitModule", "killApp");
        // ShadowProcess records the kill, so the test keeps running and can check it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
