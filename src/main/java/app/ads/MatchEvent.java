/*
 * Records one change to a match as a snapshot: the match id, the event type and side value, and
 * the match's result text, status, result and update time. It starts out active and notified, and
 * is stamped with its creation time, which callers may replace.
 */
package app.ads;

import com.torravio.f24.data.model.MatchData;

import app.list.section.Competition;
import display.ResultInfo;

public class MatchEvent extends Competition
{
	 public int matchId;
	 public int eventType;
	 public ResultInfo status;
	 public ResultInfo result;
	 public long timestamp, updated;
	 public String resultText;
	 public boolean notified, active;
	 public int extra;

	 public MatchEvent(int type, MatchData match, int extra){
		 eventType = type;
		 matchId    = match.id;
		 this.extra = extra;
		 notified   = true;
		 active     = true;
		 resultText = match.getResult().text;
		 updated   = match.updated;

		 timestamp	 = System.currentTimeMillis();
		 status		 = match.getStatus();
		 result		 = match.getResult();
	}
}
