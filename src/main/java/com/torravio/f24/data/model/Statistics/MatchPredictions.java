/*
 * Plain data holder for one prediction record: three int type constants (1, 2, 3) and seven public
 * int fields.
 */
package com.torravio.f24.data.model.Statistics;

public class MatchPredictions {

	public static int PREDICTION_FT = 1;
	public static int PREDICTION_UO = 2;
	public static int PREDICTION_NG = 3;

	public int type_id;
	public int h;
	public int d;
	public int g;
	public int u;
	public int o;
	public int n;

}
