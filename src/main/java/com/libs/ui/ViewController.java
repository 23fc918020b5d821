/*
 * Base class for a screen. It inflates its layout through the shared context, carries a title and
 * a tab icon, and has empty lifecycle and key hooks that NavigationController and TabbarController
 * call. Those parents set navigationController and tabbarController, so setTitle can make them
 * refresh.
 */
package com.libs.ui;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.libs.LibsHub;
import com.libs.utils.Utils;

public class ViewController {
	
	protected View view;
	private String title;
	protected NavigationController navigationController;
	protected TabbarController tabbarController;
	public int tabIcon;
	
	public ViewController(int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(LibsHub.context);
		// Inflated without a parent; the owning controller attaches it to its container.
		this.view = inflater.inflate(layoutId, null, false);
	}
	
	public View getView() {
		return this.view;
	}
	
	public void viewWillAppear() {}
	public void viewDidAppear() {}
	public void viewWillDisappear() {}
	public void viewDidDisappear() {}
	
	//Notifies that this view controller has been selected
	public void controllerSelected(ViewController parent) {}
	
	public void setTitle(String title) {
		this.title = title;
		
		if (navigationController != null) {
			navigationController.refreshTitle();
		}
		
		if (tabbarController != null) {
			tabbarController.refreshTitle();
		}
	}
	
	public void setTitle(int stringId) {
		this.setTitle(Utils.getLocalizedText(stringId));
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false lets the parent apply its default, such as popping on back or switching
		// to tab 0.
		return false;
	}
	
	/**
	 * NavigationController calls this after a pop, and getView returns null afterwards.
	 * tabbarController is left set.
	 */
	public void release() {
		view = null;
		navigationController = null;
	}
}
