/*
 * Builds the list of ids that a match list adapter shows. It takes the ids a subclass returns from
 * getMatchList, drops scheduled or finished matches according to two user flags, and groups the
 * rest either into live, scheduled and finished sections or by league. The grouping mode and both
 * flags are read from a per-class DataStore in the constructor. Each setter writes its value back
 * and rebuilds the list at once. The result mixes match ids with header entries prefixed "@text/"
 * or "@league/" and replaces the contents of idList.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;
import android.os.Message;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.IdArrayList;
import com.torravio.f24.data.objects.DataLeague;
import com.torravio.f24.data.objects.DataMatch;
import com.libs.utils.DataStore;
import com.libs.utils.LOG;
import com.libs.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FilteredMatchesAdapter extends AbstractMatchesListAdapter {
	public enum GroupBy {
		Leagues,
		Kickoff
	};

	/**
	 * The key includes the runtime class's canonical name, so each subclass keeps its own saved
	 * grouping and filters.
	 */
	DataStore userStore = new DataStore("Futbol24_"+getClass().getCanonicalName());


	protected GroupBy groupBy;
	protected boolean showScheduled;
	protected boolean showFinished;

	public FilteredMatchesAdapter(Context c) {
		super(c);
		// A stored 1 means Kickoff. Any other value, including the default 0 when nothing is
		// saved, means Leagues.
		groupBy = (userStore.getInt("group_by", 0) == 1 ? GroupBy.Kickoff : GroupBy.Leagues);
		showScheduled = userStore.getBool("show_scheduled", true);
		showFinished = userStore.getBool("show_finished", true);
	}

	@Override
	protected void onMessage(Message msg) {
		// Message 2000 rebuilds the grouped list, 2001 only refreshes views, and 2002 invalidates
		// them. Other codes are ignored.
		if(msg.what == 2000) {
			updateList();
		}
		else if(msg.what == 2001) {
			notifyDataSetChanged();
		}
		else if(msg.what == 2002) {
			notifyDataSetInvalidated();
		}
	}


	private ArrayList<String> groupByKickOff(ArrayList<String> matchesId) {
		IdArrayList liveNow = new IdArrayList();
		IdArrayList scheduled = new IdArrayList();
		IdArrayList finished = new IdArrayList();

		for(String id: matchesId) {
			DataMatch m = F24.dataManager.getMatch(id);
			if(m==null) {
				LOG.e("----- STRANGE ERROR: Match '"+id+"' not found in store while creating KICKOFF list.");
				continue;
			}

			// A match counts as finished only when it is ended, suspended or cancelled and its
			// action is not active. A match with an active action therefore stays in the live
			// section.
			boolean isFinished = ((m.isEnded() || m.isSuspended() || m.isCancelled()) && !m.action.isActive());
			boolean isScheduled = (!m.isStarted());
			if( !showFinished && isFinished)
				continue;
			if( !showScheduled && isScheduled)
				continue;

			// Finished is tested first, so a match that never started but was cancelled goes to
			// the finished section. Anything neither finished nor unstarted is live.
			if(isFinished) 
				finished.insertMatchInOrderByStartTime(id);
			else if(isScheduled)
				scheduled.insertMatchInOrderByStartTime(id);
			else
				liveNow.insertMatchInOrderByStartTime(id);
		}

		ArrayList<String> finalList = new ArrayList<String>();
		if(liveNow.size()>0) {
			// The header goes in at index 0 after the sorted inserts, so it always leads its
			// section. An empty section gets no header at all.
			liveNow.add(0, "@text/"+Utils.getLocalizedText(R.string.Live_LiveNow));
			finalList.addAll(liveNow);
		}
		if(scheduled.size()>0) {
			scheduled.add(0, "@text/"+Utils.getLocalizedText(R.string.Live_Scheduled));
			finalList.addAll(scheduled);
		}
		if(finished.size()>0) {
			finished.add(0, "@text/"+Utils.getLocalizedText(R.string.Live_Finished));
			finalList.addAll(finished);
		}

		return finalList;
	}

	private ArrayList<String> groupByLeagues(ArrayList<String> matchesId) {
		IdArrayList leaguesId = new IdArrayList();
		HashMap<String, IdArrayList> matchesForLeague = new HashMap<String, IdArrayList>();

		for(String mid: matchesId) {

			DataMatch m = F24.dataManager.getMatch(mid);
			if(m==null) {
				LOG.e("----- STRANGE ERROR: Match '"+mid+"' not found in store while creating LEAGUES list.");
				continue;
			}

			// Only isEnded counts toward hiding finished matches here. Suspended or cancelled
			// matches therefore stay listed in league mode even when showFinished is false.
			if( (!showFinished && m.isEnded() && !m.action.isActive()) || (!showScheduled && !m.isStarted()) )
				continue;

			// The first match seen for a league creates its bucket and places the league id in
			// order. Later matches only go into that bucket.
			if(!leaguesId.contains(m.leagueId)) {
				leaguesId.insertLeagueInOrder(m.leagueId);

				IdArrayList matches = new IdArrayList();
				matchesForLeague.put(m.leagueId, matches);
			}

			IdArrayList matchesInLeague = matchesForLeague.get(m.leagueId);
			matchesInLeague.insertMatchInOrderByStartTime(mid);
		}

		ArrayList<String> finalList = new ArrayList<String>();
		for(String leagueId: leaguesId) {
			DataLeague l = F24.dataManager.getLeague(leagueId);
			F24.dataManager.getCountry(l.countryId);
			
			// Each league contributes one "@league/<id>" header followed by its matches, already
			// ordered by start time.
			finalList.add("@league/"+l.id);
			finalList.addAll( matchesForLeague.get(leagueId));
		}
		
		return finalList;
	}

	
	protected final void updateList() {
		ArrayList<String> matchesId = getMatchList();
		ArrayList<String> groupedIdList = null;
		switch(groupBy) {
		case Kickoff : groupedIdList = groupByKickOff(matchesId); break; 
		case Leagues : groupedIdList = groupByLeagues(matchesId); break;
		}

		// The list is cleared and refilled before notifying, so views never see a half-built list.
		idList.clear();
		idList.addAll(groupedIdList);
		notifyDataSetChanged();
	}

	public void reloadData() {
		updateList();
	}

	public void groupBy(GroupBy gb) {
		groupBy = gb;
		// This persists 1 for Kickoff and 0 for Leagues, the same encoding the constructor reads
		// back.
		userStore.setInt("group_by", (groupBy==GroupBy.Kickoff?1:0));
		updateList();
	}
	public void setShowScheduled(boolean show) {
		showScheduled = show;
		userStore.setBool("show_scheduled", showScheduled);
		updateList();
	}
	public boolean getShowScheduled() {
		return showScheduled;
	}
	public void setShowFinished(boolean show) {
		showFinished = show;
		userStore.setBool("show_finished", showFinished);
		updateList();
	}
	public boolean getShowFinished() {
		return showFinished;
	}
	public GroupBy getGroupBy() {
		return groupBy;
	}
	/**
	 * Supplies the ungrouped match ids. The grouping code only reads this list.
	 */
	protected abstract ArrayList<String> getMatchList();

}
