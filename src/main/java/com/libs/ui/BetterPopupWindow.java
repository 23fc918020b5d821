/*
 * Wraps a PopupWindow that sizes itself to its content, has an opaque white background and is tied
 * to one anchor view. Content comes from setContentView, either called directly or from a
 * subclass's onCreate override. showLikePopDownMenu calls onCreate and then shows the window below
 * the anchor, and dismiss closes it.
 */
package com.libs.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A menu that drops down below its anchor. Subclasses build its content in onCreate, which runs
 * each time the menu is shown; a touch outside closes it.
 */
public class BetterPopupWindow {
	protected final View anchor;
	private final PopupWindow window;

	public BetterPopupWindow(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		window.setOutsideTouchable(true);
		window.setFocusable(true);
	}

	protected void onCreate() {
	}

	public void setContentView(View root) {
		window.setContentView(root);
	}

	public void showLikePopDownMenu() {
		onCreate();
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
