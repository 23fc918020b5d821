/*
 * Switches between child controllers shown one at a time in a container, with tab buttons tagged
 * "0", "1" and so on in the layout. setTabActivities binds children to buttons by position and
 * selects the first. selectTabIndex moves the highlight, swaps the container content, and sends
 * the lifecycle, tracking and handler notifications. Back returns to tab 0 when the selected child
 * does not handle it.
 */
package com.libs.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.libs.utils.Utils;

import java.util.ArrayList;

public class TabbarController extends ViewController {
	
	private ArrayList<ViewController> tabs = new ArrayList<ViewController>();
	/**
	 * Read by selectTabIndex to find the old button to un-highlight, even before any tabs are set.
	 */
	private int tabIndex = 0;
	
	public TabbarController(int layoutId) {
		super(layoutId);
		
		View.OnClickListener handler = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tags are decimal strings of the tab position; for example, tag "2" selects index
				// 2.
				int tabIndex = Integer.valueOf((String) v.getTag());
				TabbarController.this.selectTabIndex(tabIndex);
			}
			
		};
		
		// Tags "0" to "9" are scanned and the scan stops at the first missing one, so at most ten
		// buttons are wired and numbering must have no gaps.
		for(int i=0; i<10; i++) {
			View v = view.findViewWithTag(""+i);
			if (v == null) break;
			v.setOnClickListener(handler);
		}
		
	}
	
	public void setTabActivities(ArrayList<ViewController> list) {
		
		this.tabs.clear();
		this.tabs.addAll(list);
		
		for(int i=0; i<this.tabs.size(); i++) {
			ViewController ctrlIt = this.tabs.get(i);
			
			ctrlIt.tabbarController = this;
			
			// A missing button only leaves that tab without an icon.
			ImageButton button = (ImageButton) view.findViewWithTag(String.valueOf(i));
			
			if (button != null) {
				button.setImageResource(ctrlIt.tabIcon);
			}
			
		}
		
		// Selecting 0 first sends viewWillDisappear to the previously selected index, when it
		// exists in the new list.
		this.selectTabIndex(0);

	}
	
	/**
	 * Empty on purpose: children call this through setTitle, but tab titles are read only when a
	 * tab is selected.
	 */
	public void refreshTitle() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		if (this.selectedViewController() != null) {
			ret = this.selectedViewController().onKeyDown(keyCode, event);
		}
		
		if (!ret) {
			switch (keyCode) {
			
			case KeyEvent.KEYCODE_BACK:
				if (this.tabIndex > 0) {
					this.selectTabIndex(0);
					ret = true;
				}				
				break;
			}

		}
		
		return ret;
	}
	
	public void selectTabIndex(int index) {
		
		synchronized (this) {
			
			// Indexes at or past the number of tabs are ignored.
			if (index < this.tabs.size()) {


				// The old button is looked up by the current index before that index changes.
				ImageButton tab = (ImageButton) view.findViewWithTag(String.valueOf(this.tabIndex));

				tab.setBackgroundColor(android.R.color.transparent);
				tab.setSelected(false);

				// The old index can lie past the end after setTabActivities shrinks the list,
				// hence the bounds check.
				ViewController tabVC = this.tabIndex < this.tabs.size() ? this.tabs.get(this.tabIndex) : null;
				if (tabVC != null) {
					tabVC.viewWillDisappear();
				}

				this.tabIndex = index;

				tab = (ImageButton) view.findViewWithTag(String.valueOf(this.tabIndex));

				tab.setBackgroundResource(R.drawable.tabbar_selected_bg);
				tab.setSelected(true);

				tabVC = this.tabs.get(this.tabIndex);

				FrameLayout container = (FrameLayout) view.findViewById(R.id.container);

				// Only the selected child's view is in the container at any time.
				container.removeAllViews();
				container.addView(tabVC.getView());

				tabVC.viewWillAppear();

				// Spaces in the title become underscores for tracking; for example, title "My
				// Team" gives the suffix My_Team.
				String trackTab = tabVC.getTitle();

				if (trackTab != null && F24.instance != null) {

					F24.instance.tracker.trackPageView("F24.SelectedTab." + trackTab.replace(" ", "_"));

				}

				if(F24.instance != null && F24.instance.handler != null) {
					//Notify the app handler that a tab has been selected
					Utils.sendMessage(F24.instance.handler, 3000, null, this.tabIndex, 0);
				}
			}
			
		}
		
	}
	
	public int selectedTabIndex() {
		return this.tabIndex;
	}
	
	public ViewController selectedViewController() {
		// Null when no tabs have been set.
		return (this.tabs.size() == 0 ? null : this.tabs.get(this.tabIndex));
	}
	
}
