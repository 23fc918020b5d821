/*
 * Base for parsed objects: marks the object loaded and takes id from the JSON "id" number, or an
 * empty string when absent.
 */
package com.torravio.f24.data.objects;

import org.json.JSONObject;

public class DataObject 
{
	public String id;
	public boolean loaded;
	
	public DataObject()
	{
		
	}
	
	public void loadFromJSON(JSONObject jsonObj) throws Exception
	{
		loaded = true;
		
		id = "" + (jsonObj.has("id") ? jsonObj.getLong("id") : "");
	}
}
