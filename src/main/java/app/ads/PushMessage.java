/*
 * Turns a push payload map into the fields a notification needs: title, body text, display name,
 * event type with its icon and sound, and match id. It also applies the user's sound and vibration
 * preferences to a notification channel or builder. The constructor fills the fields through the
 * setters, and appendText folds further lines into the same message.
 */
package app.ads;

import android.app.NotificationChannel;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import app.core.AppHolder;
import app.util.AppUtils;

import com.torravio.f24.ui.app.AppConstants.SettingsKeys;
import com.torravio.f24.ui.app.F24;

import java.util.Map;

public class PushMessage {

    public  Integer  typeCode;
    public  int      soundResId;
    public  int      iconResId;
    public  int      count;
    public  String   text;
    public  String   title;
    public  String   name;
    String   matchId;
    public  Integer  matchNumber;
    public  boolean  singleLine;

    public PushMessage(Map data)
    {
        // A missing match key gives matchNumber 100. A present but non-numeric one makes parseInt
        // throw NumberFormatException.
        matchId = (String) data.get("match");
        if(matchId!=null)
            matchNumber  = Integer.parseInt(matchId);
        else
            matchNumber = 100;

        // Order matters: setText runs after setTitle and replaces title with the first line of any
        // non-null text, so the title key only shows when text is absent.
        setTitle((String) data.get("title"));
        setName((String) data.get("name"));
        setType((String) data.get("type"));
        setText((String) data.get("text"));

        count = 1;
    }

    public void appendText(String str)
    {
        text = text + "\n" + str ;
        count++;
    }

    public String getDisplayName()
    {
        if(name==null)
            return title;
        else return name;
    }

    public String getMatchId()
    {
        return matchId;
    }

    public void setType(String s_type)
    {
        // The type is required: a missing or non-numeric value throws from parseInt before the
        // icon and sound are looked up.
        typeCode = Integer.parseInt(s_type);
        iconResId = F24.getStatusNotificationIcon(typeCode);
        soundResId = F24.getInstance().getSoundIdForEvent(typeCode);
    }

    public void setName(String name)
    {
        // Empty names are stored as null so getDisplayName falls back to the title.
        if(AppUtils.isEmpty(name))
            this.name = null;
        else
            this.name = name;
    }


    public void configureChannel(NotificationChannel mChannel)
    {
        Uri                     alarmSound;
        AudioAttributes audioAttributes;

        audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        boolean      play_score = AppUtils.getBooleanPref(SettingsKeys.settingsKeys[7], SettingsKeys.settingsDefaults[7]);
        boolean       vibration = AppUtils.getBooleanPref(SettingsKeys.settingsKeys[8], SettingsKeys.settingsDefaults[8]);
        // With the score-sound preference on, the event's own sound resource is used, or the
        // default notification sound when soundResId is 0. With it off, a fixed raw resource id is
        // used instead.
        if(play_score)
        {
            if(soundResId != 0)
            {
                alarmSound = Uri.parse("android.resource://" +
                        AppHolder.getInstance().getPackageName() + "/" + soundResId);
                mChannel.setSound(alarmSound, audioAttributes);
            }
            else
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
        }else {
            alarmSound = Uri.parse("android.resource://" +
                    AppHolder.getInstance().getPackageName() + "/2131820566");
            mChannel.setSound(alarmSound,audioAttributes);
        }

        if(vibration)
        {

            mChannel.enableVibration(true);
            // The pattern {0, 1000} means no delay, then 1000 ms of vibration.
            mChannel.setVibrationPattern(new long[]{0, 1000});
        }
    }

    public void applySound(NotificationCompat.Builder mBuilder, boolean override)
    {
        // Without override, the preferences are ignored and the default notification sound is set,
        // with no vibration. With override, the same choices as configureChannel are applied to
        // the builder.
        if(override) {
            boolean other = AppUtils.getBooleanPref(SettingsKeys.settingsKeys[7],
                    SettingsKeys.settingsDefaults[7]);
            if (other) {
                if (soundResId != 0) {
                    mBuilder.setSound(Uri.parse
                            ("android.resource://" + AppHolder.getInstance().getPackageName() +
                                    "/" + soundResId));
                } else
                    mBuilder.setSound(RingtoneManager.getDefaultUri
                            (RingtoneManager.TYPE_NOTIFICATION));
            } else
                mBuilder.setSound(Uri.parse("android.resource://"
                        + AppHolder.getInstance().getPackageName() +
                        "/2131820566"));
            if (AppUtils.getBooleanPref
                    (SettingsKeys.settingsKeys[8],
                            SettingsKeys.settingsDefaults[8])) {
                mBuilder.setVibrate(new long[]{0, 1000});
            }
        }else
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    public void setText(String text1)
    {
        if(text1 != null) {
            // The first line becomes the title and the second the text, and later lines are
            // dropped. "Goal\nHome 1-0" gives title Goal, text Home 1-0 and singleLine false.
            // "Goal" or "Goal\n" (split removes the trailing empty part) gives text null and
            // singleLine true. Null input keeps the title and sets text to -.
            String[] results = text1.split("\n");
            if(results != null) {
                if(results.length > 1) {
                    text = results[1];
                    title = results[0];
                    singleLine = false;
                } else {
                    title = results[0];
                    text = null;
                    singleLine = true;
                }
            }
        }
        else
            text = "-";
    }

    public void setTitle(String title)
    {
        // Empty titles fall back to a fixed app name.
        if(AppUtils.isEmpty(title))
            this.title = "Futbol24";
        else
            this.title = title;
    }

}
