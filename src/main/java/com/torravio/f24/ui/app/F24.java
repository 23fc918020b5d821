/*
 * The application object for the app. Its creation sequence sets a static instance, starts push
 * and app services, sets up the Fresco image cache and builds a table from small sound ids to raw
 * resource names. Event codes map to status-bar icons and to user-chosen sounds, which resolve
 * through that table. When the app goes to the background it snapshots the ids of four range-cache
 * slots, and when it returns it compares the current ids with that snapshot to choose a quick or a
 * full match refresh. Handler messages sent to dispatchMessage, keyed by their what code, drive
 * delayed refreshes, odds checks, startup completion, error dialogs and settings navigation.
 */
package com.torravio.f24.ui.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import androidx.multidex.MultiDex;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;


import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.R;

import app.core.AppConfig;
import app.core.AppHolder;

import app.dialogs.MessageDialog;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.HashMap;
import java.util.Set;

import app.state.AppServices;
import app.state.PushService;

import startup.StartupManager;

import app.util.AppUtils;

public class F24 extends AppHolder {
   /**
    * Set in safedkOnCreate and null before it runs; getInstance reads it under the class lock.
    */
   private static F24 instance;

   /**
    * Ids of range-cache slots 3, 2, 1 and 0, taken in onBecameBackground or in scheduleRefresh; -1
    * means the slot was empty. onBecameForeground compares them with the current ids.
    */
   int savedFourthId;
   int savedThirdId;
   int savedTeamId;
   int savedCompetitionId;

   public synchronized static F24 getInstance() {
      return F24.instance;
   }

   /**
    * Maps an event type to a status-bar drawable, with paired codes sharing one icon; any unlisted
    * code gets the default. For example, 21 gives the red-card icon and 42 gives the default.
    */
   public static int getStatusNotificationIcon(int eventType)
   {
      int resId;
      if (eventType == 1) {
         resId = R.drawable.status_notif_goal;
      } else if (eventType == 2) {
         resId = R.drawable.status_notif_goal_cancelled;
      } else if (eventType == 3) {
         resId = R.drawable.status_notif_scorer;
      } else if (eventType == 10 || eventType == 11) {
         resId = R.drawable.status_notif_missed_penalty;
      } else if (eventType == 20 || eventType == 21) {
         resId = R.drawable.status_notif_red_card;
      } else if (eventType == 25 || eventType == 26) {
         resId = R.drawable.status_notif_yellow_card;
      } else if (eventType == 41) {
         resId = R.drawable.status_notif_match_start;
      } else if (eventType == 43) {
         resId = R.drawable.status_notif_half_time;
      } else if (eventType == 44) {
         resId = R.drawable.status_notif_second_half;
      } else if (eventType == 47) {
         resId = R.drawable.status_notif_end_time;
      } else if (eventType == 40 || eventType == 48) {
         resId = R.drawable.status_notif_reminder;
      } else {
         resId = R.drawable.status_notif_default;
      }

      return resId;
   }

   /** Sound IDs to play by index **/
   public static Integer counter = 0;
   /**
    * False at creation and set true only by message 101, so onBecameForeground does nothing until
    * startup has finished.
    */
   public static boolean inForeground = false;

   /**
    * These ids are keys into soundResourceNames and also the fallback results of the sound lookups
    * below.
    */
   public static int soundGoal = 1;
   public static int soundGoalCancelled = 2;
   public static int soundScorer = 3;

   public static int soundGoalError = 4;
   public static int soundCard = 5;
   public static int soundWhistle = 6;
   public static int soundAlert = 7;

   public static int soundPeriod = 9;
   public static int soundFullTime = 11;
   public static int soundWhistleThird = 12;
   public static int soundHalfTime = 13;
   public static int soundWhistleSecond = 14;

   public static int soundDefault = 15;

   /**
    * Null until setupNotifications runs at the end of safedkOnCreate, so getRawResourceId must not
    * be called before then.
    */
   private static HashMap soundResourceNames;

   private int lastNotificationId = -1;
   private volatile Boolean loaded = false;
   private boolean started;

   /**
    * Runs on message 100. It asks the push service to start and sets keep-screen-on from
    * preference index 2 (default false). It then clears every notification this app has posted.
    */
   private void applyAutoSleep() {
      PushService.getInstance().requestStart();

      // index 2 is the auto-sleep setting
      if (AppUtils.getBooleanPref(AppConstants.SettingsKeys.settingsKeys[2],
          AppConstants.SettingsKeys.settingsDefaults[2])) {
         AppUtils.logDebug("###################### PREFERENCES: AUTO_SLEEP MODE ON");
         AppUtils.setKeepScreenOn(true);
      } else {
         AppUtils.logDebug("###################### PREFERENCES: AUTO_SLEEP MODE OFF");
         AppUtils.setKeepScreenOn(false);
      }
      NotificationManagerCompat.from(this).cancelAll();
   }

   /**
    * Fresco must be initialized before its image views are used; here its main disk cache lives in
    * an "img" folder under the app cache directory and is capped at 10,000,000 bytes.
    */
   private static void initImageCache(Context appContext)
   {
      Fresco.initialize(appContext, ImagePipelineConfig.newBuilder(appContext)
          .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(appContext).setBaseDirectoryPath(appContext.getApplicationContext().getCacheDir()).setBaseDirectoryName("img").setMaxCacheSize(10000000L).build()).build());
   }

   private void setupNotifications()
   {
      // Notification channels exist only from API 26 (O), so the six named channels are deleted
      // only there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
         mNotificationManager.deleteNotificationChannel("Goal");
         mNotificationManager.deleteNotificationChannel("GoalErr");
         mNotificationManager.deleteNotificationChannel("Card");
         mNotificationManager.deleteNotificationChannel("HT");
         mNotificationManager.deleteNotificationChannel("FT");
         mNotificationManager.deleteNotificationChannel("Dflt");
      }

      // Several ids share a file: soundCard and soundAlert both use "error02", and soundFullTime
      // and soundHalfTime both use "end_period_dflt".
      soundResourceNames = new HashMap();
      soundResourceNames.put(soundGoal, "goal01");
      soundResourceNames.put(soundGoalCancelled, "goal02");
      soundResourceNames.put(soundScorer, "goal03");

      soundResourceNames.put(soundGoalError, "error01");
      soundResourceNames.put(soundCard, "error02");
      soundResourceNames.put(soundWhistle, "whistle");
      soundResourceNames.put(soundAlert, "error02");

      soundResourceNames.put(soundPeriod, "period01");
      soundResourceNames.put(soundFullTime, "end_period_dflt");
      soundResourceNames.put(soundWhistleThird, "whistle_3");
      soundResourceNames.put(soundHalfTime, "end_period_dflt");
      soundResourceNames.put(soundWhistleSecond, "whistle_2");

      soundResourceNames.put(soundDefault, "s_default");

      // Logs each mapping for debugging only; nothing reads the loop's result.
      Set<Integer> keys = soundResourceNames.keySet();
      for (Integer id: keys) {
         String resName = (String)soundResourceNames.get(id);
         AppUtils.logDebug("SOUND: " + id.toString() + " - " + resName);
      }
   }

   @Override
   protected void attachBaseContext(Context base) {
      super.attachBaseContext(base);
      MultiDex.install(this);
   }

   /**
    * Guarded by the instance lock, like isStarted; safedkOnCreate and onBecameForeground write the
    * field directly instead.
    */
   public synchronized void setStarted(boolean started) {
      this.started = started;
   }

   public synchronized boolean isStarted() {
      return started;
   }

   @Override
   public void onCreate(){
      safedkOnCreate(this);
   }

   /**
    * The order matters. The framework onCreate runs first, then the static instance is set so
    * getInstance works for the services started next. The image cache is set up, and
    * setupNotifications runs last, so the sound table exists only once creation ends.
    */
   public static void safedkOnCreate(F24 app) {
      app.superOnCreate();
      instance = app;
      AppUtils.logDebug("******************************** F24 CREATED *********************");
      AppUtils.logTrace("F24 CREATE");
      inForeground = false;
      PushService.getInstance().applyStoredProtocol();
      AppServices.getInstance();
      StartupManager.getInstance();
      AppServices.getInstance().getMatchEventManager().register();
      initImageCache(app.getApplicationContext());
      app.started = true;
      app.setupNotifications();
   }

   /**
    * A static method cannot call super.onCreate, so this instance method makes that call for
    * safedkOnCreate.
    */
   private void superOnCreate() {
      super.onCreate();
   }

   public synchronized boolean isLoaded()
   {
      return loaded;
   }

   /**
    * When config is ready, it drops any pending 1001 so at most one refresh is queued, then posts
    * it at once or after 5000 ms; 1001 calls requestUpdates(false). When config is not ready, it
    * only snapshots the four slot ids as onBecameBackground does.
    */
   private void scheduleRefresh(boolean immediate)
   {
      if (AppConfig.getInstance().isReady()) {
         AppHolder.mainHandler.removeMessages(1001);
         if (immediate) {
            AppHolder.sendMessage(AppHolder.mainHandler, 1001, null, 0, 0, 0);
         } else {
            AppHolder.sendMessage(AppHolder.mainHandler, 1001, null, 0, 0, 5000);
         }
      } else {
         savedCompetitionId = AppServices.getInstance().getRangeCache().getRange(0) != null ?
             AppServices.getInstance().getRangeCache().getRange(0).getId(): -1;
         savedTeamId = AppServices.getInstance().getRangeCache().getRange(1) != null ?
             AppServices.getInstance().getRangeCache().getRange(1).getId(): -1;
         savedThirdId = AppServices.getInstance().getRangeCache().getRange(2) != null ?
             AppServices.getInstance().getRangeCache().getRange(2).getId(): -1;
         savedFourthId = AppServices.getInstance().getRangeCache().getRange(3) != null ? AppServices.getInstance().getRangeCache().getRange(3).getId(): -1;
      }
   }


   /**
    * Reads the user's stored sound id for the event's preference key, using the listed constant as
    * the default, and turns it into a raw resource id. getIdentifier returns 0 when no resource
    * matches, and then the small constant itself is returned, so the result is either a resource
    * id or a sound constant. Example: code 6 with nothing stored reads 13, maps to
    * "end_period_dflt" and returns that file's raw id.
    */
   public int getProfileSoundId(int eventCode)
   {
      int soundId;
      switch (eventCode)
      {
         case 1:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundGoal", soundGoal));
            soundId = soundId != 0 ? soundId: soundGoal;
            break;
         case 2:
         case 3:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundGoalCanceled", soundGoalError));
            soundId = soundId != 0 ? soundId: soundGoalError;
            break;
         case 4:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundGoalError", soundWhistle));
            soundId = soundId != 0 ? soundId: soundWhistle;
            break;
         case 6:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundHalfTime", soundHalfTime));
            soundId = soundId != 0 ? soundId: soundHalfTime;
            break;
         case 7:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundFullTime", soundFullTime));
            soundId = soundId != 0 ? soundId: soundFullTime;
            break;
         case 41:
         case 44:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundPeriod", soundPeriod));
            soundId = soundId != 0 ? soundId: soundPeriod;
            break;
         default:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundDefault", soundDefault));
            soundId = soundId != 0 ? soundId: soundDefault;
            break;
      }
      return soundId;
   }

   /**
    * Same lookup as getProfileSoundId, but keyed by the event types used for icons. Codes 2 and 10
    * share the canceled-goal key, and cards 20 and 25 use the goal-error key; 11, 21 and 26 are
    * not listed and fall to the default. Example: 25 with nothing stored reads soundWhistle (6)
    * and resolves "whistle".
    */
   public int getSoundIdForEvent (int eventCode)
   {
      int soundId;
      switch (eventCode)
      {
         case 1:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundGoal", soundGoal));
            soundId = soundId != 0 ? soundId: soundGoal;
            break;
         case 2:
         case 10:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundGoalCanceled", soundGoalError));
            soundId = soundId != 0 ? soundId: soundGoalError;
            break;
         case 20:
         case 25:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundGoalError", soundWhistle));
            soundId = soundId != 0 ? soundId: soundWhistle;
            break;
         case 47:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundFullTime", soundFullTime));
            soundId = soundId != 0 ? soundId: soundFullTime;
            break;
         case 43:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundHalfTime", soundHalfTime));
            soundId = soundId != 0 ? soundId: soundHalfTime;
            break;
         case 41:
         case 44:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundPeriod", soundPeriod));
            soundId = soundId != 0 ? soundId: soundPeriod;
            break;
         default:
            soundId = getRawResourceId(AppUtils.getIntPref("ProfileSoundDefault", soundDefault));
            soundId = soundId != 0 ? soundId: soundDefault;
            break;
      }
      return soundId;
   }

   /**
    * Looks up the name for the sound id, then resolves it as a raw resource in this package
    * through the inherited appContext; the result is 0 when no such resource exists.
    */
   public int getRawResourceId (int soundId) {
      String name = (String)soundResourceNames.get(soundId);
      return appContext.getResources().getIdentifier(name, "raw", appContext.getPackageName());
   }

   /**
    * Sets the volatile flag under the instance lock; isLoaded reads it the same way.
    */
   public synchronized void markLoaded () {
      loaded = true;
   }

   /**
    * Does nothing until config is ready. Otherwise it replaces any pending 1004 with one sent at
    * once or after 60000 ms; 1004 requests all odds once and does not reschedule itself.
    */
   public void schedulePeriodicCheck(boolean immediate) {
      if (AppConfig.getInstance().isReady()) {
         AppHolder.mainHandler.removeMessages(1004);
         if (immediate) {
            AppHolder.sendMessage(mainHandler, 1004, null, 0, 0, 0);
         } else {
            AppHolder.sendMessage(mainHandler, 1004, null, 0, 0, 60000);
         }
      }
   }

   /**
    * Stores the four slot ids so onBecameForeground can tell whether the selection changed, and
    * sends queued analytics.
    */
   @Override public void onBecameBackground() {
      savedCompetitionId = AppServices.getInstance().getRangeCache().getRange(0) != null ? AppServices.getInstance().getRangeCache().getRange(0).getId(): -1;
      savedTeamId = AppServices.getInstance().getRangeCache().getRange(1) != null ? AppServices.getInstance().getRangeCache().getRange(1).getId(): -1;
      savedThirdId = AppServices.getInstance().getRangeCache().getRange(2) != null ? AppServices.getInstance().getRangeCache().getRange(2).getId(): -1;
      savedFourthId = AppServices.getInstance().getRangeCache().getRange(3) != null ? AppServices.getInstance().getRangeCache().getRange(3).getId(): -1;
      getAnalyticsTracker().dispatch();
      // Drops queued match reloads so none run while the app is in the background.
      mainHandler.removeMessages(1002);
   }

   /**
    * Acts only after startup has set inForeground. If all four slot ids still match the snapshot
    * and all are positive, it posts a quick 1001 refresh at once; otherwise it asks for a full
    * update. Example: an empty slot 3 gives fourthId -1 and forces the full update. It then
    * restarts timers, screen, notification and ad state.
    */
   @Override public void onBecameForeground() {
      AppUtils.logTrace("APPMENU onBecameForeground " + inForeground);
      if (inForeground) {
         getAnalyticsTracker().startNewSession();
         int compId = AppServices.getInstance().getRangeCache().getRange(0) != null ?
             AppServices.getInstance().getRangeCache().getRange(0).getId() : -1;
         int fourthId = AppServices.getInstance().getRangeCache().getRange(3) != null ?
             AppServices.getInstance().getRangeCache().getRange(3).getId() : -1;
         int teamId = AppServices.getInstance().getRangeCache().getRange(1) != null ?
             AppServices.getInstance().getRangeCache().getRange(1).getId() : -1;
         int thirdId = AppServices.getInstance().getRangeCache().getRange(2) != null ?
             AppServices.getInstance().getRangeCache().getRange(2).getId() : -1;
         if (teamId == savedTeamId && compId == savedCompetitionId &&
             thirdId == savedThirdId &&
             compId > 0 && teamId > 0 && thirdId > 0 && fourthId > 0 &&
             fourthId == savedFourthId) {
            scheduleRefresh(true);
         } else {
            AppServices.getInstance().getMatchLoader().requestUpdates(true);
         }
         schedulePeriodicCheck(false);
         AppServices.getInstance().getMatchEventManager().scheduleReset();
         if (AppUtils.getBooleanPref(AppConstants.SettingsKeys.settingsKeys[2],
             AppConstants.SettingsKeys.settingsDefaults[2])) {
            AppUtils.setKeepScreenOn(true);
         } else {
            AppUtils.setKeepScreenOn(false);
         }
         NotificationManagerCompat.from(this).cancelAll();
         AppServices.getInstance().getAdManager().refresh();
         started = true;
      }
   }

   /**
    * Each case handles one what code. Any Throwable from a handler is printed and then dropped, so
    * it does not propagate out of the dispatch.
    */
   @Override protected void dispatchMessage(Message msg) {
      try {
         switch (msg.what) {
            // Code 1 with arg1 0 shows a toast for arg2 values 0, 1 or 2 (unsupported, supported,
            // error), and only if the menu exists; other arg2 values show nothing.
            case 1: {
               if (msg.arg1 == 0) {
                  if (AppMenu.getInstance() != null) {
                     if (msg.arg2 == 0) {
                        Toast.makeText(AppMenu.getInstance(), R.string.notifications_not_supported,
                            Toast.LENGTH_SHORT).show();
                     }
                     if (msg.arg2 == 1) {
                        Toast.makeText(AppMenu.getInstance(), R.string.notifications_supported,
                            Toast.LENGTH_SHORT).show();
                     }
                     if (msg.arg2 == 2) {
                        Toast.makeText(AppMenu.getInstance(), R.string.notifications_error,
                            Toast.LENGTH_SHORT).show();
                     }
                  }
               }
               break;
            }
            // Resets events on a new thread so the work does not run on the handler's thread.
            case 2000: {
               if (AppConfig.getInstance().isReady()) {
                  Runnable runnable = new Runnable() {
                     @Override public void run() {
                        AppServices.getInstance().getMatchEventManager().resetEvents();
                     }
                  };
                  Thread t = new Thread(runnable);
                  t.start();
               }
               break;
            }
            case 3000: {
               if (AppConfig.getInstance().isReady()) {
                  AppServices.getInstance().getAdManager().refresh();
               }
               break;
            }
            // Applies the match's stored mask to match arg2 again through setMatchNotifications.
            case 4000: {
               if (msg.arg1 == 0) {
                  int matchId = msg.arg2;
                  AppServices.getInstance().getNotificationsManager().setMatchNotifications(matchId, AppServices.getInstance().getNotificationsManager().getMatchMask(matchId));
               }
               break;
            }
            case 100: {
               applyAutoSleep();
               break;
            }
            // Startup finished: the app is marked in the foreground and initialized. arg1 -1 means
            // failure, and the message joins an apology line, then obj or a network-error text,
            // then "(arg2)" when arg2 is nonzero. Example: null obj and arg2 503 give apology,
            // network text, "(503)". The dialog is given 102, the code handled below.
            case 101: {
               AppUtils.logTrace("APP_STARTED");
               AppMenu.getInstance().onAppStarted();
               inForeground = true;
               AppServices.getInstance().markInitialized();
               AppConfig.getInstance().init(this);
               if (msg.arg1 == -1) {
                  String errMsg = AppUtils.getString(R.string.error_apologies) + "\n";
                  if (msg.obj != null) {
                     errMsg += (String)msg.obj;
                  } else {
                     errMsg += AppUtils.getString(R.string.error_net_connection);
                  }
                  if (msg.arg2 != 0) {
                     errMsg += "\n(" + msg.arg2 + ")";
                  }

                  MessageDialog.newInstance(errMsg,
                      102, R.string.dialog_retry, 0).show(
                      AppMenu.getInstance().getSupportFragmentManager(), "dialog");
               } else {
                  AppMenu.getInstance().onStartCompleted();
                  AppServices.getInstance().getMatchEventManager().scheduleReset();
               }
               break;
            }
            // Chains to scheduleRefresh(false), which posts 1001 after 5000 ms.
            case 1000: {
               scheduleRefresh(false);
               break;
            }
            case 1001: {
               AppServices.getInstance().getMatchLoader().requestUpdates(false);
               break;
            }
            // Reloads match arg1. onBecameBackground removes pending 1002 messages.
            case 1002: {
               if (AppConfig.getInstance().isReady()) {
                  AppServices.getInstance().getMatchLoader().requestMatchUpdate(msg.arg1);
               }
               break;
            }
            case 1003: {
               schedulePeriodicCheck(false);
               break;
            }
            case 1004: {
               AppServices.getInstance().getMatchLoader().requestAllOdds();
               break;
            }
            case 1005: {
               if (AppConfig.getInstance().isReady()) {
                  AppServices.getInstance().getMatchLoader().requestOdds(msg.arg1);
               }
               break;
            }
            // arg1 0 retries the push start; any other value ends the process.
            case 102: {
               if (msg.arg1 == 0) {
                  PushService.getInstance().requestStart();
               } else {
                  System.exit(0);
               }
               break;
            }
            // Unless arg1 is -1, opens this app's system details screen. NEW_TASK is needed
            // because the activity is started from the application context, not from an Activity.
            case 103: {
               if (msg.arg1 != -1) {
                  Uri uri = Uri.fromParts("package", AppHolder.getAppContext().getPackageName(), null);
                  Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  intent.setData(uri);
                  safedkStartActivity(this, intent);
               }
               break;
            }
            default:
               break;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * A null intent is ignored; otherwise the activity is started from the given context.
    */
   public static void safedkStartActivity(Context context, Intent intent) {
      if (intent == null) {
         return;
      }
      context.startActivity(intent);
   }
}
