/*
 * Describes one odds group: a type code, a title, optional header labels and rows of Odd entries.
 */
package com.torravio.f24.data.model;

import java.util.ArrayList;

public class MatchProviderOdds {
	public int type_id;
	public String title;
	public ArrayList<Odd> list;
	public ArrayList<String> header;
	public String display;

	/**
	 * Codes compared against type_id.
	 */
	public static int TYPE_NONE = 0;
	public static int TYPE_FT = 1;
	public static int TYPE_UO = 2;
	public static int TYPE_NG = 3;
}
