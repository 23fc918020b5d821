/*
 * Static globals: the ActivityGroup other classes use as their Context, and r.
 */
package com.libs;

import android.app.ActivityGroup;

import com.torravio.f24.R;

public class LibsHub {
	static public ActivityGroup context;
	static public R r;
	
	static public R r()
	{
		return r;
	}
}
