/*
 * Holds the user's language setting as a single string.
 */
package com.torravio.f24.data.model;

public class Settings {
	public String language;
}
