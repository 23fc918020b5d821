/*
 * Resolves odds display data: readable titles from lookup tables, and parsed colors that prefer a
 * per-publisher background over generic named colors, with a default publisher as the last
 * fallback.
 */
package com.torravio.f24.data.model;

import android.graphics.Color;

import java.util.HashMap;

public class OddInterface {
	private PublisherInfo publisher;
	public HashMap<String, String> colors;
	private HashMap<String, PublisherInfo> publishers;
	public HashMap<String, HashMap<String, String>> tables;  

	public OddInterface() {
	}

	public PublisherInfo getPublisherInfo() {
		return publisher;
	}

	/**
	 * A null var gives "-"; otherwise table is searched, then table1, and var itself is returned
	 * when neither maps it, so a missing entry for "2" returns "2".
	 */
	public String getTitle(String table, String table1, String var) {
		if (var==null)
			return "-";
		
		HashMap<String, String> table_var = tables.get(table);
		if (table_var==null)
			table_var = tables.get(table1);
		
		if (table_var!=null) {
			String title = table_var.get(var);
			if (title!=null)
				return title;
		}
		
		return var;
	}
	
	/**
	 * A known publisher's bgc overrides the named color; Color.parseColor throws on a malformed
	 * string.
	 */
	public Integer getColor(String publisher, String color) {
		if (publishers!=null) {
			PublisherInfo pub = publishers.get(publisher);
			if (pub!=null) 
				return Color.parseColor(pub.bgc);
		} 
		
		return getColor(color);
	}
	
	public Integer getColor(String color) {
		// Without a colors map only "title_background" can resolve, through the default
		// publisher's bgc; every other name yields -1.
		if (colors==null) {
			if (color.equals("title_background") && publisher!=null) {
				String title_color = publisher.bgc;
				if (title_color!=null)
					return Color.parseColor(title_color);
			}
			
			return -1;
		}
		
		String _color = colors.get(color);
		if (_color!=null)
			return Color.parseColor(_color);
		
		return -1;
	}

	public PublisherInfo getPublisherInfo(String id) {
		if (publishers!=null) {
			PublisherInfo p = publishers.get(id);
			if (p!=null)
				return p;
		}
		
		return publisher;
	}
}
