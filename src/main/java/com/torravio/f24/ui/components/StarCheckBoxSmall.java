/*
 * Same favorite toggle as StarCheckBox, but updateIcon uses the small on and off star drawables
 * from the inherited checked flag; each constructor only passes through to ImageCheckBox.
 */
package com.torravio.f24.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import com.torravio.f24.R;

public class StarCheckBoxSmall extends ImageCheckBox {
	
	public StarCheckBoxSmall(Context context) {
		super(context);
	}
	public StarCheckBoxSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public StarCheckBoxSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void updateIcon() {
		setImageResource(checked ? R.drawable.ico_favorite_small_on : R.drawable.ico_favorite_small_off);		
	}
}
