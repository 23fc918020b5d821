/*
 * A list section of matches that can be limited to one team. It remembers which of the inserted
 * matches starts nearest to now and hides items by search text, by a competition's today flag, or
 * by start time. getCurrentIndex turns that nearest match into a list index. Both the team check
 * and the nearest-match tracking apply only after one of the team setters has run.
 */
package app.ads;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.MatchData;

import java.util.HashMap;

import app.list.section.BaseSection;
import app.list.section.Competition;

public class MatchFilter extends BaseSection
{
	/**
	 * -100 means no team filter. The three setters set 1, -1 or 0.
	 */
	int filterMode;
	int teamId;
	Competition closestMatch;
	int unusedIndex;
	long closestDelta;

	public MatchFilter() {
		// Starts with a large delta in seconds, so the first team-matching item inserted becomes
		// the closest unless it is more than 100000000 s away.
		closestDelta = 100000000;
		filterMode 	 = -100;
		unusedIndex  = 0;
		closestMatch = null;
	}

	public int getCurrentIndex()
	{
		// The index of the closest match, moved back by one when it is above 2. For example, 5
		// gives 4, while 0 to 2 or a null closest match give 0.
		int index = (closestMatch != null) ? indexOfItem(closestMatch) : 0;

		if (index > 2) {
			return index - 1;
		}

		return 0;
	}

	public int getNextIndex()
	{
		return getCurrentIndex()+1;
	}

	@Override
	public int compareItems(Competition item1, Competition item2) {

		MatchData m1 = (MatchData) item1;

		int o = m1.compareOrder((MatchData) item2);
		// compareOrder is mapped to 1 when positive and to 0 otherwise. It never returns -1.
		return o > 0 ? 1 : 0;
	}

	@Override
	public boolean accepts(Competition item) {
		return true;
	}

	public void setHomeFilter(int teamId) {
		filterMode = 1;
		this.teamId = teamId;
	}

	public void setGuestFilter(int teamId) {
		filterMode = -1;
		this.teamId = teamId;
	}

	public void setAnyTeamFilter(int teamId) {
		filterMode = 0;
		this.teamId = teamId;
	}

	@Override
	public void insertItem(Competition item) {

		// Mode 0 keeps matches with teamId on either side, mode -1 keeps matches where it is the
		// home team, and mode 1 keeps matches where it is the guest team. Rejected items are not
		// inserted at all.
		if (filterMode != -100) {

			MatchData match = (MatchData) item;

			if (filterMode == 0) {
				if (match.home.team_id != teamId && match.guest.team_id != teamId) {
					return;
				}
			}

			if (filterMode == -1 && match.home.team_id != teamId) {
				return;
			}

			if (filterMode == 1 && match.guest.team_id != teamId) {
				return;
			}

			long now = System.currentTimeMillis() / 1000;
			long delta  = Math.abs(match.start_date - now);

			if (delta < closestDelta) {
				closestDelta = delta;
				closestMatch = item;
			}
		}
		super.insertItem(item);
	}

	@Override
	public boolean matchesFlags(Competition item, HashMap flags)
	{
		// When a search flag is set, the text match alone decides and the other flags are not
		// checked.
		if (hasFlags())
		{
			MatchData match = (MatchData) item;

			// text filter
			if (hasFlag(ListFilter.FILTER_SEARCH)) {
				String filterText = (String) flags.get(ListFilter.FILTER_SEARCH);

				// A case-insensitive substring test on the home name, then the guest name, then
				// the competition name. A null competition only skips that last test.
				if (match.teamHome.fitName.toLowerCase().contains(filterText.toLowerCase())) {
					return true;
				}

				if (match.teamGuest.fitName.toLowerCase().contains(filterText.toLowerCase())) {
					return true;
				}

				if (match.competition != null && match.competition.name.toLowerCase().contains(filterText.toLowerCase())) {
					return true;
				}

				return false;
			}

			if (hasFlag(ListFilter.FILTER_SELECTED_COMP))
			{
				// Matches without a competition pass this check.
				CompetitionData competition = match.competition;
				if (competition != null) {
					if (!competition.isShowToday()) {
						return false;
					}
				}
			}

			// only matches starting within the next ten minutes
			if (hasFlag(ListFilter.FILTER_STARTING_SOON))
			{
				long now = System.currentTimeMillis() / 1000;

				// Matches that have already started pass. With now at 1000, a start at 1500
				// passes, while a start at 1700, 700 s ahead, is hidden.
				if ((match.start_date > now)
						&& (match.start_date - now) > 600L) {
					return false;
				}
			}
		}
		return true;
	}
}
