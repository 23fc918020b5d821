/*
 * Wraps a preferences activity, run inside the shared ActivityGroup's local activity manager, as a
 * view controller. It uses that activity's window decor view as its view. The constructor sets the
 * static preferencesXmlId before the activity is looked up or started. It then keeps the activity
 * for refresh and findPreference.
 */
package com.libs.ui;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.widget.BaseAdapter;

import com.torravio.f24.R;
import com.libs.LibsHub;
import com.libs.ui.preferences.MyPreferences;

public class PreferencesController extends ViewController {
	
	private MyPreferences prefActivity;
	
	public Activity getPreferencesActivity() {
		
    	String ACTIVITY = "com.libs.uit.preferences.MyPreferences";
    	
    	// An activity already registered under this id is reused, so later instances share the
    	// same activity.
    	Activity prefsA = LibsHub.context.getLocalActivityManager().getActivity(ACTIVITY);
    	
    	if(prefsA==null) {
    		try {
        		if (LibsHub.context.getLocalActivityManager().getActivity(ACTIVITY) == null) {
        			// startActivity runs the activity under the given id. A failure is only
        			// printed, and the lookup below then returns null.
        			LibsHub.context.getLocalActivityManager().startActivity(ACTIVITY, new Intent(LibsHub.context, MyPreferences.class));
        		}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		
    		prefsA = LibsHub.context.getLocalActivityManager().getActivity(ACTIVITY);		
    	}
    	
    	return prefsA;
	}
	
	public void refresh() {
		// Assumes the list adapter is a BaseAdapter. Notifying it redraws the preference rows from
		// their current values.
		BaseAdapter adapter = (BaseAdapter) prefActivity.getListAdapter();
		adapter.notifyDataSetChanged();
	}
	
	public Preference findPreference(String key) {
		return prefActivity.findPreference(key);		
	}
	
	public PreferencesController(int layoutId, int preferencesXmlId) {
		super(layoutId);
		
		// The preferencesXmlId argument selects the preference screen to show.
		MyPreferences.preferencesXmlId = preferencesXmlId;
		this.prefActivity = (MyPreferences) this.getPreferencesActivity();
		// Replaces the view that the superclass constructor inflated from layoutId.
		this.view = prefActivity.getWindow().getDecorView();
		
	}
	
	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
	}
	
	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
	}
	
	@Override
	public void viewDidDisappear() {
		super.viewDidDisappear();
	}
	
}
