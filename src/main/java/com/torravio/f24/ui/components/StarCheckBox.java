/*
 * Favorite toggle drawn as a large star: updateIcon picks the on or off favorite drawable from the
 * inherited checked flag, and each constructor only passes through to ImageCheckBox.
 */
package com.torravio.f24.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.torravio.f24.R;

public class StarCheckBox extends ImageCheckBox {
	
	public StarCheckBox(Context context) {
		super(context);
	}
	public StarCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public StarCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void updateIcon() {
		setImageResource(checked ? R.drawable.ico_favorite_on : R.drawable.ico_favorite_off);		
	}
}
