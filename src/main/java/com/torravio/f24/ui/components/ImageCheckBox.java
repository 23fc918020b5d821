/*
 * Keeps a checked flag that each click inverts before updateIcon redraws; the base updateIcon does
 * nothing.
 */
package com.torravio.f24.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that toggles between checked and unchecked on each click; subclasses pick the image for
 * each state in updateIcon.
 */
public class ImageCheckBox extends ImageView {
	protected boolean checked;

	public ImageCheckBox(Context context) {
		this(context, null);
	}

	public ImageCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Runs during construction, before a subclass's own field initialisers, so an override
		// must not rely on them.
		updateIcon();
	}

	protected void updateIcon() {
	}

	@Override
	public boolean performClick() {
		// Toggled before super.performClick, so click listeners already see the new state.
		checked = !checked;
		updateIcon();
		return super.performClick();
	}
}
