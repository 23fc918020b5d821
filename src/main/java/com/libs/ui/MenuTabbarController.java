/*
 * Tab bar controller whose tab strip is toggled with the menu key and, while hideOnClick is true,
 * hides itself after a tab is chosen. The startup mode passed to the constructor sets the strip's
 * initial visibility. After that, onKeyDown and selectTabIndex show or hide it.
 */
package com.libs.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.torravio.f24.R;

public class MenuTabbarController extends TabbarController {
	
	public static final int STARTUP_MODE_HIDDEN = 0;
	public static final int STARTUP_MODE_AUTO_HIDE = 1;
	public static final int STARTUP_MODE_SHOWN = 2;
	
	/**
	 * Field initializers run after super(layout) returns, so the inherited view is already
	 * inflated when this lookup happens.
	 */
	private LinearLayout tabbar = (LinearLayout) view.findViewById(R.id.tabbar);
	private boolean hideOnClick = true;
	
	public MenuTabbarController(int layout) {
		this(layout, STARTUP_MODE_HIDDEN);
	}
	
	public MenuTabbarController(int layout, int startUpMode) {
		super(layout);
		
		// Auto-hide and shown both start visible and are handled the same way here. An unknown
		// mode keeps the visibility set in the layout.
		switch (startUpMode) {
		
		case STARTUP_MODE_HIDDEN:
			this.tabbar.setVisibility(View.GONE);
			break;
			
		case STARTUP_MODE_AUTO_HIDE:
			this.tabbar.setVisibility(View.VISIBLE);
			break;
		
		case STARTUP_MODE_SHOWN:
			this.tabbar.setVisibility(View.VISIBLE);
			break;
		}
		
	}
	
	public void setHideOnClick(boolean hide) {
		this.hideOnClick = hide;
	}
	
	public boolean isTabbarVisible() {
		return this.tabbar.getVisibility() == View.VISIBLE;
	}
	
	public void showTabbar() {
		this.tabbar.setVisibility(View.VISIBLE);
	}
	
	public void hideTabbar() {
		this.tabbar.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		
		// Menu always toggles the strip and consumes the key. Every other key goes to the
		// inherited tab bar handling, including back.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (this.isTabbarVisible()) this.hideTabbar();
			else this.showTabbar();
			retVal = true;
		}
		else {
			retVal = super.onKeyDown(keyCode, event);
		}
		
		return retVal;
		
	}
	
	@Override
	public void selectTabIndex(int index) {
		super.selectTabIndex(index);
		// This also runs when setTabActivities selects tab 0, so assigning tabs hides the strip as
		// well while hideOnClick is true.
		if (this.hideOnClick) {
			this.hideTabbar();
		}
	}
	
	
	
}
