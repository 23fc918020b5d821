/*
 * Holds the app's custom permission name as a string constant.
 */
package com.torravio.f24;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String C2D_MESSAGE = "com.torravio.f24.permission.C2D_MESSAGE";
	}
}
