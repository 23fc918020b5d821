/*
 * Lets the user choose which notification events are active, either for the global settings (id 0)
 * or for one match, team or competition (nonzero id, with type 0, 1 or 2 picking which). onCreate
 * reads the intent extras and passes them to setup, which builds the layout and a
 * NotificationAdapter whose eventSet holds the selection. The two selection buttons step through
 * select-all, select-none and filter reset via applySelection, which tracks the next action in
 * allSelected and selectionMode. Close and back both store the resulting mask through
 * applyEventSettings before finishing with RESULT_OK; skip finishes without storing it.
 */
package com.torravio.f24.ui.Notifications;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import adapters.NotificationAdapter;

import com.torravio.f24.R;
import com.torravio.f24.ui.app.AppConstants;

import app.util.AppUtils;

import app.state.AppServices;

public class NotificationActivity extends ListActivity implements View.OnClickListener {
	int notificationId, type;
	Button closeButton, skipButton, primaryButton, secondaryButton;
	NotificationAdapter adapter = null;

	/**
	 * Next action for button1: 1 clears every selection, 0 selects all.
	 */
	int allSelected;
	/**
	 * Next action for button2: 0 selects all, 2 reapplies the default filter; it becomes 2 after
	 * any select-all or clear in the nonzero-id branch.
	 */
	int selectionMode;
	
	/**
	 * Must run before the other methods, because it assigns the button fields and the adapter that
	 * they dereference. The adapter is built only once, so a second call keeps the existing one;
	 * an id of 0 uses the constructor without an id.
	 */
	public void setup(int itype, int iId, boolean override) {
		type = itype;
		notificationId = iId;

		setContentView(R.layout.notifications);
		
		ListView list = (ListView) this.findViewById(android.R.id.list);
		
        closeButton = (Button) this.findViewById(R.id.close);
        primaryButton = (Button) this.findViewById(R.id.button1);
        secondaryButton = (Button) this.findViewById(R.id.button2);
        skipButton = (Button) this.findViewById(R.id.skip);

        closeButton.setOnClickListener(this);
		primaryButton.setVisibility(View.INVISIBLE);
		secondaryButton.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.INVISIBLE);

        // Runs after the buttons are looked up because it sets their text; afterwards allSelected
        // is 1 and selectionMode is 0.
        resetButtons();
        
		if(this.adapter == null) {
			if(notificationId == 0)
				adapter = new NotificationAdapter(this, getLayoutInflater(), type);
			else
				adapter = new NotificationAdapter(this, getLayoutInflater(), type, notificationId);
			setListAdapter(adapter);
			list.setOnItemClickListener(adapter);
		}
	}

	/**
	 * A number of 1 takes button1's stored action and 2 takes button2's; any other value only
	 * resets the texts, with allSelected 0 and selectionMode 2. Example with a nonzero id right
	 * after resetButtons: button1 reads allSelected 1, clears the selections and sets allSelected
	 * to 0, so its next press selects all. Button2 reads selectionMode 0, selects all and moves to
	 * 2, so its next press applies the filter and calls resetButtons.
	 */
	void applySelection(int number) {
		int mode;

		switch (number) {
		case 1:
			mode = allSelected;
			break;
		case 2:
			mode = selectionMode;
			break;
		default:
			// only reset the button state
			primaryButton.setText(R.string.notifications_events_select_all);
			secondaryButton
					.setText(R.string.notifications_events_set_default);
			allSelected = 0;
			selectionMode = 2;
			adapter.notifyDataSetChanged();
			return;
		}

		// With id 0 only the selection changes; allSelected and selectionMode keep their values,
		// so repeated presses repeat the same action.
		if (notificationId == 0) {
			switch (mode) {
			case 0:
				// select all
				adapter.eventSet.selectAll();
				break;
			case 1:
				// select none
				adapter.eventSet.clearSelections();
				break;
			}
		} else {

			switch (mode) {
			case 0:
				adapter.eventSet.selectAll();

				primaryButton.setText(R.string.notifications_events_remove_all);
				secondaryButton
						.setText(R.string.notifications_events_set_default);
				allSelected = 1;
				selectionMode = 2;
				break;
			case 1:
				// select none
				adapter.eventSet.clearSelections();

				primaryButton.setText(R.string.notifications_events_select_all);
				secondaryButton
						.setText(R.string.notifications_events_set_default);
				allSelected = 0;
				selectionMode = 2;
				break;
			case 2:
				// reset filter
				adapter.eventSet.applyFilter(type, notificationId);
				resetButtons();
				break;
			}
		}

		// Redraws the list so the checked rows match the eventSet.
		adapter.notifyDataSetChanged();
	}
	
	public void selectNone() {
		applySelection(0);
	}

	public void resetButtons() {
		allSelected = 1;
		selectionMode = 0;
		
		primaryButton.setText(R.string.notifications_events_remove_all);
		secondaryButton.setText(R.string.notifications_events_select_all);
	}
	
	public void finishWithResult() {
		setResult(RESULT_OK, this.getIntent());
		finish();
	}

	
	/**
	 * Writes the adapter's selection mask to an int preference chosen by type when id is 0, and
	 * otherwise to the notifications manager for that match, team or competition. A type outside 0
	 * to 2 stores nothing.
	 */
	public void applyEventSettings() {
		// apply event list as per settings
		if(notificationId == 0) {
			switch (type) {
			case 0:
				AppUtils.putIntPref(AppConstants.SettingsKeys.settingsKeys[4], adapter.eventSet.getMask());
				break;
			case 1:
				AppUtils.putIntPref(AppConstants.SettingsKeys.settingsKeys[10], adapter.eventSet.getMask());
				break;
			case 2:
				AppUtils.putIntPref(AppConstants.SettingsKeys.settingsKeys[11], adapter.eventSet.getMask());
				break;
			}
		} else {
			switch (type) {
			case 0:
				AppServices.getInstance().getNotificationsManager().setMatchNotifications(notificationId, adapter.eventSet.getMask());
				break;
			case 1:
				AppServices.getInstance().getNotificationsManager().setTeamNotifications(notificationId, adapter.eventSet.getMask());
				break;
			case 2:
				AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(notificationId, adapter.eventSet.getMask());
				break;
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			// apply event list as per settings
			applyEventSettings();
			
			finishWithResult();
			break;
		// Leaves without storing the selection.
		case R.id.skip:
			finishWithResult();
			break;
		case R.id.button1:
			applySelection(1);
			break;
		case R.id.button2:
			applySelection(2);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		setup(	intent.getIntExtra("type", 0), 
				intent.getIntExtra("id", 0), 
				intent.getBooleanExtra("settingsMatch", false));
	}
	
	/**
	 * Back stores the selection as close does and then finishes; returning true consumes the key,
	 * so only these steps run for it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    if((keyCode == android.view.KeyEvent.KEYCODE_BACK)){
	    	// apply event list as per settings
			applyEventSettings();
			
			finishWithResult();
			
	    	super.onBackPressed();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

}
