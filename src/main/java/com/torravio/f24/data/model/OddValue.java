/*
 * A single odds entry whose id, action, name and value are all strings.
 */
package com.torravio.f24.data.model;

public class OddValue {
	public String id;
	public String action;
	public String name;
	public String value;
}
