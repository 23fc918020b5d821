/*
 * Checks how data messages from FCM and HMS become Android notifications. Each test first starts
 * the React context, then marks the process as cached so that it counts as being in the
 * background. Notifications are then looked up by a "match_<id>" tag and the numeric match id.
 * Present is also called directly to check the foreground skip, merging within one match, and
 * dropping a repeated title.
 */
package com.torravio.f24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotificationPresenterTest {

    /**
     * Every key is always put, so a null argument is stored as a null-valued key rather than left
     * absent.
     */
    private static Bundle data(String type, String match, String title, String text) {
        Bundle b = new Bundle();
        b.putString("type", type);
        b.putString("match", match);
        b.putString("title", title);
        b.putString("text", text);
        return b;
    }

    /**
     * Turns the Bundle into the Map<String, String> that NotificationPresenter.present takes.
     */
    private static Map<String, String> map(Bundle b) {
        Map<String, String> m = new HashMap<>();
        for (String k : b.keySet()) m.put(k, b.getString(k));
        return m;
    }

    /**
     * Reporting this pid as IMPORTANCE_CACHED makes the app count as being in the background.
     * Before this runs, the app counts as being in the foreground.
     */
    private static ShadowNotificationManager inBackground(Application app) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    @Test
    public void dataMessageToEitherServicePostsANotificationWhoseTapOpensMainActivity() {
        JsHost.start();
        ShadowNotificationManager nm = inBackground(RuntimeEnvironment.getApplication());
        Bundle goal = data("1", "101", "Goal!", "A 1-0 B");
        goal.putString("score", "1-0");
        goal.putString("side", "home");
        Robolectric.buildService(TorravioGcmListenerService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(goal));
        Robolectric.buildService(F24HmsMessageService.class).create().get()
                .onMessageReceived(new com.huawei.hms.push.RemoteMessage(data("20", "102", "Red card", "B")));

        Notification n = nm.getNotification("match_101", 101);
        assertEquals("F24Goal_v5", n.getChannelId());
        assertEquals("Goal!", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A tap carries the data on as extras, together with navigate_to "match_details" for the
        // match screen.
        assertEquals("1 101 match_details 1-0 home", tap.getStringExtra("notification_type") + " " + tap.getStringExtra("match_id")
                + " " + tap.getStringExtra("navigate_to") + " " + tap.getStringExtra("score") + " " + tap.getStringExtra("side"));
        assertEquals("F24Card_v5", nm.getNotification("match_102", 102).getChannelId());
    }

    @Test
    public void skipsInForegroundMergesTheSameMatchAndDropsARepeatedTitle() {
        JsHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // This call runs before inBackground, so the app is still in the foreground and nothing is
        // posted for match 201.
        NotificationPresenter.present(app, map(data("1", "201", "Goal", "1-0")));
        ShadowNotificationManager nm = inBackground(app);
        assertNull(nm.getNotification("match_201", 201));

        NotificationPresenter.present(app, map(data("1", "202", "Goal", "1-0")));
        // The second message for match 202 merges: its title replaces the old one and the old
        // "title-text" line is kept below the new text.
        NotificationPresenter.present(app, map(data("1", "202", "Goal again", "2-0")));
        // The repeated title "Goal again" is dropped. The text therefore stays "2-0\nGoal-1-0"
        // rather than showing 3-0, and the count stays at 2.
        NotificationPresenter.present(app, map(data("1", "202", "Goal again", "3-0")));
        Notification n = nm.getNotification("match_202", 202);
        assertEquals("Goal again", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2-0\nGoal-1-0", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.number);
    }

    @Test
    public void dataMessageWithoutAMatchIsPostedToo() {
        JsHost.start();
        ShadowNotificationManager nm = inBackground(RuntimeEnvironment.getApplication());
        Bundle news = data("1", null, "Season starts", "The first round is on Saturday");
        // data stored a null-valued "match" key, so it is removed here to test a message with no
        // match key at all.
        news.remove("match");
        Robolectric.buildService(TorravioGcmListenerService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(news));

        // Exactly one notification is posted, with no match tag or id to look it up by.
        assertEquals(1, nm.getAllNotifications().size());
        assertEquals("Season starts", nm.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
