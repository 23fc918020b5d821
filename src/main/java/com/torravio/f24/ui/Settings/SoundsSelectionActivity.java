/*
 * Lets the user pick the sound for five match events: goal (three choices), and goal cancelled,
 * card, half time and full time (two choices each). onCreate inflates the layout, wires every
 * option row to onClick and shows a tick on the option whose sound resource matches the stored int
 * preference. onClick moves the tick to the tapped option, plays its sound as a preview and stores
 * the new resource id. On Android O and later it first deletes the notification channel named for
 * that event, because a channel's sound cannot be changed once the channel exists.
 */
package com.torravio.f24.ui.Settings;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.torravio.f24.R;
import com.torravio.f24.ui.app.F24;

import app.util.AppUtils;

import app.tabs.TabCallback;

import app.ads.NotificationEventSet;

public class SoundsSelectionActivity extends FragmentActivity implements TabCallback, View.OnClickListener {

	Button closeButton;
	/**
	 * One tick image per option; within each event at most one is visible, mirroring the stored
	 * preference.
	 */
	ImageView goal1Tick, goal2Tick, goal3Tick, halfTime1Tick, halfTime2Tick, 
			  card1Tick, card2Tick, goalCancel1Tick, goalCancel2Tick,
			  fullTime1Tick, fullTime2Tick;
	String settingsPrefix = "SettingsSound_";
	
	/**
	 * This TabCallback hook does no work: the screen's state comes only from onCreate and onClick.
	 */
	@Override
	public void refresh() {
		
	}

	/**
	 * This TabCallback hook does no work; the screen has a single view and no tabs to index.
	 */
	@Override
	public void setIndex(int index) {
			
	}
	
	@Override
	public void onClick(View v) {
		
		// Stays null below Android O. Every use sits behind the same SDK check, so it is never
		// dereferenced on older versions.
		NotificationManager notificationManager = null;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );
		}
		
		switch (v.getId()) {
		// Close only finishes, because each option was already saved when it was tapped.
		case R.id.close:
			finish();
			break;
		// All three goal options pass channel code 1, so switching between any of them removes the
		// same channel. The tick, the preview and the stored value are set together so that the
		// screen and the preference stay in step.
		case R.id.profile_sounds_goal_1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(1));
			}
			goal1Tick.setVisibility(View.VISIBLE);
			goal2Tick.setVisibility(View.INVISIBLE);
			goal3Tick.setVisibility(View.INVISIBLE);
			// Plays the choice at once as a preview; the stored value is what onCreate reads back
			// the next time this screen opens.
			AppUtils.playSoundResource(F24.soundGoal);
			AppUtils.putIntPref("ProfileSoundGoal", F24.soundGoal);
			break;
		// This option stores F24.soundGoalCancelled under the goal key; in each case the previewed
		// resource and the stored resource are the same.
		case R.id.profile_sounds_goal_2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(1));
			}
			goal1Tick.setVisibility(View.INVISIBLE);
			goal2Tick.setVisibility(View.VISIBLE);			
			goal3Tick.setVisibility(View.INVISIBLE);		
			AppUtils.playSoundResource(F24.soundGoalCancelled);
			AppUtils.putIntPref("ProfileSoundGoal", F24.soundGoalCancelled);
			break;
		case R.id.profile_sounds_goal_3:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(1));
			}
			goal1Tick.setVisibility(View.INVISIBLE);
			goal2Tick.setVisibility(View.INVISIBLE);			
			goal3Tick.setVisibility(View.VISIBLE);	
			AppUtils.playSoundResource(F24.soundScorer);
			AppUtils.putIntPref("ProfileSoundGoal", F24.soundScorer);
			break;
			
		// The goal-cancelled choices share channel code 2 and the key ProfileSoundGoalCanceled.
		case R.id.profile_sounds_goalc_1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(2));
			}
			goalCancel1Tick.setVisibility(View.VISIBLE);
			goalCancel2Tick.setVisibility(View.INVISIBLE);
			AppUtils.playSoundResource(F24.soundGoalError);
			AppUtils.putIntPref("ProfileSoundGoalCanceled", F24.soundGoalError);
			break;
		case R.id.profile_sounds_goalc_2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(2));
			}
			goalCancel1Tick.setVisibility(View.INVISIBLE);
			goalCancel2Tick.setVisibility(View.VISIBLE);
			AppUtils.playSoundResource(F24.soundWhistle);
			AppUtils.putIntPref("ProfileSoundGoalCanceled", F24.soundWhistle);
			break;
			
		// The card choices share channel code 20 and are stored under the key
		// ProfileSoundGoalError. onCreate reads that same key for the card ticks, so both places
		// must change together.
		case R.id.profile_sounds_card_1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(20));
			}
			card1Tick.setVisibility(View.VISIBLE);
			card2Tick.setVisibility(View.INVISIBLE);
			AppUtils.playSoundResource(F24.soundCard);
			AppUtils.putIntPref("ProfileSoundGoalError", F24.soundCard);
			break;
		case R.id.profile_sounds_card_2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(20));
			}
			card1Tick.setVisibility(View.INVISIBLE);
			card2Tick.setVisibility(View.VISIBLE);
			AppUtils.playSoundResource(F24.soundAlert);
			AppUtils.putIntPref("ProfileSoundGoalError", F24.soundAlert);
			break;
			
		// The half-time choices share channel code 43 and the key ProfileSoundHalfTime.
		case R.id.profile_sounds_ht_1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(43));
			}
			halfTime1Tick.setVisibility(View.VISIBLE);
			halfTime2Tick.setVisibility(View.INVISIBLE);
			AppUtils.playSoundResource(F24.soundHalfTime);
			AppUtils.putIntPref("ProfileSoundHalfTime", F24.soundHalfTime);
			break;
		case R.id.profile_sounds_ht_2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(43));				
			}
			halfTime1Tick.setVisibility(View.INVISIBLE);
			halfTime2Tick.setVisibility(View.VISIBLE);
			AppUtils.playSoundResource(F24.soundWhistleSecond);
			AppUtils.putIntPref("ProfileSoundHalfTime", F24.soundWhistleSecond);
			break;
			
		// The full-time choices share channel code 47 and the key ProfileSoundFullTime.
		case R.id.profile_sounds_ft_1:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(47));
			}
			fullTime1Tick.setVisibility(View.VISIBLE);
			fullTime2Tick.setVisibility(View.INVISIBLE);
			AppUtils.playSoundResource(F24.soundFullTime);
			AppUtils.putIntPref("ProfileSoundFullTime", F24.soundFullTime);
			break;
		case R.id.profile_sounds_ft_2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				notificationManager.deleteNotificationChannel(NotificationEventSet.getSoundName(47));
			}
			fullTime1Tick.setVisibility(View.INVISIBLE);
			fullTime2Tick.setVisibility(View.VISIBLE);
			AppUtils.playSoundResource(F24.soundWhistleThird);
			AppUtils.putIntPref("ProfileSoundFullTime", F24.soundWhistleThird);
			break;
		}
	}
	
	/**
	 * Each option row is both a click target and the parent of its tick. For every event the
	 * preference is read with the first option's sound as the default, so the first tick shows
	 * until the user chooses otherwise. For example, with no ProfileSoundGoal stored the read
	 * gives F24.soundGoal, so goal1Tick is visible and goal2Tick and goal3Tick are hidden. A
	 * stored value that equals none of an event's options leaves every tick of that event hidden.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.sounds_select_view);
        
        // Close is the only button; every other click target is an option row registered below.
        closeButton = (Button) this.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        
        // intDefault is reused for each event's stored sound; stringDefault is a boxed Integer
        // only so the log lines can call toString on it.
        int intDefault;
        Integer stringDefault;
        
        // goal
        LinearLayout profile_goal_1 = (LinearLayout) findViewById(R.id.profile_sounds_goal_1);
        profile_goal_1.setOnClickListener(this);
        // Read once here and compared against all three goal options below.
        intDefault = AppUtils.getIntPref("ProfileSoundGoal", F24.soundGoal);
        
        goal1Tick = (ImageView) findViewById(R.id.profile_sounds_goal_1_tick);
        if (intDefault == F24.soundGoal)
        	goal1Tick.setVisibility(View.VISIBLE);
        else
        	goal1Tick.setVisibility(View.INVISIBLE);
        
        LinearLayout profile_goal_2 = (LinearLayout) findViewById(R.id.profile_sounds_goal_2);
        profile_goal_2.setOnClickListener(this);
        goal2Tick = (ImageView) findViewById(R.id.profile_sounds_goal_2_tick);
        if (intDefault == F24.soundGoalCancelled)
        	goal2Tick.setVisibility(View.VISIBLE);
        else
        	goal2Tick.setVisibility(View.INVISIBLE);
        
        
        LinearLayout profile_goal_3 = (LinearLayout) findViewById(R.id.profile_sounds_goal_3);
        profile_goal_3.setOnClickListener(this);
        goal3Tick = (ImageView) findViewById(R.id.profile_sounds_goal_3_tick);
        if (intDefault == F24.soundScorer)
        	goal3Tick.setVisibility(View.VISIBLE);
        else
        	goal3Tick.setVisibility(View.INVISIBLE);
        

        LinearLayout profile_goalc_1 = (LinearLayout) findViewById(R.id.profile_sounds_goalc_1);
        profile_goalc_1.setOnClickListener(this);
        goalCancel1Tick = (ImageView) findViewById(R.id.profile_sounds_goalc_1_tick);
        intDefault = AppUtils.getIntPref("ProfileSoundGoalCanceled", F24.soundGoalError);
        if (intDefault == F24.soundGoalError)
        	goalCancel1Tick.setVisibility(View.VISIBLE);
        else
        	goalCancel1Tick.setVisibility(View.INVISIBLE);
        
        LinearLayout profile_goalc_2 = (LinearLayout) findViewById(R.id.profile_sounds_goalc_2);
        profile_goalc_2.setOnClickListener(this);
        goalCancel2Tick = (ImageView) findViewById(R.id.profile_sounds_goalc_2_tick);
        // Re-read with the same key and default as the line above, so it holds the same value; the
        // two goal-cancelled ticks therefore test one value and at most one becomes visible.
        intDefault = AppUtils.getIntPref("ProfileSoundGoalCanceled", F24.soundGoalError);
        if (intDefault == F24.soundWhistle)
        	goalCancel2Tick.setVisibility(View.VISIBLE);
        else
        	goalCancel2Tick.setVisibility(View.INVISIBLE);
        
        
  
        // cards
        LinearLayout profile_card_1 = (LinearLayout) findViewById(R.id.profile_sounds_card_1);
        profile_card_1.setOnClickListener(this);
        card1Tick = (ImageView) findViewById(R.id.profile_sounds_card_1_tick);
        intDefault = AppUtils.getIntPref("ProfileSoundGoalError", F24.soundCard);
        if (intDefault == F24.soundCard)
        	card1Tick.setVisibility(View.VISIBLE);
        else
        	card1Tick.setVisibility(View.INVISIBLE);
        
        LinearLayout profile_card_2 = (LinearLayout) findViewById(R.id.profile_sounds_card_2);
        profile_card_2.setOnClickListener(this);
        card2Tick = (ImageView) findViewById(R.id.profile_sounds_card_2_tick);
        // Same key and default as the card-1 read, which keeps the two card ticks consistent with
        // each other.
        intDefault = AppUtils.getIntPref("ProfileSoundGoalError", F24.soundCard);
        if (intDefault == F24.soundAlert)
        	card2Tick.setVisibility(View.VISIBLE);
        else
        	card2Tick.setVisibility(View.INVISIBLE);
        
        // Debug output of the stored card sound next to the two card option values; it changes no
        // state.
        stringDefault = AppUtils.getIntPref("ProfileSoundGoalError", F24.soundCard);
        AppUtils.logDebug("SOUND default card " + stringDefault.toString() + " c1: " + F24.soundCard + " c2: " + F24.soundAlert);
        
        // half time
        LinearLayout profile_ht_1 = (LinearLayout) findViewById(R.id.profile_sounds_ht_1);
        profile_ht_1.setOnClickListener(this);
        halfTime1Tick = (ImageView) findViewById(R.id.profile_sounds_ht_1_tick);
        intDefault = AppUtils.getIntPref("ProfileSoundHalfTime", F24.soundHalfTime);
        if (intDefault == F24.soundHalfTime)
        	halfTime1Tick.setVisibility(View.VISIBLE);
        else
        	halfTime1Tick.setVisibility(View.INVISIBLE);
        
        LinearLayout profile_ht_2 = (LinearLayout) findViewById(R.id.profile_sounds_ht_2);
        profile_ht_2.setOnClickListener(this);
        halfTime2Tick = (ImageView) findViewById(R.id.profile_sounds_ht_2_tick);
        // Same read as for the first half-time option, so only the option matching the stored
        // sound shows its tick.
        intDefault= AppUtils.getIntPref("ProfileSoundHalfTime", F24.soundHalfTime);
        if (intDefault == F24.soundWhistleSecond)
        	halfTime2Tick.setVisibility(View.VISIBLE);
        else
        	halfTime2Tick.setVisibility(View.INVISIBLE);
        
        stringDefault = AppUtils.getIntPref("ProfileSoundGoalError", F24.soundCard);
        AppUtils.logDebug("SOUND default card " + stringDefault.toString() + " c1: " + F24.soundHalfTime + " c2: " + F24.soundWhistleSecond);
        
        // full time
        LinearLayout profile_ft_1 = (LinearLayout) findViewById(R.id.profile_sounds_ft_1);
        profile_ft_1.setOnClickListener(this);
        fullTime1Tick = (ImageView) findViewById(R.id.profile_sounds_ft_1_tick);
        intDefault = AppUtils.getIntPref("ProfileSoundFullTime", F24.soundFullTime);
        if (intDefault == F24.soundFullTime)
        	fullTime1Tick.setVisibility(View.VISIBLE);
        else
        	fullTime1Tick.setVisibility(View.INVISIBLE);
        
        LinearLayout profile_ft_2 = (LinearLayout) findViewById(R.id.profile_sounds_ft_2);
        profile_ft_2.setOnClickListener(this);
        fullTime2Tick = (ImageView) findViewById(R.id.profile_sounds_ft_2_tick);
        // Same read as for the first full-time option; each of the two ticks compares this one
        // value with its own sound.
        intDefault= AppUtils.getIntPref("ProfileSoundFullTime", F24.soundFullTime);
        if (intDefault == F24.soundWhistleThird)
        	fullTime2Tick.setVisibility(View.VISIBLE);
        else
        	fullTime2Tick.setVisibility(View.INVISIBLE);

	}

	/**
	 * This TabCallback hook does no work; the activity holds nothing beyond its views and needs no
	 * cleanup.
	 */
	@Override
	public void destroy() {
		
	}

}
