package com.torravio.f24.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Application extends android.app.Application 
{

	/**
	 * Stored statically, so the lookup runs only for the first instance per process.
	 */
	public static PackageInfo appInfo;	
	public static HashMap<String, Object> dataStore;

	
	public Application() 
	{
		if(appInfo == null)
		{
			try 
			{				
				// Android does not attach a base context until after the constructor. This call
				// therefore likely fails, the exception is only printed, and appInfo stays null.
				appInfo = getApplicationContext().getPackageManager().getPackageInfo("com.torravio.f24", PackageManager.GET_META_DATA);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	public static ProgressDialog showWaitingDialog(Context context, CharSequence message)
	{
		// Indeterminate dialog with no title; the caller must dismiss it.
		return ProgressDialog.show(context, null, message, true);
	}
}
