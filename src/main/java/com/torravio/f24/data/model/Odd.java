/*
 * One odds row: a title and the list of values under it.
 */
package com.torravio.f24.data.model;

import java.util.ArrayList;

public class Odd {
	public String title;
	public ArrayList<OddValue> values;
}
