/*
 * Stateless helpers shared across the app cover preference access, string checks and hashing, view
 * enabling, alert dialogs, Handler messaging, resource lookup, a persistent device id, and window
 * and string utilities. Preference helpers catch every exception and fall back to the default or
 * do nothing. Methods that take no Context use LibsHub.context, which must be set before they are
 * called.
 */
package com.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torravio.f24.R;
import com.libs.LibsHub;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {
	
	private static final String EMAIL_REGULAR_EXPR = "^\\S+@\\S+$";
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
 
	/**
	 * Holds only the last value read; getUniqueID re-reads preferences on every call instead of
	 * returning this early.
	 */
	private static String uniqueID = null;
	
	public static String getStringPref(Context context, String varName, String defaultValue) {
		// Any failure opening or reading preferences falls back to defaultValue. It fails silently
		// here and with a printed trace in getBoolPref.
		String value = defaultValue;
		try {
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
			value = SP.getString(varName, defaultValue);
		} catch (Exception e) {
		}
		return value;
	}

	public static void setStringPref(Context context, String varName, String value) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putString(varName, value);

			// commit() writes synchronously; a failure is only printed, so callers get no signal.
			editor.commit();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public static boolean getBoolPref(Context context, String varName, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
			value = SP.getBoolean(varName, defaultValue);
		} catch (Exception e) {	e.printStackTrace(); }
		return value;
	}

	public static void setBoolPref(Context context, String varName, boolean value) {
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			
			editor.putBoolean(varName, value);

			editor.commit();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	public static boolean checkEmailFormat(String email) {
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
        return emailPattern.matcher(email).matches();
	}
	
	/**
     * 计算字符串的MD5摘要（十六进制），出错时返回空字符串
     */
    public static String md5(String s) {
        String result = "";
        try {
			java.security.MessageDigest digest =
					java.security.MessageDigest.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that encoding.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			{
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++)
				{
					// Masking with 0xFF turns the signed byte into 0 to 255, and single-digit
					// results get a leading zero. So byte 0x0A becomes "0a", and the 16 digest
					// bytes always give 32 hex characters.
					String h = Integer.toHexString(0xFF & messageDigest[i]);
					if (h.length() == 1)
					{
						hexString.append('0');
					}
					hexString.append(h);
				}
				result = hexString.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
        return result;
    }
	
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
	public static void setEnabledChildrenOfView(ViewGroup v, boolean enable) {
		// Only leaf views change state; nested ViewGroups are recursed into, but their own enabled
		// flag is left as it is.
		for (int i = 0; i < v.getChildCount(); i ++) {
			View c = v.getChildAt(i);
			if (c instanceof ViewGroup) {
				setEnabledChildrenOfView((ViewGroup) c, enable);
			} else {
				c.setEnabled(enable);
			}
		}
	}
	
	/**
	 * 显示带确定按钮的错误对话框
	 */
	public static void showErrorDialog(Context context, int messageTextId) {
		// A null click listener makes the OK button simply dismiss the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.AlertTitleError)
				.setMessage(messageTextId).setPositiveButton(R.string.AlertButtonOk, null).show();
	}

	/**
	 * 显示带确定按钮的错误对话框
	 */
	public static void showErrorDialog(Context context, int titleTextId, int messageTextId) {
		new AlertDialog.Builder(context).setTitle(titleTextId).setMessage(messageTextId)
				.setPositiveButton(R.string.AlertButtonOk, null).show();
	}
	
	public static void showErrorDialog(Context context, String titleText, String messageText) {
		new AlertDialog.Builder(context).setTitle(titleText).setMessage(messageText)
				.setPositiveButton(R.string.AlertButtonOk, null).show();
	}
	
	public static void showRetryCancelDialog(Context context, int titleTextId, int messageTextId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(context).setTitle(titleTextId).setMessage(messageTextId)
			.setPositiveButton(R.string.AlertButtonRetry, positiveListener).setNegativeButton(R.string.AlertButtonCancel, negativeListener).show();
	}
	
	public static void showRetryDialog(Context context, int titleTextId, int messageTextId, DialogInterface.OnClickListener positiveListener) {
		new AlertDialog.Builder(context).setTitle(titleTextId).setMessage(messageTextId)
			.setPositiveButton(R.string.AlertButtonRetry, positiveListener).show();
	}
	
	public static void showInfoDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener positiveListener) {
		new AlertDialog.Builder(context).setTitle(titleId)
				.setMessage(messageId).setPositiveButton(R.string.AlertButtonOk, positiveListener).show();
	}
	
	/**
	 * 发送消息
	 * @param delayMillis 0表示立即发送
	 */
	public static void sendMessage(Handler destination, int type, Object data, int arg1, int arg2, long delayMillis) {
		Message msg = new Message();
		msg.what = type;
		msg.obj = data;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		// With a null destination the message is built and then dropped without error.
		if (destination != null) {
			if (delayMillis == 0) {
				destination.sendMessage(msg);
			} else {
				destination.sendMessageDelayed(msg, delayMillis);
			}
		}
	}
	
	public static void sendMessageDelayed(Handler handler, int messageId, int delayMillis) {
		Message msg = new Message();
		msg.what = messageId;
		// handler must not be null here.
		handler.sendMessageDelayed(msg, delayMillis);
	}
	
	public static void sendMessage(Handler destination, int type, Object data) {
		// Both short overloads pass a delay of zero, so they post immediately.
		sendMessage(destination, type, data, 0, 0, 0);
	}
	
	public static void sendMessage(Handler destination, int type, Object data, int arg1, int arg2) {
		sendMessage(destination, type, data, arg1, arg2, 0);
	}

	public static int getColor(int id) {
		return LibsHub.context.getResources().getColor(id);
	}
	
	public static String getLocalizedText(Context context, int id) {
		return context.getResources().getString(id);
	}
	
	public static String getLocalizedText(int id) {
		return LibsHub.context.getResources().getString(id);
	}
	
	public static String getStackTrace(final Throwable throwable) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		// Printing into a StringWriter captures the full trace, including causes, as one string.
		throwable.printStackTrace(printWriter);
		return result.toString();
	}
	
	/**
	 * 
	 * Returns a unique device id that is not related to the user account.
	 * The id is stored in preferences; on first call it is taken from the
	 * telephony device id, or a random UUID if that is empty or all zeros.
	 * 
	 */
 	public synchronized static String getUniqueID() {
 		// synchronized makes the read, generate and store one step, so concurrent first calls
 		// cannot store two different ids.
 		SharedPreferences sharedPrefs = LibsHub.context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
		uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
		// Only the first call on a fresh install gets here; after the commit below, later calls
		// return the stored value.
		if (uniqueID == null) {
			final TelephonyManager tm = (TelephonyManager) LibsHub.context.getSystemService(Context.TELEPHONY_SERVICE);
            uniqueID = tm.getDeviceId();
            if (Utils.isStringEmpty(uniqueID)) {
            	uniqueID = UUID.randomUUID().toString();
            } else {
            	boolean isOnlyZero = true;
            	for (int i = 0; i < uniqueID.length(); i ++) {
            		if (uniqueID.charAt(i) != '0') {
            			isOnlyZero = false;
            			break;
            		}
            	}
            	if (isOnlyZero) {
            		uniqueID = UUID.randomUUID().toString();
            	}
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString(PREF_UNIQUE_ID, uniqueID);
            // commit() runs while the lock is held, so the id is on disk before any other caller
            // can read it.
            editor.commit();
		}
		return uniqueID;
	}
 	
 	public static void openExternalURL(String url) {
 		Intent i = new Intent(Intent.ACTION_VIEW);
 		// The URL is parsed as given, and the system picks the app that handles ACTION_VIEW for
 		// it.
 		i.setData(Uri.parse(url));
 		LibsHub.context.startActivity(i);
 	}

	public static void setAutoSleep(Activity activity, boolean autoSleep) {
		final Window window = activity.getWindow();
		// When autoSleep is false, FLAG_KEEP_SCREEN_ON keeps the display on while this window is
		// visible; when it is true, the flag is cleared.
		if (!autoSleep) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
    public static String joinStrings( Iterable<? extends Object> pColl, String separator )
    {
        Iterator<? extends Object> oIter;
        // The iterator is created inside the condition, so a null or empty collection returns ""
        // without building anything.
        if ( pColl == null || ( !( oIter = pColl.iterator() ).hasNext() ) )
            return "";
        // The first element goes in without a separator, and String.valueOf turns null elements
        // into "null". For [a, b, c] and ", " the result is "a, b, c".
        StringBuilder oBuilder = new StringBuilder(String.valueOf( oIter.next() ) );
        while( oIter.hasNext() )
            oBuilder.append( separator ).append( oIter.next() );
        return oBuilder.toString();
    }
	
}
