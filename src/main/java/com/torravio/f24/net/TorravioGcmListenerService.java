/*
 * Receives push messages, reads title, text, ticker and type from the data bundle and fills in
 * defaults for missing values. It posts a status-bar notification only when the app singleton is
 * absent or not active. The type picks the icon and the sound, and user preferences decide whether
 * sound and vibration are added. Any exception, such as a missing or non-numeric type, is logged
 * and swallowed, and no notification is shown.
 */
package com.torravio.f24.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torravio.f24.app.F24;
import com.google.android.gms.gcm.GcmListenerService;
import com.libs.utils.Logger;
import com.libs.utils.Utils;

public class TorravioGcmListenerService extends GcmListenerService {

    /**
     * Process-wide counter that gives each posted notification its own id, so a new message never
     * replaces an earlier one; it restarts at 1 when the process does.
     */
    private static int nextNotificationId = 1;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.log("F24 c2dm - TorravioGcmListenerService.onMessageReceived from:'" + from + "' data:'" +  data + "'");

        try {
            // A null singleton counts as inactive, so messages arriving while the app is not
            // running still notify.
            final boolean active = F24.instance != null && F24.instance.isActive();
            String title = data.getString("title");
            String text = data.getString("text");
            String ticker = data.getString("ticker");
            String type = data.getString("type");

            Logger.log("F24 c2dm - TorravioGcmListenerService.onMessageReceived title:'" + title + "' text:'" + text + "' ticker:'" + ticker + "' type:'" + type + "'");

            if (Utils.isStringEmpty(title)) title = "Live Scores";
            // The ticker is copied before the newline replacement below, so "1-0\nGoal" leaves the
            // ticker unchanged while the content text becomes "1-0 - Goal".
            if (Utils.isStringEmpty(ticker)) ticker = text;
            if (text != null) text = text.replace("\n", " - ");

            // Only show a notification while the app is not active
            if (!active) {
                // Throws on a null or non-numeric type; the catch below then skips the
                // notification.
                int t = Integer.parseInt(type);
                int icon = F24.getNotificationIcon(t);
                int sound = F24.getNotificationSound(t);

                Context context = getApplicationContext();
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, F24.class), PendingIntent.FLAG_IMMUTABLE);
                Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(ticker)
                        .setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
                // Assigned rather than OR-ed, so this is the only flag set, and tapping the
                // notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                int defaults = Notification.DEFAULT_LIGHTS;

                if (Utils.getBoolPref(context, "preference_sound", false)) {
                    // A zero sound id selects the system default sound; any other value is used as
                    // a raw resource id inside the package's resource URI.
                    if (sound == 0) {
                        defaults |= Notification.DEFAULT_SOUND;
                    } else {
                        notification.sound = Uri.parse("android.resource://com.torravio.f24/" + sound);
                    }
                }
                if (Utils.getBoolPref(context, "preference_vibration", false)) {
                    defaults |= Notification.DEFAULT_VIBRATE;
                }
                notification.defaults = defaults;

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(nextNotificationId++, notification);
            }
        } catch (Exception e) {
            Logger.log("c2dm - TorravioGcmListenerService.onMessageReceived Error", e);
            e.printStackTrace();
        }
    }
}
