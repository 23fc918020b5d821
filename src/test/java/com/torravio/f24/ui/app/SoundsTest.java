/*
 * Covers the sound selection screen, and how a push message picks its sound resource and sets up a
 * notification channel. Before each test, the media player shadow reports every source as a 200 ms
 * clip and records each source requested, so played shows what the screen previewed. Preferences
 * set through AppUtils decide which raw sound each event group gets when a PushMessage is built.
 */
package com.torravio.f24.ui.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.torravio.f24.R;
import com.torravio.f24.ui.Settings.SoundsSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.NotificationEventSet;
import app.ads.PushMessage;
import app.util.AppUtils;

/** The sounds screen and the sound a push event takes: raw sounds chosen per event group. */
@RunWith(RobolectricTestRunner.class)
public class SoundsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the media info provider in the order sources are requested.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** The raw sounds are silent placeholders; the player is told each one is a 0.2 s clip. */
    @Before
    public void recordWhatIsPlayed() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo takes the duration, 200 ms, and a preparation delay of 0.
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
    }

    /**
     * The same package-plus-numeric-id URI form the channel and preview assertions compare
     * against.
     */
    private static Uri raw(int id) {
        return Uri.parse("android.resource://com.torravio.f24/" + id);
    }

    @Test
    public void choosingACardSoundPreviewsItStoresItAndDeletesTheCardChannel() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String cardChannel = NotificationEventSet.getSoundName(20);
        // Created first so the test can see the screen delete it.
        manager.createNotificationChannel(new NotificationChannel(cardChannel, "Cards", NotificationManager.IMPORTANCE_HIGH));
        SoundsSelectionActivity screen = Robolectric.buildActivity(SoundsSelectionActivity.class,
                new Intent(app, SoundsSelectionActivity.class)).setup().get();
        // Before any choice, the first card option carries the tick.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_sounds_card_1_tick).getVisibility());

        screen.findViewById(R.id.profile_sounds_card_2).performClick();
        // Exactly one preview played: the error02 raw sound.
        assertEquals(List.of(DataSource.toDataSource(raw(R.raw.error02).toString())), played);
        // The choice is stored as F24.soundAlert under ProfileSoundGoalError.
        assertEquals(F24.soundAlert, AppUtils.getIntPref("ProfileSoundGoalError", 0));
        assertNull(manager.getNotificationChannel(cardChannel));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.profile_sounds_card_1_tick).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.profile_sounds_card_2_tick).getVisibility());
    }

    private static PushMessage message(int type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        data.put("match", "101");
        data.put("text", "Goal!\nHome 1-0 Away");
        return new PushMessage(data);
    }

    @Test
    public void aPushEventTakesTheSoundChosenForItsGroup() {
        AppUtils.putIntPref("ProfileSoundGoal", F24.soundScorer);
        AppUtils.putIntPref("ProfileSoundGoalCanceled", F24.soundWhistle);
        AppUtils.putIntPref("ProfileSoundGoalError", F24.soundAlert);
        AppUtils.putIntPref("ProfileSoundHalfTime", F24.soundWhistleSecond);
        AppUtils.putIntPref("ProfileSoundFullTime", F24.soundWhistleThird);
        // Pairs of push type and expected raw sound under the preferences above. Types in one
        // group share a sound: 20 and 25 both give error02, 41 and 44 both give period01, and type
        // 3 gets s_default.
        int[][] soundOfType = {{1, R.raw.goal03}, {2, R.raw.whistle}, {10, R.raw.whistle}, {20, R.raw.error02}, {25, R.raw.error02},
                {43, R.raw.whistle_2}, {47, R.raw.whistle_3}, {41, R.raw.period01}, {44, R.raw.period01}, {3, R.raw.s_default}};
        for (int[] pair : soundOfType) {
            // The type goes into the failure message so the failing pair is named.
            assertEquals("type " + pair[0], pair[1], message(pair[0]).soundResId);
        }

        // The event's channel: with the score sound on it takes the event's sound; off, the fixed raw
        // id, and vibration when that is set.
        NotificationChannel on = new NotificationChannel(NotificationEventSet.getSoundName(20), NotificationEventSet.getSoundLabel(20),
                NotificationManager.IMPORTANCE_HIGH);
        // With the settings untouched, the channel takes the event's sound URI and does not
        // vibrate.
        message(20).configureChannel(on);
        assertEquals(raw(R.raw.error02), on.getSound());
        assertFalse(on.shouldVibrate());
        // Entry 7 off and entry 8 on make the next channel take the fixed sound and a vibration
        // pattern.
        AppUtils.putBooleanPref(AppConstants.SettingsKeys.settingsKeys[7], false);
        AppUtils.putBooleanPref(AppConstants.SettingsKeys.settingsKeys[8], true);
        NotificationChannel off = new NotificationChannel("F24Card7", "Cards", NotificationManager.IMPORTANCE_HIGH);
        message(20).configureChannel(off);
        // Compared by literal id; the next line ties that literal to R.raw.s_default, so any
        // change in resource ids fails there.
        assertEquals(raw(2131820566), off.getSound());
        assertEquals(R.raw.s_default, 2131820566);
        // {0, 1000}: no delay, then 1000 ms of vibration.
        assertArrayEquals(new long[] {0, 1000}, off.getVibrationPattern());
    }
}
