/*
 * Handles push notifications: device registration, the notification-type bit mask and the push
 * subscription for each match. The mask is built from the "preference_push_flags" preference and
 * sent along with every match enable. register() starts C2DM registration. register(token) then
 * sends the token to the server, saves it on success and sends message 2003. Each match id is
 * tracked in up to three collections: the enabled set, in-flight operations in matchListWorking,
 * and failed operations in matchListError. All checks lock matchListEnabled's monitor. enableMatch
 * and disableMatch start a network call only when nothing is in flight for that id. Their
 * callbacks move the id between the collections and tell dataManager the match changed.
 */
package com.torravio.f24.data;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.net.TorravioC2DMReceiver;
import com.torravio.f24.net.NetworkCall;
import com.torravio.f24.net.NetworkManager;
import com.libs.utils.DataStore;
import com.libs.utils.LOG;
import com.libs.utils.MessageDispatcher;
import com.libs.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;

public class PushManager extends MessageDispatcher {
	/**
	 * -1 means the mask has not been read yet. refreshFlagsMask uses this to skip the server
	 * update on the first read, which comes from the constructor.
	 */
	private int flagsMask = -1;

	DataStore pushPrefStore;
	
	private final HashSet<String> matchListEnabled = new HashSet<String>();
	private final HashMap<String, PushStatus> matchListWorking = new HashMap<String, PushStatus>();
	private final HashMap<String, PushStatus> matchListError = new HashMap<String, PushStatus>();
	
	/**
	 * Records which operation (ENABLING or DISABLING) is in flight for a match. If the call fails,
	 * the same object moves to matchListError.
	 */
	private class PushStatus {
		public static final int ENABLING = 1;
		public static final int DISABLING = 2;
		
		public int operation;
	}
		
	/**
	 * Sequential codes from 0 to 16 for notification kinds; they are separate from the bit flags
	 * below.
	 */
	public static final int PUSH_ANDROID_GENERAL 						= 0;
	public static final	int PUSH_ANDROID_GOAL 							= 1;
	public static final	int PUSH_ANDROID_GOAL_CANCELLED 				= 2;
	public static final	int PUSH_ANDROID_GOAL_SCORER 					= 3;
	public static final	int PUSH_ANDROID_RED_CARD 						= 4;
	public static final	int PUSH_ANDROID_RED_CARD_PLAYER 				= 5;
	public static final	int PUSH_ANDROID_YELLOW_CARD 					= 6;
	public static final	int PUSH_ANDROID_YELLOW_CARD_PLAYER 			= 7;
	public static final	int PUSH_ANDROID_MATCH_WILL_START 				= 8;
	public static final	int PUSH_ANDROID_MATCH_STARTED 					= 9;
	public static final	int PUSH_ANDROID_MATCH_HALF 					= 10;
	public static final	int PUSH_ANDROID_MATCH_EXTRA 					= 11;
	public static final	int PUSH_ANDROID_MATCH_PENALTIES 				= 12;
	public static final	int PUSH_ANDROID_MATCH_FULL 					= 13;
	public static final	int PUSH_ANDROID_MATCH_SCHEDULED 				= 14;
	public static final	int PUSH_ANDROID_MATCH_MISSED_PENALTY 			= 15;
	public static final	int PUSH_ANDROID_MATCH_MISSED_PENALTY_PLAYER 	= 16;
	
	/**
	 * Bit flags combined into flagsMask. GENERAL is 0, so it adds no bit. END_OF_PERIOD, 0x3800,
	 * equals HALF | EXTRA | PENALTIES (0x800 | 0x1000 | 0x2000). MATCH_ENDED has the same value as
	 * PUSH_MATCH_FULL.
	 */
	public static final int PUSH_FLAGS_GROUP_GENERAL=0x00000000;
	public static final int PUSH_FLAGS_GROUP_GOAL=0x00000001;
	public static final int PUSH_FLAGS_GROUP_SCORER=0x00000002;
	public static final int PUSH_FLAGS_GROUP_RED_CARD=0x00000010;
	public static final int PUSH_FLAGS_GROUP_YELLOW_CARD=0x00000020;
	public static final int PUSH_FLAGS_GROUP_REMINDER=0x00000200;
	public static final int PUSH_FLAGS_GROUP_KICKOFF=0x00000400;
	public static final int PUSH_FLAGS_GROUP_END_OF_PERIOD=0x00003800;
	public static final int PUSH_FLAGS_GROUP_MATCH_ENDED=0x00004000;
	public static final int PUSH_FLAGS_GROUP_MISSED_PENALTY=0x00020000;
	
	public static final int PUSH_GOAL=PUSH_FLAGS_GROUP_GOAL;
	public static final int PUSH_GOAL_SCORER=PUSH_FLAGS_GROUP_SCORER;
	public static final int PUSH_RED_CARD=PUSH_FLAGS_GROUP_RED_CARD;
	public static final int PUSH_YELLOW_CARD=PUSH_FLAGS_GROUP_YELLOW_CARD;
	public static final int PUSH_MATCH_WILL_START=PUSH_FLAGS_GROUP_REMINDER;
	public static final int PUSH_MATCH_STARTED=PUSH_FLAGS_GROUP_KICKOFF;
	public static final int PUSH_MATCH_HALF=0x00000800;
	public static final int PUSH_MATCH_EXTRA=0x00001000;
	public static final int PUSH_MATCH_PENALTIES=0x00002000;
	public static final int PUSH_MATCH_FULL=0x00004000;
	public static final int PUSH_MATCH_SCHEDULED=0x00008000;
	public static final int PUSH_MATCH_MISSED_PENALTY=PUSH_FLAGS_GROUP_MISSED_PENALTY;
	
	public static final int PUSH_CARD_PLAYER = 0x00000040;
	
	public PushManager() {
		pushPrefStore = new DataStore("Futbol24_" + this.getClass().getCanonicalName());
		refreshFlagsMask();
	}
	
	/**
	 * The preference holds decimal integers separated by "|", and they are ORed together. For
	 * example, "1|16|1024" gives 1041, and empty pieces are skipped, so "1||2" gives 3. An empty
	 * preference gives 0. If a piece does not parse, the exception is caught before the
	 * assignment, so flagsMask keeps its old value.
	 */
	public void refreshFlagsMask() {
		String mask = Utils.getStringPref(F24.instance, "preference_push_flags", "");
		
		int newflagsMask = 0;
		try {
			if (Utils.isStringEmpty(mask) == false){
				String[] flags;
				if (mask.contains("|")) {				
					flags = mask.split("\\|");
				} else {
					flags = new String[] {mask};
				}
				
				for (String f : flags) {
					if (Utils.isStringEmpty(f) == false) {
						int flag = Integer.parseInt(f);
						newflagsMask |= flag;
					}
				}	
			}
			
			// The server is told only when the mask really changed and this is not the first read.
			if (newflagsMask != flagsMask && flagsMask != -1) {
				NetworkManager.setPushType(newflagsMask, null);
			}

			flagsMask = newflagsMask;
			// The tracking call runs on every refresh, even when the mask is the same.
			F24.instance.tracker.trackPageView("Push.SetMask." + flagsMask);
			
			LOG.i("PushManager - new mask '" + mask + "' -> '" + flagsMask + "'");
		}catch (Exception e) {
			LOG.e("PushManager - error reading new mask");
			e.printStackTrace();
		}
	}
	
	public boolean isPushServiceActive() {
		// Push counts as active only if the user preference is on and the C2DM receiver reports
		// that it is registered.
		return Utils.getBoolPref(F24.instance, "preference_push_enablepush", false) && TorravioC2DMReceiver.isRegistered();
	}
	
	public void register() {
		boolean pushOn = Utils.getBoolPref(F24.instance, "preference_push_enablepush", false);

		// When the preference is off, nothing is sent. The PendingIntent identifies the app to the
		// C2DM service, and "sender" names the sending account.
		if (pushOn) {
			LOG.d("Registering for push...");
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
	    	registrationIntent.putExtra("app", PendingIntent.getBroadcast(F24.instance, 0, new Intent(), 0));
	    	registrationIntent.putExtra("sender", "push.sender@mail.example");
	    	F24.instance.startService(registrationIntent);
		}
	}

	/**
	 * Hands the push token to the server; once it is taken the device counts as registered.
	 */
	public void register(final String token) {
		NetworkManager.registerForPush(token, new NetworkCall.Listener() {
			@Override
			public void onSuccess(NetworkCall call) {
				// The token is saved only after the server accepts it. A failure only logs, so a
				// later attempt has to call register again.
				Utils.setStringPref(F24.instance, "push_registration_id", token);
				sendUpdateMessage();
			}

			@Override
			public void onFailure(NetworkCall call) {
				onRegistrationFailed();
			}
		});
	}

	public void onRegistrationFailed() {
		LOG.e("PushManager - push registration failed");
	}
	
	public void unregister() {
		// A toast confirms a successful unregistration. A failure is ignored without any message.
		NetworkManager.unregisterForPush(new NetworkCall.Listener() {
			@Override
			public void onSuccess(NetworkCall call) {
				Toast.makeText(F24.instance, 
						       Utils.getLocalizedText(F24.instance, R.string.c2dm_unregistered), 
						       Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(NetworkCall call) {
			}
		});
	}
	
	public void enableMatch(final String matchId) {
		// The reminder dialog appears once per install, because "first_push" is saved as 1 right
		// after it is shown.
		if (pushPrefStore.getInt("first_push", 0) == 0) {
			Utils.showInfoDialog(F24.instance, 
					             R.string.AlertTitleInfo, 
					             R.string.AlertTextFirstPushReminder, 
					             null);
			pushPrefStore.setInt("first_push", 1);
		}
		
		synchronized (matchListEnabled) {
			// If an operation is already in flight for this id, the request is dropped, not
			// queued. The id does not have to be disabled first, so enabling an enabled match
			// registers it again with the current flagsMask.
			if (isWorkingOnMatch(matchId) == false) {
				PushStatus status = new PushStatus();
				status.operation = PushStatus.ENABLING;
				matchListWorking.put(matchId, status);
				
				// On success the id joins the enabled set and leaves the working and error maps,
				// and dataManager is told the match changed. On failure the status moves from
				// working to error, and the enabled set is not touched.
				NetworkManager.registerPushForMatch(matchId, flagsMask, new NetworkCall.Listener() {
					@Override
					public void onSuccess(NetworkCall call) {
						matchListEnabled.add(matchId);
						matchListWorking.remove(matchId);
						matchListError.remove(matchId);
						
						LOG.d("PushManager - match '" + matchId + "' enabled. (" + flagsMask + ")");
						F24.dataManager.dataUpdated.matchChanged(matchId);
					}

					@Override
					public void onFailure(NetworkCall call) {
						PushStatus status = matchListWorking.get(matchId);
						matchListWorking.remove(matchId);
						matchListError.put(matchId, status);

						LOG.d("PushManager - match '" + matchId + "' error enabling. (\"+flag+\")");
					}
				});
			}
		}
	}
	
	public void disableMatch(final String matchId) {
		synchronized (matchListEnabled) {
			// Disabling happens only when the match is enabled and idle; otherwise the call does
			// nothing.
			if (isMatchEnabled(matchId) && isWorkingOnMatch(matchId) == false) {
				PushStatus status = new PushStatus();
				status.operation = PushStatus.DISABLING;
				matchListWorking.put(matchId, status);
				
				NetworkManager.unregisterPushForMatch(matchId, new NetworkCall.Listener() {
					@Override
					public void onSuccess(NetworkCall call) {
						matchListEnabled.remove(matchId);
						matchListWorking.remove(matchId);
						matchListError.remove(matchId);

						LOG.d("PushManager - match '" + matchId + "' disabled.");
						F24.dataManager.dataUpdated.matchChanged(matchId);
					}

					@Override
					public void onFailure(NetworkCall call) {
						PushStatus status = matchListWorking.get(matchId);
						matchListWorking.remove(matchId);
						matchListError.put(matchId, status);

						LOG.d("PushManager - match '" + matchId + "' error disabling.");
					}
				});
			}
		}
	}
	
	public void matchEnabledFromServer(String matchId) {
		// Marks a match as enabled without a network call, to reflect a subscription the server
		// already has.
		synchronized (matchListEnabled) {
			matchListEnabled.add(matchId);
		}
	}
	
	public boolean isMatchEnabled(String matchId) {
		synchronized (matchListEnabled) {
			return matchListEnabled.contains(matchId);
		}
	}
	
	public boolean isWorkingOnMatch(String matchId) {
		synchronized (matchListEnabled) {
			// Reads matchListWorking under the matchListEnabled lock, the same lock enableMatch
			// and disableMatch hold while they add entries.
			return matchListWorking.get(matchId) != null;
		}
	}
	
	public void sendUpdateMessage() {
		// Message 2003 is sent after a push token has been registered successfully.
		dispatchMessage(2003, this);
	}
}
