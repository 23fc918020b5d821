/*
 * Describes a publisher: logo, a background color string that OddInterface parses, a name and two
 * integer fields.
 */
package com.torravio.f24.data.model;

public class PublisherInfo {
	public String logo;
	public String bgc;
	public int info;
	public String name;
	public int size;
}
