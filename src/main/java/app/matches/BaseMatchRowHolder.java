/*
 * Fills one row of a match list from a MatchData item, using one of three layouts chosen by the
 * mode given at construction. A list adapter calls createView to inflate the row and initViews
 * once to look up every child view into the fields. It then calls bind for each item shown, and
 * bind routes to the full, compact or team-result filler. The same holder and views are reused for
 * other items, so each filler sets or hides the views it relies on. The full filler also clears
 * the event slots before placing new icons.
 */
package app.matches;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

import java.util.ArrayList;

import app.ads.MatchEvent;
import app.util.AppUtils;
import app.listing.ContextAdapter;
import list.RowHolder;
import display.ResultInfo;
import app.state.AppServices;

/**
 * Keeps only view references and the mode between calls; the item arrives through bind each time
 * and is not stored.
 */
public abstract class BaseMatchRowHolder implements RowHolder {
	
	/**
	 * Filled by initViews; every filler calls setters on these fields directly, so initViews must
	 * have run on the row first.
	 */
	LinearLayout settingsBox;
	ImageView favoriteIcon;
	ImageView pushIcon;
	TextView teamHome;
	TextView teamGuest;
	TextView startTime;
	TextView resultBox;
	TextView periodBox;
	TextView fullPeriodBox;
	LinearLayoutCompat competitionColor;

	SimpleDraweeView oddIcon;
	
	TextView matchDebugInfo;
	TextView matchCompetitionInfo;

	/**
	 * Two icon slots per side for match events or red cards; bindMatch fills slot 1 before slot 2.
	 */
	TextView homeEvent1;
	TextView homeEvent2;
	TextView guestEvent1;
	TextView guestEvent2;

	View winnerHome;
	View winnerGuest;

	/**
	 * Side markers used only in modes 3 and 4: the marked side is shown and colored, and the other
	 * is hidden.
	 */
	View resultHome;
	View resultGuest;
	
	TextView extraInfo;
	
	/**
	 * Chooses the filler in bind; 0 gives the full row, and inside bindMatch only mode 1 shows the
	 * competition color stripe.
	 */
	int mode = 0;
	
	/**
	 * Leaves mode at 0, so bind takes the bindMatch path.
	 */
	public BaseMatchRowHolder() {
		
	}
	
	public BaseMatchRowHolder(int mode) {
		this.mode = mode;
	}

	@Override
	public void bind(ContextAdapter adapter, Object rawItem, int index) 
	{
		// mode 2: compact row, modes 3 and 4: team result row marking the home or guest side
		switch(mode) {
			case 2: {
				bindCompactMatch(adapter, rawItem, index);				
			} break;

			case 3: 
			case 4: {
				bindTeamResultMatch(adapter, rawItem, index);				
			} break;
			
			default: {
				bindMatch(adapter, rawItem, index);	
			} break;
		}
		
	}

	/**
	 * Child ids are looked up once per inflated row, so binding a recycled row only calls setters
	 * on the cached fields.
	 */
	@Override
	public void initViews(View view, ContextAdapter adapter) {
		settingsBox = (LinearLayout) view.findViewById(R.id.settingsBox);
		favoriteIcon = (ImageView) view.findViewById(R.id.favoriteIcon);
		pushIcon = (ImageView) view.findViewById(R.id.pushIcon);
		teamHome = (TextView) view.findViewById(R.id.teamHome);
		teamGuest = (TextView) view.findViewById(R.id.teamGuest);
		startTime = (TextView) view.findViewById(R.id.startTime);
		resultBox = (TextView) view.findViewById(R.id.resultBox);
		periodBox = (TextView) view.findViewById(R.id.periodBox);
		fullPeriodBox = (TextView) view.findViewById(R.id.fullPeriodBox);
		competitionColor = (LinearLayoutCompat) view.findViewById(R.id.competitionColor);

		oddIcon = (SimpleDraweeView) view.findViewById(R.id.oddIcon);
		
		matchDebugInfo = (TextView) view.findViewById(R.id.matchDebugInfo);
		matchCompetitionInfo = (TextView) view.findViewById(R.id.matchCompetitionInfo);

		homeEvent1 = (TextView) view.findViewById(R.id.homeEvent1);
		homeEvent2 = (TextView) view.findViewById(R.id.homeEvent2);
		guestEvent1 = (TextView) view.findViewById(R.id.guestEvent1);
		guestEvent2 = (TextView) view.findViewById(R.id.guestEvent2);

		winnerHome = view.findViewById(R.id.winnerH);
		winnerGuest = view.findViewById(R.id.winnerG);

		resultHome = view.findViewById(R.id.resultHome);
		resultGuest = view.findViewById(R.id.resultGuest);
		
		extraInfo = (TextView) view.findViewById(R.id.extraInfo);
	}

	/**
	 * Every mode inflates the same layout and differs only in which children it shows; with no
	 * parent given, the root's XML layout params are not applied.
	 */
	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.matches_row_2, null);
	}

	/**
	 * Full row: names, favorite and notification icons, result, period and last-period boxes,
	 * optional stripe and odds icon, and up to two event icons per side.
	 */
	void bindMatch(ContextAdapter adapter, Object rawItem, int index) {
		MatchData match = (MatchData) rawItem;

		// With no item, only the two names get "-" and the method returns before any other view is
		// set.
		if (match == null) {
			teamHome.setText("-");
			teamGuest.setText("-");
			
			return;
		}
		
		if (match.teamHome != null) {
			teamHome.setText(match.teamHome.fitName);
		}
		else {
			teamHome.setText("-");
		}

		if (match.teamGuest != null) {
			teamGuest.setText(match.teamGuest.fitName);
		}
		else {
			teamGuest.setText("-");
		}
		
		if (match.isFavorite()) {
			favoriteIcon.setImageResource(R.drawable.ico_fav_on_10);
		}
		else {
			favoriteIcon.setImageResource(R.drawable.ico_fav_off_10);
		}

		// Any value above zero shows the notification as on; zero or below shows it as off.
		int matchPush = AppServices.getInstance().getNotificationsManager().getMatchStatus(match);
		
		if (matchPush > 0) {
			pushIcon.setImageResource(R.drawable.ico_notif_on_10);
		}
		else {
			pushIcon.setImageResource(R.drawable.ico_notif_off_10);
		}
				
		// Text, color resource, visibility and background resource all come from the ResultInfo,
		// so the item decides whether the box appears.
		ResultInfo matchResult = match.getResult();
		resultBox.setText(matchResult.text);
		resultBox.setTextColor(adapter._ctx.getResources().getColor(matchResult.color));
		resultBox.setVisibility(matchResult.visibility);
		resultBox.setBackgroundResource(matchResult.secondaryColor);
		
		startTime.setText(match.getStartTime());
		
		// The full row never shows the competition name; the compact row is the one that fills it.
		matchCompetitionInfo.setVisibility(View.GONE);
		
		ResultInfo matchStatus = match.getStatus();
		periodBox.setText(matchStatus.text);
		periodBox.setTextColor(adapter._ctx.getResources().getColor(matchStatus.color));
		periodBox.setVisibility(matchStatus.visibility);
		periodBox.setBackgroundResource(matchStatus.secondaryColor);				
		
		ResultInfo matchResult2 = match.getLastPeriodResult();
		fullPeriodBox.setText(matchResult2.text);
		fullPeriodBox.setTextColor(adapter._ctx.getResources().getColor(matchResult2.color));
		fullPeriodBox.setVisibility(matchResult2.visibility);
				
		
		// The stripe takes the competition color if the competition has a background, otherwise
		// the league color if the league has one; a league without a background hides the stripe.
		if (match.competition != null && mode == 1) {
			competitionColor.setVisibility(View.VISIBLE);

			if (match.competition.background != null) {
				competitionColor.setBackgroundColor(match.competition.getCompetitionColor());				
			}
			else if (match.league != null) {
				if (match.league.background != null) {
					competitionColor.setBackgroundColor(match.league.getCompetitionColor());					
				}
				else {
					competitionColor.setVisibility(View.GONE);
				}
				
			}
			
		}	
		else {
			competitionColor.setVisibility(View.GONE);
		}
		
		// Hidden first, so the odds icon appears only when the match loader returns a tag URL for
		// this match.
		oddIcon.setVisibility(View.GONE);
		String oddIconUrl = AppServices.getInstance().getMatchLoader().getIconTag(match);
		
		if (oddIconUrl != null) {
			Uri uri = Uri.parse(oddIconUrl);

			oddIcon.setImageURI(uri);					
			oddIcon.setVisibility(View.VISIBLE);
		}
		
		// Red card counts fall back to 0 when a side has no data; they are drawn only when the
		// match has no active event list.
		Integer extraRedCardsHome = match.home != null ? match.home.redCards() : 0;
		Integer extraRedCardsGuest = match.guest != null ? match.guest.redCards() : 0;
		
		// The loop decides between slot 1 and slot 2 by checking whether slot 1 is visible. Hiding
		// all four first stops icons left from a previously bound match from pushing new ones into
		// slot 2.
		homeEvent1.setVisibility(View.GONE);
		homeEvent2.setVisibility(View.GONE);
		guestEvent1.setVisibility(View.GONE);
		guestEvent2.setVisibility(View.GONE);
		
		ArrayList<MatchEvent> events = match.activeEvents();
		
		TextView currentHomeGuestEvent;
		
		if (events == null) {
			if (extraRedCardsHome > 0) {
				homeEvent1.setVisibility(View.VISIBLE);
				
				homeEvent1.setBackgroundResource(R.drawable.ico_red_card10);
				
				// One red card shows the bare icon; more show the count on it, so 3 cards display
				// "3".
				homeEvent1.setText(extraRedCardsHome == 1 ? "" : extraRedCardsHome.toString());
			}
			
			if (extraRedCardsGuest > 0) {
				guestEvent1.setVisibility(View.VISIBLE);
				guestEvent1.setBackgroundResource(R.drawable.ico_red_card10);
				
				guestEvent1.setText(extraRedCardsGuest == 1 ? "" : extraRedCardsGuest.toString());
			}
		}
		else {
			// Each event takes the first free slot of its side. The first home event goes to
			// homeEvent1 and the second to homeEvent2; a third lands in homeEvent2 again and
			// replaces its icon.
			for	(MatchEvent event : events) {
				
				int type = event.eventType;
				
				// event types 6 and 7 only highlight the period box
				if (type == 6 || type == 7) {
					
					periodBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
					periodBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));

					continue;
				}
				
				// -1 marks an event of the home team
				if (event.extra == -1) {
					if (homeEvent1.getVisibility() == View.VISIBLE) {
						currentHomeGuestEvent = homeEvent2;
					}
					else {
						currentHomeGuestEvent = homeEvent1;
					}								
				}
				else {
					if (guestEvent1.getVisibility() == View.VISIBLE) {
						currentHomeGuestEvent = guestEvent2;
					}
					else {
						currentHomeGuestEvent = guestEvent1;
					}								
				}
				
				// Cleared because a reused slot may still show a red card count from the no-event
				// path.
				currentHomeGuestEvent.setText("");
				
				// Only types 1 to 5 set an icon here.
				switch (type) {

					case 1: {
						currentHomeGuestEvent.setBackgroundResource(R.drawable.ico_match_event_goal_12);
					} break;
					
					case 2: {
						currentHomeGuestEvent.setBackgroundResource(R.drawable.ico_match_event_goal_cancel_12);
					} break;

					case 4: {
						currentHomeGuestEvent.setBackgroundResource(R.drawable.ico_red_card10);
					} break;
					
					case 5: {
						currentHomeGuestEvent.setBackgroundResource(R.drawable.ico_red_card_cancel_10);
					} break;
					
					case 3: {
						currentHomeGuestEvent.setBackgroundResource(R.drawable.ico_match_event_penalty_missed_12);
					} break;					
				}
				
				currentHomeGuestEvent.setVisibility(View.VISIBLE);
				
				// Any side event also highlights the result box, replacing the background and
				// color that getResult set above.
				resultBox.setBackgroundResource(R.drawable.z_border_matches_list_event);
				resultBox.setTextColor(adapter._ctx.getResources().getColor(R.color.whiteTwo));
			}
		}		
	}	
	
	/**
	 * Compact row for mode 2, with no stripe, odds icon or event slots. A match not in play shows
	 * a date and the competition name; a playing match shows the kickoff time and its live status.
	 */
	void bindCompactMatch(ContextAdapter adapter, Object rawItem, int index) {
		MatchData match = (MatchData) rawItem;

		if (match == null) {
			teamHome.setText("-");
			teamGuest.setText("-");
			
			return;
		}
		
		if (match.teamHome != null) {
			teamHome.setText(match.teamHome.fitName);
		}
		else {
			teamHome.setText("-");
		}

		if (match.teamGuest != null) {
			teamGuest.setText(match.teamGuest.fitName);
		}
		else {
			teamGuest.setText("-");
		}
				
		ResultInfo matchResult = match.getResult();
		resultBox.setText(matchResult.text);
		resultBox.setTextColor(adapter._ctx.getResources().getColor(matchResult.color));
		resultBox.setVisibility(matchResult.visibility);
		resultBox.setBackgroundResource(matchResult.secondaryColor);
		
		// A match not in play shows a date in the time box: getStartDate once it has ended, and
		// getFullStartDate before kickoff.
		if (!match.isPlaying()) {
			
			if (match.isEnded()) {
				startTime.setText(match.getStartDate());
			}
			else {
				startTime.setText(match.getFullStartDate());
			}
			matchCompetitionInfo.setText(match.competition.name);
			matchCompetitionInfo.setVisibility(View.VISIBLE);
			
			// For cancelled or postponed matches the status is applied and the box is then forced
			// visible, whatever visibility the status carries. Other idle matches make it
			// INVISIBLE, so it keeps its space in the layout.
			if (match.isCancelled() || match.isPostPoned()) {			
				ResultInfo matchStatus = match.getStatus();
				periodBox.setText(matchStatus.text);
				periodBox.setTextColor(adapter._ctx.getResources().getColor(matchStatus.color));
				periodBox.setVisibility(matchStatus.visibility);
				periodBox.setBackgroundResource(matchStatus.secondaryColor);				
				
				periodBox.setVisibility(View.VISIBLE);
			}
			else {
				periodBox.setVisibility(View.INVISIBLE);
			}
		}
		else {
			startTime.setText(match.getStartTime());		
			matchCompetitionInfo.setText(match.competition.name);
			matchCompetitionInfo.setVisibility(View.VISIBLE);
			
			ResultInfo matchStatus = match.getStatus();
			periodBox.setText(matchStatus.text);
			periodBox.setTextColor(adapter._ctx.getResources().getColor(matchStatus.color));
			periodBox.setVisibility(matchStatus.visibility);
			periodBox.setBackgroundResource(matchStatus.secondaryColor);				
		}
		
		if (match.isFavorite()) {
			favoriteIcon.setImageResource(R.drawable.ico_fav_on_10);
		}
		else {
			favoriteIcon.setImageResource(R.drawable.ico_fav_off_10);
		}

		int matchPush = AppServices.getInstance().getNotificationsManager().getMatchStatus(match);
		
		if (matchPush > 0) {
			pushIcon.setImageResource(R.drawable.ico_notif_on_10);
		}
		else {
			pushIcon.setImageResource(R.drawable.ico_notif_off_10);
		}
				
		ResultInfo matchResult2 = match.getLastPeriodResult();
		fullPeriodBox.setText(matchResult2.text);
		fullPeriodBox.setTextColor(adapter._ctx.getResources().getColor(matchResult2.color));
		fullPeriodBox.setVisibility(matchResult2.visibility);
			
		// Fixed parts of the compact layout: the settings box is shown, and the stripe, odds icon
		// and all four event slots are hidden.
		settingsBox.setVisibility(View.VISIBLE);
		competitionColor.setVisibility(View.GONE);
		oddIcon.setVisibility(View.GONE);
		
		homeEvent1.setVisibility(View.GONE);
		homeEvent2.setVisibility(View.GONE);
		guestEvent1.setVisibility(View.GONE);
		guestEvent2.setVisibility(View.GONE);
	}	
	
	
	/**
	 * Team result row for modes 3 and 4: one side gets a colored result marker and one extra line
	 * carries competition and date. Period, time, settings, stripe, odds and event views are
	 * hidden.
	 */
	void bindTeamResultMatch(ContextAdapter adapter, Object rawItem, int index) {
		MatchData match = (MatchData) rawItem;

		if (match == null) {
			teamHome.setText("-");
			teamGuest.setText("-");
			
			return;
		}
		
		if (match.teamHome != null) {
			teamHome.setText(match.teamHome.fitName);
		}
		else {
			teamHome.setText("-");
		}

		if (match.teamGuest != null) {
			teamGuest.setText(match.teamGuest.fitName);
		}
		else {
			teamGuest.setText("-");
		}
				
		ResultInfo matchResult = match.getResult();
		resultBox.setText(matchResult.text);
		resultBox.setTextColor(adapter._ctx.getResources().getColor(matchResult.color));
		resultBox.setVisibility(matchResult.visibility);
		resultBox.setBackgroundResource(matchResult.secondaryColor);
		
		// Mode 3 colors the home marker from getTeamResultColor(-1), mode 4 the guest marker from
		// getTeamResultColor(1); the same value is passed as both colors to
		// AppUtils.applyBackground.
		if (mode == 3) {
			resultHome.setVisibility(View.VISIBLE);
			resultGuest.setVisibility(View.GONE);
			
			int type = match.getTeamResultColor(-1);
			AppUtils.applyBackground(resultHome, type, type, true);
		}
		
		if (mode == 4) {
			resultHome.setVisibility(View.GONE);
			resultGuest.setVisibility(View.VISIBLE);
			
			int type = match.getTeamResultColor(1);
			AppUtils.applyBackground(resultGuest, type, type, true);
		}

		// Joins competition name and start date with " - "; a competition named Cup gives "Cup - "
		// followed by the date.
		extraInfo.setText(match.competition.name + " - " + match.getStartDate());
		extraInfo.setVisibility(View.VISIBLE);
			
		ResultInfo matchResult2 = match.getLastPeriodResult();
		fullPeriodBox.setText(matchResult2.text);
		fullPeriodBox.setTextColor(adapter._ctx.getResources().getColor(matchResult2.color));
		fullPeriodBox.setVisibility(matchResult2.visibility);
	
		periodBox.setVisibility(View.GONE);
		startTime.setVisibility(View.GONE);
		matchCompetitionInfo.setVisibility(View.GONE);		
		settingsBox.setVisibility(View.GONE);
		competitionColor.setVisibility(View.GONE);
		oddIcon.setVisibility(View.GONE);
		
		homeEvent1.setVisibility(View.GONE);
		homeEvent2.setVisibility(View.GONE);
		guestEvent1.setVisibility(View.GONE);
		guestEvent2.setVisibility(View.GONE);
	}	
}
