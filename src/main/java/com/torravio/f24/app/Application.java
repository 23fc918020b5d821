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
		super();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		if(appInfo == null)
		{
			try 
			{				
				// Android does not attach a base context until after the constructor, so this
				// lookup runs in onCreate, once the context is attached.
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
