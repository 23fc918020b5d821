/*
 * Plain public int fields: over, under, games and bar_len, with no logic.
 */
package com.torravio.f24.data.model.Statistics;

public class UnderOver {
	public int over;
	public int under;
	public int games;
	public int bar_len;
}
