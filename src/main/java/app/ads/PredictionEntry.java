/*
 * A mutable record of one stored prediction: match, type, start time and vote.
 */
package app.ads;

class PredictionEntry {
	
	int startTime;
	int matchId;
	int type;
	String vote;
	
	PredictionEntry() {}

}
