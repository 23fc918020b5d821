/*
 * Walks through the start of the React Native shell as a JS bundle would. It reads the registered
 * modules, opens MainActivity from a notification tap and signals ready, then takes a token and
 * receives a background push. After that it reads preferences, sends analytics calls and ends the
 * process. Each step prints what the native side returns, ending with every event that was sent to
 * JS. Nothing is asserted; the printed lines are the result.
 */
package com.torravio.f24;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;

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

import java.util.Collections;

/** The README's start of the React Native shell: does JS's part and prints what reaches it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RnShellStartExample {

    /**
     * A shared prefix makes the example's lines easy to pick out of the test output.
     */
    private static void print(String what, Object value) {
        System.out.println("[rn-shell] " + what + ": " + value);
    }

    @Test
    public void start() throws Exception {
        JsHost js = JsHost.start();
        Application app = RuntimeEnvironment.getApplication();
        print("application", app.getClass().getName());
        // These are the four native modules that RnShellTest expects to be registered.
        for (String name : new String[] {"F24Push", "F24HmsAnalytics", "PrefsModule", "ExitModule"}) {
            print("native module " + name, js.context.getNativeModule(name).getClass().getName());
        }

        // The intent looks like a notification tap for match 101.
        Intent tap = new Intent(app, MainActivity.class).putExtra("notification_type", "1").putExtra("match_id", "101");
        // setup runs the activity through create, start and resume, so the tap is in as a cold
        // start.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class, tap).setup();
        ViewGroup decor = (ViewGroup) activity.get().getWindow().getDecorView();
        // The count includes the splash view, which stays until JS signals it is ready.
        print("MainActivity started, views on the decor (content + splash)", decor.getChildCount());
        print("F24Push.pushProvider", ((com.torravio.f24.push.F24PushModule) js.context.getNativeModule("F24Push")).getConstants());
        // The cold-start tap is read here; a second read would return null.
        print("F24Push.getInitialNotification", js.call("F24Push", "getInitialNotification"));
        js.call("F24Push", "signalReactReady");
        // The count printed here is expected to be one lower than before, because the splash view
        // is removed.
        print("after signalReactReady, views on the decor", decor.getChildCount());
        // Once JS is ready, a new tap becomes a notificationOpened event, which is printed at the
        // end.
        activity.newIntent(new Intent(tap).putExtra("match_id", "102"));

        Robolectric.buildService(TorravioGcmListenerService.class).create().get().onNewToken("fcm-token-1");
        // The token change is handled on the main looper, so the stored token and its event exist
        // only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        print("F24Push.getStoredFcmToken", js.call("F24Push", "getStoredFcmToken"));
        print("F24Push.getFcmToken", js.call("F24Push", "getFcmToken"));
        print("F24Push.getHmsToken", js.call("F24Push", "getHmsToken"));

        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.pid = Process.myPid();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Marking the process as cached makes the push below post a notification instead of being
        // skipped as a foreground message.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(background));
        Bundle data = new Bundle();
        data.putString("type", "1");
        data.putString("match", "103");
        data.putString("title", "Goal!");
        data.putString("text", "Home 1-0 Away");
        Robolectric.buildService(TorravioGcmListenerService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        // The loop prints each notification's channel, its title and text, and the activity and
        // extras its tap opens.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification on " + n.getChannelId(), n.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", tap opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName()
                    + " " + shadowOf(n.contentIntent).getSavedIntent().getExtras());
        }

        // The favourites are written synchronously with commit, so the read just below sees them.
        app.getSharedPreferences("PREFERENCES", 0).edit().putString("userFavorites", "[101,102]").commit();
        print("PrefsModule.getUserFavorites", js.call("PrefsModule", "getUserFavorites"));
        print("PrefsModule.getHeadersPersistence", js.call("PrefsModule", "getHeadersPersistence"));
        // The map's number reaches the analytics log as a double, and the boolean is kept as it
        // is.
        js.call("F24HmsAnalytics", "onEvent", "match_open", JavaOnlyMap.of("id", 101, "live", true));
        js.call("F24HmsAnalytics", "setUserId", "user-7");
        // The analytics calls are read back from the Robolectric log under the HiAnalytics tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalytics")) print("HiAnalytics got", item.msg);
        js.call("ExitModule", "killApp");
        // ShadowProcess records the kill request, so the test keeps running and can report it.
        print("ExitModule.killApp killed the process", ShadowProcess.wasKilled(Process.myPid()));
        // Events are printed last so that the list covers every step above.
        for (String event : js.events) print("JS event", event);
    }
}
