/*
 * Image button that darkens its image while it is pressed. It listens to its own touch events and
 * switches a lighting color filter on or off.
 */
package com.libs.ui;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

public class ImageButtonEx extends ImageButton implements View.OnTouchListener {
	
	LightingColorFilter filter;

	public ImageButtonEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageButtonEx(Context context) {
		super(context);
		init();
	}

	
	private void init() {
		// Each channel is multiplied by 0x88 (136 of 255), which roughly halves brightness, and
		// the zero add term leaves it at that.
		filter = new LightingColorFilter(0x888888, 0);
		// A view holds one OnTouchListener, so setting another listener on this button replaces
		// this one and ends the pressed effect.
		this.setOnTouchListener(this);
	}
	
	private void changeAppareance(boolean touched) {
		this.setColorFilter(touched ? filter : null);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_UP:
			changeAppareance(false);
			break;
			
		case MotionEvent.ACTION_DOWN:
			changeAppareance(true);
			break;
			
		}
		// Returning false leaves the event unconsumed, so normal click handling, including any
		// OnClickListener, still runs.
		return false;
	}
	

}
