/*
 * Persists ints, booleans, strings and JSON values in one named SharedPreferences file, looked up
 * through the shared LibsHub.context application context on each call. Every setter writes through
 * commit(), so the value is on disk when it returns. JSON values are stored as their text and
 * parsed back on read. An instance holds only the file name, so instances built with the same name
 * see the same data.
 */
package com.libs.utils;

import android.content.SharedPreferences;

import com.libs.LibsHub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataStore {
	private String storeName;
	
	public DataStore(String storeName) {
		this.storeName = storeName;
	}
	
	public void setInt(String key, int value) {
		// Mode 0 keeps the file private to the app, and the file is looked up again on every call
		// rather than cached.
		SharedPreferences settings = LibsHub.context.getApplicationContext().getSharedPreferences(storeName, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void setBool(String key, boolean value) {
		SharedPreferences settings = LibsHub.context.getApplicationContext().getSharedPreferences(storeName, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void setString(String key, String value) {
		SharedPreferences settings = LibsHub.context.getApplicationContext().getSharedPreferences(storeName, 0);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void setJSONObject(String key, JSONObject obj) {
		String value = obj.toString();
		setString(key, value);
	}
	
	public void setJSONArray(String key, JSONArray obj) {
		String value = obj.toString();
		setString(key, value);
	}
	
	public int getInt(String key, int defaultValue) {
		SharedPreferences settings = LibsHub.context.getApplicationContext().getSharedPreferences(storeName, 0);
		
		return settings.getInt(key, defaultValue);
	}
	
	public boolean getBool(String key, boolean defaultValue) {
		SharedPreferences settings = LibsHub.context.getApplicationContext().getSharedPreferences(storeName, 0);
		
		return settings.getBoolean(key, defaultValue);
	}
	
	public String getString(String key, String defaultValue) {
		SharedPreferences settings = LibsHub.context.getApplicationContext().getSharedPreferences(storeName, 0);
		
		return settings.getString(key, defaultValue);
	}
	
	/**
	 * Returns null when the key is absent or the stored text is not a JSON object. A missing key
	 * reads back as an empty string, which fails to parse, and the exception is only printed.
	 */
	public JSONObject getJSONObject(String key) {
		String value = getString(key, "");
		JSONObject json = null;
		try {
            json = new JSONObject(value);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
		return json;
	}
	
	public JSONArray getJSONArray(String key) {
		String value = getString(key, "");
		JSONArray json = null;
		try {
			json = new JSONArray(value);
		} catch (JSONException e) {}
		return json;
	}
}
