package app.ads;

/**
 * A plain holder for competition, match and type ids. Fields are set directly.
 */
class PredictionKey {
	
	int competitionId;
	int matchId;
	int type;
	
	PredictionKey() {}

}
