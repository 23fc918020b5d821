package com.torravio.f24.app;

import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.libs.LibsHub;
import com.libs.ui.NavigationController;
import com.libs.ui.PreferencesController;
import com.libs.ui.TabbarController;
import com.libs.ui.ViewController;
import com.libs.utils.SoundManager;
import com.libs.utils.Utils;
import com.torravio.f24.R;
import com.torravio.f24.data.DataManager;
import com.torravio.f24.data.FavoritesManager;
import com.torravio.f24.data.PushManager;
import com.torravio.f24.data.adapters.EventsAdapter;
import com.torravio.f24.data.adapters.FavoriteMatchesAdapter;
import com.torravio.f24.data.adapters.LiveMatchesAdapter;
import com.torravio.f24.data.ads.AdsManager;
import com.torravio.f24.data.objects.DataAction;
import com.torravio.f24.net.gcm.RegistrationIntentService;
import com.torravio.f24.ui.CountriesVC;
import com.torravio.f24.ui.EventsVC;
import com.torravio.f24.ui.FavoriteMatchesVC;
import com.torravio.f24.ui.LiveMatchesVC;

import java.util.ArrayList;

/**
 * Host of the view-controller app: the launcher activity group. It holds the data managers, the app
 * handler and the page-view tracker that the controllers reach statically. It asks the server for
 * the user (init), then for today's matches; once they are in, its tab bar shows live matches,
 * countries, favourites, events and the preferences, and the matches are updated every
 * UPDATE_INTERVAL ms.
 */
public class F24 extends ActivityGroup {
	public static final long UPDATE_INTERVAL = 30000L;

	public static F24 instance;
	public static DataManager dataManager;
	public static AdsManager adsManager;
	public static PushManager pushManager;
	public static FavoritesManager favoritesManager;
	public static FavoriteMatchesVC favoritesMatchesVC;

	public GoogleAnalyticsTracker tracker;
	public Handler handler;

	private TabbarController tabbarController;
	/** The tabs' first screens, released with this activity. */
	private final ArrayList<ViewController> roots = new ArrayList<ViewController>();
	private boolean inForeground;

	private final Runnable updatesPoll = new Runnable() {
		@Override
		public void run() {
			dataManager.getUpdates();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		LibsHub.context = this;
		tracker = GoogleAnalyticsTracker.getInstance();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onMessage(msg);
			}
		};

		// Each manager's constructor may reach the ones made before it.
		dataManager = new DataManager();
		adsManager = new AdsManager();
		pushManager = new PushManager();
		favoritesManager = new FavoritesManager();

		setContentView(new ProgressBar(this));
		startService(new Intent(this, RegistrationIntentService.class));
		dataManager.doInit();
	}

	private void onMessage(Message msg) {
		switch (msg.what) {
		case 1001:
			dataManager.loadToday();
			break;
		case 1002:
			showRetry(new Runnable() {
				@Override
				public void run() {
					dataManager.doInit();
				}
			});
			break;
		case 1005:
			if (tabbarController == null) {
				showTabs();
			}
			scheduleUpdates();
			break;
		case 1006:
			showRetry(new Runnable() {
				@Override
				public void run() {
					dataManager.loadToday();
				}
			});
			break;
		case 1007:
		case 1008:
			scheduleUpdates();
			break;
		case 3000:
			// A tab was selected, perhaps leaving the preferences: the push events chosen there
			// go to the server.
			pushManager.refreshFlagsMask();
			break;
		}
	}

	private void scheduleUpdates() {
		handler.removeCallbacks(updatesPoll);
		handler.postDelayed(updatesPoll, UPDATE_INTERVAL);
	}

	private void showRetry(final Runnable retry) {
		Utils.showRetryDialog(this, R.string.AlertTitleError, R.string.error_net_connection, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				retry.run();
			}
		});
	}

	/** Built once today's matches are in: the countries list is made from the countries then known. */
	private void showTabs() {
		favoritesMatchesVC = new FavoriteMatchesVC(new FavoriteMatchesAdapter(this));
		PreferencesController preferences = new PreferencesController(R.layout.list_view, R.xml.preferences);

		ArrayList<ViewController> tabs = new ArrayList<ViewController>();
		tabs.add(navigationFor(new LiveMatchesVC(new LiveMatchesAdapter(this))));
		tabs.add(navigationFor(new CountriesVC()));
		tabs.add(navigationFor(favoritesMatchesVC));
		tabs.add(navigationFor(new EventsVC(new EventsAdapter(this))));
		tabs.add(preferences);

		tabbarController = new TabbarController(R.layout.tabbar);
		tabbarController.setTabActivities(tabs);
		setContentView(tabbarController.getView());
	}

	private NavigationController navigationFor(ViewController root) {
		roots.add(root);
		NavigationController navigation = new NavigationController(R.layout.navigation);
		navigation.pushViewController(root);
		return navigation;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tabbarController != null && tabbarController.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inForeground = true;
	}

	@Override
	protected void onDestroy() {
		// Their lists leave the managers, and the events timer stops, with the activity.
		for (ViewController root : roots) {
			root.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		inForeground = false;
		super.onPause();
	}

	public boolean isInForeground() {
		return inForeground;
	}

	public boolean isActive() {
		return inForeground;
	}

	/**
	 * After an update has been merged: the events it raised (DataAction's global flags, which the
	 * favourites-only preference filters) sound and vibrate as the preferences say, once per update.
	 */
	public void notifyUpdateEvents() {
		int type = DataAction.eventGoal ? PushManager.PUSH_ANDROID_GOAL
				: DataAction.eventGoalCancelled ? PushManager.PUSH_ANDROID_GOAL_CANCELLED
				: DataAction.eventCard ? PushManager.PUSH_ANDROID_YELLOW_CARD
				: DataAction.eventPeriod ? PushManager.PUSH_ANDROID_MATCH_HALF : -1;
		DataAction.clearGlobalEvents();
		if (type < 0 || !inForeground) {
			return;
		}
		int sound = getNotificationSound(type);
		if (sound != 0 && Utils.getBoolPref(this, "preference_sound", false)) {
			SoundManager.playSoundFile(this, sound);
		}
		if (Utils.getBoolPref(this, "preference_vibration", false)) {
			SoundManager.vibrate(this, 500);
		}
	}

	/** The status-bar icon for a push of the given type (PushManager.PUSH_ANDROID_*). */
	public static int getNotificationIcon(int type) {
		switch (type) {
		case PushManager.PUSH_ANDROID_GOAL:
			return R.drawable.status_notif_goal;
		case PushManager.PUSH_ANDROID_GOAL_CANCELLED:
			return R.drawable.status_notif_goal_cancelled;
		case PushManager.PUSH_ANDROID_GOAL_SCORER:
			return R.drawable.status_notif_scorer;
		case PushManager.PUSH_ANDROID_RED_CARD:
		case PushManager.PUSH_ANDROID_RED_CARD_PLAYER:
			return R.drawable.status_notif_red_card;
		case PushManager.PUSH_ANDROID_YELLOW_CARD:
		case PushManager.PUSH_ANDROID_YELLOW_CARD_PLAYER:
			return R.drawable.status_notif_yellow_card;
		case PushManager.PUSH_ANDROID_MATCH_WILL_START:
		case PushManager.PUSH_ANDROID_MATCH_SCHEDULED:
			return R.drawable.status_notif_reminder;
		case PushManager.PUSH_ANDROID_MATCH_STARTED:
			return R.drawable.status_notif_match_start;
		case PushManager.PUSH_ANDROID_MATCH_HALF:
			return R.drawable.status_notif_half_time;
		case PushManager.PUSH_ANDROID_MATCH_EXTRA:
		case PushManager.PUSH_ANDROID_MATCH_PENALTIES:
			return R.drawable.status_notif_second_half;
		case PushManager.PUSH_ANDROID_MATCH_FULL:
			return R.drawable.status_notif_end_time;
		case PushManager.PUSH_ANDROID_MATCH_MISSED_PENALTY:
		case PushManager.PUSH_ANDROID_MATCH_MISSED_PENALTY_PLAYER:
			return R.drawable.status_notif_missed_penalty;
		default:
			return R.drawable.status_notif_default;
		}
	}

	/**
	 * The raw sound for a push of the given type, found by name; 0 (the system's sound) when the
	 * app has none or is not running.
	 */
	public static int getNotificationSound(int type) {
		String name;
		switch (type) {
		case PushManager.PUSH_ANDROID_GOAL:
			name = "goal01";
			break;
		case PushManager.PUSH_ANDROID_GOAL_CANCELLED:
			name = "goal02";
			break;
		case PushManager.PUSH_ANDROID_GOAL_SCORER:
			name = "goal03";
			break;
		case PushManager.PUSH_ANDROID_RED_CARD:
		case PushManager.PUSH_ANDROID_RED_CARD_PLAYER:
		case PushManager.PUSH_ANDROID_YELLOW_CARD:
		case PushManager.PUSH_ANDROID_YELLOW_CARD_PLAYER:
			name = "error02";
			break;
		case PushManager.PUSH_ANDROID_MATCH_STARTED:
			name = "whistle";
			break;
		case PushManager.PUSH_ANDROID_MATCH_HALF:
		case PushManager.PUSH_ANDROID_MATCH_FULL:
			name = "end_period_dflt";
			break;
		default:
			name = "s_default";
			break;
		}
		return instance == null ? 0 : instance.getResources().getIdentifier(name, "raw", instance.getPackageName());
	}

	/**
	 * The smallest of the server's sizes that covers the view's larger side, the largest when none
	 * does; 0 while the view has no size yet.
	 */
	public static int getServerImageSize(int width, int height, int[] sizes) {
		int needed = Math.max(width, height);
		if (needed == 0) {
			return 0;
		}
		for (int size : sizes) {
			if (size >= needed) {
				return size;
			}
		}
		return sizes[sizes.length - 1];
	}
}
