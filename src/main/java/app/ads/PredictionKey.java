package app.ads;

/**
 * A plain holder for a start time, match and type ids. Fields are set directly.
 */
class PredictionKey {
	
	int startTime;
	int matchId;
	int type;
	
	PredictionKey() {}

}
