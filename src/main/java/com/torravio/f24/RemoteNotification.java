/*
 * Reads one push payload into public fields and works out its icon, group and sound. The
 * constructor parses the numeric keys, falls back to the app name when the title is missing, and
 * picks an icon from the event type. add folds another message into the text and counts it.
 * getUserNotificationGroup names the group for each match, and setSound sets the sound on a
 * notification channel.
 */
package com.torravio.f24;

import android.app.NotificationChannel;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.Map;

/**
 * A push notification read from a data payload (keys "type", "match", "title", "text", "sound",
 * "score", "side", "notext"). NotificationPresenter merges the ones of the same match.
 */
public class RemoteNotification {

    public Integer type;
    public Integer id;
    public String title;
    public String text;
    public String sound;
    public String score;
    public String side;
    public boolean notext;
    public int icon;
    public int number = 1;

    private final Context context;

    public RemoteNotification(Map<String, String> data, Context context) {
        this.context = context;
        // A missing or non-numeric value leaves type or id null, since Integer.valueOf throws
        // NumberFormatException in both cases.
        type = toInteger(data.get("type"));
        id = toInteger(data.get("match"));
        title = data.get("title");
        if (title == null || title.isEmpty()) title = context.getString(R.string.app_name);
        text = data.get("text");
        sound = data.get("sound");
        score = data.get("score");
        side = data.get("side");
        // Only "true", in any letter case, gives true, and a missing key gives false.
        notext = Boolean.parseBoolean(data.get("notext"));
        icon = eventIcon(type);
    }

    private static Integer toInteger(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int eventIcon(Integer type) {
        // A null type is treated as the general event, which ends at the launcher logo like any
        // type not listed.
        int t = type == null ? NotificationEvents.PUSH_ANDROID_GENERAL : type;
        switch (t) {
            case NotificationEvents.PUSH_ANDROID_GOAL:
            case NotificationEvents.PUSH_ANDROID_GOAL_SCORER:
                return R.drawable.ico_goal;
            case NotificationEvents.PUSH_ANDROID_MATCH_MISSED_PENALTY:
            case NotificationEvents.PUSH_ANDROID_MATCH_MISSED_PENALTY_PLAYER:
                return R.drawable.ico_penalty_miss;
            case NotificationEvents.PUSH_ANDROID_RED_CARD:
            case NotificationEvents.PUSH_ANDROID_RED_CARD_PLAYER:
                return R.drawable.ico_red_card;
            case NotificationEvents.PUSH_ANDROID_YELLOW_CARD:
            case NotificationEvents.PUSH_ANDROID_YELLOW_CARD_PLAYER:
                return R.drawable.ico_yellow_card;
            default:
                return R.mipmap.f24_launcher_logo;
        }
    }

    public String getTitle() {
        return title;
    }

    /** Appends an earlier message of the same match as a line of the text. */
    public void add(String line) {
        text = text + "\n" + line;
        // number starts at 1 for this message and rises by one per merged line, e.g. 3 after two
        // add calls.
        number++;
    }

    /** One group per match, so a newer message of the match replaces the posted one. */
    public String getUserNotificationGroup() {
        // A null id gives "match_null", which every notification without a match id shares.
        return "match_" + id;
    }

    /** The payload's sound names a raw resource; without one the default notification sound plays. */
    public void setSound(NotificationChannel channel) {
        // getIdentifier returns 0 for a name with no raw resource, so an unknown sound also falls
        // back to the default.
        int res = sound == null ? 0 : context.getResources().getIdentifier(sound, "raw", context.getPackageName());
        Uri uri = res != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + res)
                : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        channel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
    }
}
