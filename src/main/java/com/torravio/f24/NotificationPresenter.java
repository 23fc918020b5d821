package com.torravio.f24;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * NotificationPresenter — mostra le notifiche push native.
 *
 *   1. Il servizio push consegna il payload data-only a onMessageReceived()
 *   2. Il servizio chiama present() da questa classe
 *   3. present() decide: se l'app è in foreground → skip (il JS gestisce la UI)
 *                        se l'app è in background/killed → notifica nativa
 */
public final class NotificationPresenter {

    /**
     * Channels are cached per process, so the set is cleared when the process dies and the next
     * message creates the channel again.
     */
    private static final String TAG = "F24NotifPresenter";

    // Suffisso per gli id dei canali: cambiandolo si forza la ricreazione dei canali
    private static final String CHANNEL_SUFFIX = "_v5";

    // Colore F24: #ff7f00
    private static final int ACCENT = 0xFFFF7F00;
    // Dimensione icona grande: padding proporzionale (stile notifee)
    private static final float LARGE_PADDING_FACTOR = 2.0f;

    // Set dei canali già creati in questa sessione — evita chiamate ripetute a createNotificationChannel
    private static final Set<String> createdChannels =
            Collections.synchronizedSet(new HashSet<String>());

    private NotificationPresenter() {
        // utility class
    }

    /**
     * Crea il canale notifica su Android.
     *
     * Su Android 8+ (API 26) il suono, le luci e l'importanza del canale sono
     * fissi una volta creato.
     * Quindi usiamo CHANNEL_SUFFIX per forzare la ricreazione quando cambi il suono.
     */
    private static void createNotificationChannel(Context context, RemoteNotification n) {
        // Must build the id the same way as present(), or the builder posts to a channel that
        // never received sound and importance.
        String channelId = NotificationEvents.getTypeId(n.type) + CHANNEL_SUFFIX;
        String channelName = NotificationEvents.getTypeName(n.type) + " " + CHANNEL_SUFFIX;

        // Controlla su Set prima di creare
        synchronized (createdChannels) {
            // Holds the set's own lock so two threads cannot both miss the set and build the same
            // channel twice.
            if (createdChannels.contains(channelId)) return; // già creato in questa sessione

            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
            );
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            channel.setShowBadge(true);
            // The sound must be set before createNotificationChannel; once the channel exists the
            // system ignores later changes.
            n.setSound(channel);

            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
                // Marked only when the manager exists, so a failed lookup retries on the next
                // message.
                createdChannels.add(channelId); // segna come creato
                Log.d(TAG, "Channel created id=" + channelId
                        + " sound=" + n.sound + " icon=" + n.icon);
            }
        }
    }

    /**
     * Converte un drawable (locale, PNG) in Bitmap.
     */
    private static Bitmap drawableToBitmap(Context context, int resId) {
        try {
            Drawable d = ContextCompat.getDrawable(context, resId);
            if (d == null) return null;
            if (d instanceof BitmapDrawable) {
                return ((BitmapDrawable) d).getBitmap();
            }
            // Vector or shape drawables report -1 with no intrinsic size, so 144x144 is used
            // instead.
            Bitmap bitmap = Bitmap.createBitmap(
                    d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 144,
                    d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 144,
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            return bitmap;
        } catch (Throwable t) {
            // Any failure makes the caller skip the large icon instead of failing the
            // notification.
            return null;
        }
    }

    /**
     * Crea una bitmap quadrata con l'icona centrata e colorata con ACCENT.
     */
    private static Bitmap eventLargeIcon(Context context, int iconResId) {
        try {
            Bitmap iconBitmap = drawableToBitmap(context, iconResId);
            if (iconBitmap == null) return null;

            // With factor 2.0 a 96px icon gives a 192px square, leaving 48px of margin on each
            // side.
            int edgeLength = (int) (Math.max(iconBitmap.getWidth(), iconBitmap.getHeight()) * LARGE_PADDING_FACTOR);

            Bitmap canvasBitmap = Bitmap.createBitmap(edgeLength, edgeLength, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_IN keeps the icon's alpha and replaces its colours with ACCENT, so it becomes a
            // single-colour silhouette.
            paint.setColorFilter(new PorterDuffColorFilter(ACCENT, PorterDuff.Mode.SRC_IN));

            // Centratura stile notifee
            float centerX = (edgeLength - iconBitmap.getWidth()) * 0.5f;
            float centerY = (edgeLength - iconBitmap.getHeight()) * 0.5f;
            canvas.drawBitmap(iconBitmap, centerX, centerY, paint);

            return canvasBitmap;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Verifica se l'app è attualmente in background.
     */
    private static boolean isAppInBackground() {
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        // Any importance other than FOREGROUND, including visible or service states, counts as
        // background.
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Punto di ingresso principale — chiamato dai servizi push in onMessageReceived().
     *
     * Logica:
     *   Se l'app è in FOREGROUND → niente (il JS gestisce già la UI)
     *   Se l'app è in BACKGROUND/KILLED → posta la notifica nativa
     */
    public static void present(Context context, Map<String, String> data) {
        Context appContext = context.getApplicationContext();

        // Acquisisce WakeLock per tenere attiva la CPU
        // il tempo necessario per postare la notifica.
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = null;
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "F24:NotificationWakeLock");
            // The timeout releases the lock even if finally never runs.
            wakeLock.acquire(10 * 1000L); // 10 secondi max
            Log.d(TAG, "WakeLock acquired");
        }

        try {
            // ── Guard: se l'app è in foreground, il JS gestisce già la UI ──
            if (!isAppInBackground()) {
                Log.d(TAG, "App in foreground, skipping native notification");
                return;
            }

            // Checked after the foreground test; either way nothing is posted.
            if (data == null || data.isEmpty()) {
                Log.w(TAG, "Payload data vuoto!");
                return; // nulla da mostrare
            }

            // Log di tutte le chiavi per diagnosticare
            for (Map.Entry<String, String> entry : data.entrySet()) {
                Log.d(TAG, "Payload " + entry.getKey() + "=" + entry.getValue());
            }

            // ── Parsing payload ──
            RemoteNotification n = new RemoteNotification(data, appContext);

            Log.d(TAG, "New notif: title=" + n.getTitle()
                    + " text=" + n.text + " type=" + n.type);

            // ── Logica accumulo ──
            synchronized (RemoteNotifications.I()) {
                // The whole read-merge-put runs under the store lock so two pushes for the same id
                // cannot lose each other's text.
                RemoteNotification o = RemoteNotifications.I().get(n.id);
                if (o != null) {
                    // titolo uguale a quello salvato → è un duplicato, ignora
                    if (n.title.compareTo(o.title) == 0) {
                        Log.d(TAG, "Duplicate notification, skipping");
                        return;
                    }
                    String oldtext;
                    if (o.text == null || o.text.isEmpty()) {
                        oldtext = o.title;
                    } else if (o.notext) {
                        oldtext = o.title + "\n" + o.text;
                    } else {
                        oldtext = o.title + "-" + o.text;
                    }
                    if (n.text == null) {
                        n.text = oldtext;
                    } else {
                        n.add(oldtext);
                    }
                }
                RemoteNotifications.I().put(n.id, n);
            }

            // ── Crea canale ──
            createNotificationChannel(appContext, n);

            // ── Intent verso MainActivity con dati per navigazione ──
            Intent tapIntent = new Intent(appContext, MainActivity.class);
            tapIntent.putExtra("notification_type", String.valueOf(n.type));
            if (n.id != null) {
                tapIntent.putExtra("match_id", String.valueOf(n.id));
                tapIntent.putExtra("navigate_to", "match_details");
                if (n.score != null) {
                    tapIntent.putExtra("score", n.score);
                }
                if (n.side != null) {
                    tapIntent.putExtra("side", n.side);
                }
            }
            tapIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // With no id the current time is truncated to int so each PendingIntent gets its own
            // request code; with an id, FLAG_UPDATE_CURRENT replaces the extras of that match's
            // earlier intent.
            int requestCode = n.id != null ? n.id : (int) System.currentTimeMillis();
            PendingIntent contentIntent = PendingIntent.getActivity(
                    appContext,
                    requestCode,
                    tapIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );

            // ── Costruisci la notifica nativa ──
            // setSmallIcon: icona monocromatica (la barra di stato)
            // setColor: colore di accento nel drawer
            // setColorized: colora l'intero sfondo della notifica nel drawer
            final String channelId = NotificationEvents.getTypeId(n.type) + CHANNEL_SUFFIX;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId);

            Log.d(TAG, "Using channel=" + channelId + " sound=" + n.sound);

            builder
                    .setSmallIcon(R.mipmap.f24_launcher_logo)
                    .setColor(ACCENT)
                    .setColorized(false)  // non colorare lo sfondo del drawer - questo rende l'icona non visibile
                    .setContentTitle(n.getTitle())
                    .setContentText(n.text)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setAutoCancel(true)
                    .setGroup(n.getUserNotificationGroup())
                    .setGroupSummary(true)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(n.text))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setLights(Color.RED, 1000, 2000);

            // ── Large icon colorata (stile notifee) ──
            Bitmap largeIcon = eventLargeIcon(appContext, n.icon);
            if (largeIcon != null) {
                builder.setLargeIcon(largeIcon);
            }

            // ── Numero e badge ──
            if (n.number > 1) {
                builder.setNumber(n.number);
            }

            // ── Posta la notifica ──
            NotificationManagerCompat nm = NotificationManagerCompat.from(appContext);
            try {
                // Tag plus id decides replacement: a new push for the same match and group
                // overwrites the previous notification. Without an id the request code is used,
                // so each such push gets its own notification.
                nm.notify(n.getUserNotificationGroup(), requestCode, builder.build());
                // il suono è già definito nel canale creato sopra
                Log.d(TAG, "Notifica OK sound=" + n.sound + " match_id=" + n.id);
            } catch (SecurityException e) {
                // POST_NOTIFICATIONS non concessi su Android 13+
                Log.e(TAG, "Permessi notifica non concessi", e);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error processing notification", e);
        } finally {
            // Rilascia il WakeLock
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                Log.d(TAG, "WakeLock released");
            }
        }
    }
}
