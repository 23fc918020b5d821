/*
 * Holds the live state of one football match and turns it into display text and colours. Fields
 * are filled from server data; complete() then resolves league, competition and team objects from
 * the app stores and syncs the favourite flag. updateWithMatch merges a newer copy of the same
 * match and returns a bitmask of what changed, while checkEnd, completeFinished and setFavorite
 * also write that shared changes mask, which callers test with checkUpdate. The display methods
 * read status_id together with the home and guest score holders and build ResultInfo objects.
 */
package com.torravio.f24.data.model;

import android.view.View;

import com.torravio.f24.R;
import com.torravio.f24.data.model.JsonResponse.ListMatchActions;
import com.torravio.f24.data.model.JsonResponse.ListPredictions;
import com.torravio.f24.data.model.JsonResponse.OddInfo;
import com.torravio.f24.data.model.Statistics.MatchStats;

import app.list.section.Competition;

import app.core.AppHolder;

import app.util.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.ads.FavoritesManager;
import app.ads.MatchEvent;
import app.ads.MatchEventManager;

import app.state.AppServices;

import display.ResultInfo;

/**
 * The id used throughout is inherited from Competition; complete() and updateWithMatch lock on
 * this instance.
 */
public class MatchData extends Competition {

	//Match Status
	public static final int STATUS_SCHEDULED = 1;
	
	//regular
	public static final int STATUS_FIRST_HALF = 2;
	/**
	 * The numeric order of these codes matters: getLastPeriodResult compares status_id with >
	 * STATUS_FINAL and >= STATUS_HALF_TIME, so renumbering changes which score line is shown.
	 */
	public static final int STATUS_HALF_TIME = 3;
	public static final int STATUS_SECOND_HALF = 4;
	
	public static final int STATUS_FINAL = 5;
	public static final int STATUS_EXTRA = 6;
	public static final int STATUS_PENALTIES = 7;
	
	public static final int STATUS_EXTRA_FINAL = 8;
	public static final int STATUS_PENALTIES_FINAL = 9;
	
	public static final int STATUS_ABANDONED = 10;
	public static final int STATUS_POSTPONED = 11;
	
	public static final int STATUS_FT_ONLY = 12;
	
	public static final int STATUS_SUSPENDED = 13;
	
	public static final int STATUS_PENALTIES_WITHOUT_EXTRA = 14;
	public static final int STATUS_PENALTIES_FINAL_WITHOUT_EXTRA = 15;
	
	public static final int STATUS_WALKOVER = 16;
	
	public static final int STATUS_ANNULLED = 17;
	public static final int STATUS_CANCELLED = 18;

	//Available Mask
	int F24AvailableMaskResultAggregate = (1<<6);
	/**
	 * These are instance fields, not constants; they are ANDed with available_mask in
	 * getAggregateText, getStatus and getStatusString.
	 */
	int F24AvailableMaskResultAggregateFL = (1<<7);
	int F24AvailableMaskActions = (1<<10);
	int F24AvailableMaskEventsPlay = (1<<11);

	//Merge Details
	public static final int F24TMatchUpdateLeague = (1<<0);

	/**
	 * Bits ORed into changes. F24TMatchUpdateCards has the same value as F24TMatchUpdateDateStart,
	 * so checkUpdate cannot tell those two apart.
	 */
	public static final int F24TMatchUpdateStatus = (1<<1);
	public static final int F24TMatchUpdateDateStart  = (1<<2);

	/**
	 * Each yellow-card bit sits next to its rollback bit: home uses bits 17 and 18, guest uses
	 * bits 19 and 20.
	 */
	public static final int F24TMatchUpdateYellowCardsH = (1<<17);
	public static final int F24TMatchUpdateYellowCardsG = (1<<19);

	public static final int F24TMatchUpdateRollbackYellowCardsH = (1<<18);
	public static final int F24TMatchUpdateRollbackYellowCardsG = (1<<20);

	/**
	 * The red-card bits follow the same pattern as the yellow ones: home uses bits 13 and 14,
	 * guest uses bits 15 and 16.
	 */
	public static final int F24TMatchUpdateRedCardsH = (1<<13);
	public static final int F24TMatchUpdateRedCardsG = (1<<15);

	public static final int F24TMatchUpdateRollbackRedCardsH = (1<<14);
	public static final int F24TMatchUpdateRollbackRedCardsG = (1<<16);


	public static final int F24TMatchUpdateCards = (1<<2);
	public static final int F24TMatchUpdateDetails = (1<<3);
	
	/**
	 * F24TMatchUpdateScores is set alongside any per-side score bit, so a listener can test for
	 * "any score change" with one check.
	 */
	public static final int F24TMatchUpdateScores = (1<<7);
	public static final int F24TMatchUpdateScoreH = (1<<8);
	public static final int F24TMatchUpdateRollbackScoreH = (1<<9);
	public static final int F24TMatchUpdateScoreG = (1<<10);
	public static final int F24TMatchUpdateRollbackScoreG = (1<<11);
	
	public static final int F24TMatchUpdateMinute = (1<<12);
	
	public static final int F24TMatchUpdateTeams = (1<<21);
	
	/**
	 * These favourite bits are set both by updateWithMatch and by setFavorite or
	 * setRemovedFromFavorites.
	 */
	public static final int F24TMatchFavoriteAdded = (1<<4);
	public static final int F24TMatchFavoriteRemoved = (1<<5);

	/**
	 * The period values are distinct powers of two, so any set of them can be combined in one int.
	 */
	public static final int F24_PERIOD_FIRST_HALF   = 1;
	public static final int F24_PERIOD_SECOND_HALF  = 2;
	public static final int F24_PERIOD_EXTRA_TIME   = 4;
	public static final int F24_PERIOD_PENALTIES    = 8;

	public String info_en = null;
	public String description_en;
	public String description_it;
	public String description_de;
	public String description_es;
	
	/**
	 * Compared with equals() in updateWithMatch, so it must be non-null on the match that receives
	 * merges; getStatus shows "-" when it is empty.
	 */
	public String minutes;
	public boolean playnow;
	public int periods_played = 0;
	
	public boolean injury;
	/**
	 * One of the STATUS_ codes; any other value makes getStatusString return "ERR".
	 */
	public int status_id;
	public int league_id;
	
	/**
	 * Seconds since the epoch; it is multiplied by 1000L before use as milliseconds.
	 */
	public int start_date;
	/**
	 * Also in seconds; checkEnd compares it with the current time divided by 1000.
	 */
	public long end_date;
	
	/**
	 * Server timestamp; updateWithMatch merges only from a copy with a strictly greater value.
	 */
	public long updated;

	public int available_notifications;
	public long available_mask;
	public long reload_odds = 1;

	/**
	 * A change from true on this object to false on an incoming update makes updateWithMatch
	 * return -1.
	 */
	public boolean available = true;
	public CompetitionData competition = null;
	public LeagueData league = null;
	public TeamData teamHome = null;
	public TeamData teamGuest = null;

	/**
	 * Set by checkEnd or when a merge enters a finished status, and cleared by completeFinished.
	 * While it is set, isPlaying is true and isEnded is false, so the match keeps its live look.
	 */
	private boolean isJustFinished = false;
	
	//Events updates
	public ArrayList<MatchEvent> updateEvents = null;
	/**
	 * getProviderOdds and getOdds iterate this list without a null check, so it must be set before
	 * they are called.
	 */
	public ArrayList<MatchProviderInfo> odds;

	
	//Details updates
	public TeamInfoMatch home;
	public TeamInfoMatch guest;
	
	public boolean stats = false;
	public ListMatchActions actions;
	public MatchStats statistics;
	public ListPredictions predictions;
	
	public MatchUpdate detailsUpdate;


	/**
	 * Loaded lazily by hasTv and hasOdds from the match loader, or set directly through setOdds.
	 */
	private OddInfo oddInfo = null;

	/**
	 * Bitmask of F24TMatch flags from the last merge or state change; -1 means the match became
	 * unavailable.
	 */
	public int changes = 0;
	public int detailsChanges;


	private boolean hasPush;
	
	/**
	 * Cached flag that updateWithMatch compares; the public isFavorite() method asks
	 * FavoritesManager instead of reading this field.
	 */
	private boolean isFavorite;
	
	/**
	 * Set by setResultForTeam: 1 for a win, -1 for a loss, 0 for a draw or for a team that is not
	 * in this match.
	 */
	public int resultForTeam;

	/**
	 * The list is created here so that activeEvents can iterate it without a null check.
	 */
	public MatchData() {
		updateEvents = new ArrayList<MatchEvent>();
	}
	
	/**
	 * Every bit in eventCheck must be set. For example, with changes = Scores|ScoreH (0x180),
	 * checkUpdate(ScoreH) is true but checkUpdate(ScoreH|ScoreG) is false; when changes is -1,
	 * every check passes.
	 */
	public boolean checkUpdate(int eventCheck) {
		return ((changes & eventCheck) == eventCheck);
	}
	
	/**
	 * Reports a match as just finished once, within three minutes after end_date. Example:
	 * end_date 1000 and now 1100 give elapsed 100, which is inside (0, 180), so the finished event
	 * fires. The isJustFinished guard stops it from firing again.
	 */
	public void checkEnd() {

		MatchEventManager e = AppServices.getInstance().getMatchEventManager();
		if (e == null) return;

		long now = (System.currentTimeMillis()/1000);
		long elapsed = now - end_date;

		if (end_date > 0 && isStatusFinshed() && !isJustFinished && end_date > 0 && elapsed > 0 && elapsed < (60 * 3)) {
			isJustFinished = true;
			// Assigns rather than ORs, so this replaces any bits left from an earlier merge.
			changes = MatchData.F24TMatchUpdateStatus;

			e.addFinishedEvent(this);

		}
	}

	public void complete() {
		synchronized (this) {
		//check league
		if (this.league == null || this.league.id != this.league_id) {
			// The competition is looked up only when a league is found; otherwise the previous
			// competition stays in place.
			this.league = AppServices.getInstance().getLeagueStore().getLeague(this.league_id);

			if (this.league != null) {
				this.competition = AppServices.getInstance().getCompetitionStore().getCompetition(this.league.competition_id);
			}

		}
		// The home team is replaced when it is missing or when its id no longer matches
		// home.team_id. Without home info, a blank placeholder with an empty fitName is used so
		// that name-based code has an object.
		if (this.teamHome == null || (this.home != null && this.home.team_id != this.teamHome.id)) {
			if (this.home != null) {
				this.teamHome = AppServices.getInstance().getFileManager().getTeam(this.home.team_id);
			} else {
				this.teamHome = new TeamData();
				this.teamHome.fitName = "";
			}
		}

		if (this.teamGuest == null || (this.guest != null && this.guest.team_id != this.teamGuest.id)) {

			if (this.guest != null) {
				this.teamGuest = AppServices.getInstance().getFileManager().getTeam(this.guest.team_id);
			} else {
				this.teamGuest = new TeamData();
				this.teamGuest.fitName = "";
			}
		}

			// This step can set the cached favourite flag but never clears it.
			FavoritesManager f = AppServices.getInstance().getFavoritesManager();



			boolean mf = f.isFavoriteMatch(this);

			if (mf && !this.isFavorite) this.isFavorite = true;

			// A match that has stored notifications is added to the favourites if the manager does
			// not already list it.
			if (AppServices.getInstance().getNotificationsManager().getNotifications(0, this.id, false) > 0) {
				if (!mf) {
					f.addMatch(this);
					this.isFavorite = true;
				}

			}
		}
	}
	
	/**
	 * Merges a newer copy of the same match into this one and returns the change mask. The
	 * favourite comparison runs even for older data, but all other fields merge only when
	 * matchUpdate.updated is strictly greater. The caller must provide non-null home, guest and
	 * minutes on both objects.
	 */
	public int updateWithMatch(MatchData matchUpdate) {
		
		synchronized (this) {
			this.changes = 0;
			
			if (this.isFavorite != matchUpdate.isFavorite) {
				if (matchUpdate.isFavorite) {
					this.changes = this.changes | MatchData.F24TMatchFavoriteAdded;
				} else {
					this.changes = this.changes | MatchData.F24TMatchFavoriteRemoved;
				}
			}
			
			if (this.updated < matchUpdate.updated) {
				int goals;
				//check league
				if (this.league_id != matchUpdate.league_id) {
					this.league_id = matchUpdate.league_id;
					this.changes = this.changes | MatchData.F24TMatchUpdateLeague;
					//recuperare competition 
					this.competition = matchUpdate.competition;
					
					this.league = matchUpdate.league;

				} else if (matchUpdate.league.changes != 0 && matchUpdate.league.updated >= matchUpdate.updated) {
					this.changes = this.changes | MatchData.F24TMatchUpdateLeague;

                }

				if (this.status_id != matchUpdate.status_id) {
					this.status_id = matchUpdate.status_id;
					this.changes = this.changes | MatchData.F24TMatchUpdateStatus;

					// Entering a finished status marks the match as just finished, so it stays
					// shown as live until completeFinished runs.
					if (this.isStatusFinshed()) {
					    isJustFinished = true;
                    }
				}

                // These values are copied on every newer update without raising a flag.
                this.available_notifications = matchUpdate.available_notifications;
                this.available_mask = matchUpdate.available_mask;

				if (!this.minutes.equals(matchUpdate.minutes)
						|| (this.injury != matchUpdate.injury)
						) {
					this.injury = matchUpdate.injury;
					this.minutes = matchUpdate.minutes;
					
					this.changes = this.changes | MatchData.F24TMatchUpdateMinute;
				}
				
				//home
				goals = this.home.checkGoals(matchUpdate.home);
				if (goals != 0) {
					if ((goals & 1) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateScoreH;
					} 
					if ((goals & 2) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRollbackScoreH;
					}
					this.home.results = matchUpdate.home.results;
					this.changes = this.changes | MatchData.F24TMatchUpdateScores | MatchData.F24TMatchUpdateTeams;
				}
				
				this.home.results = matchUpdate.home.results;
				
				//guest
				goals = this.guest.checkGoals(matchUpdate.guest);
				if (goals != 0) {
					if ((goals & 1) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateScoreG;
					} 
					if ((goals & 2) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRollbackScoreG;
					}
					this.guest.results = matchUpdate.guest.results;
					this.changes = this.changes | MatchData.F24TMatchUpdateScores | MatchData.F24TMatchUpdateTeams;
				}
				this.guest.results = matchUpdate.guest.results;

				// Bit meanings in checkCards' result, as decoded below: 4 yellow, 8 red, 0x10
				// yellow rollback, 0x20 red rollback. Example: 0x14 sets YellowCardsH,
				// RollbackYellowCardsH, Cards and Teams.
				int cards = this.home.checkCards(matchUpdate.home);
				//card home
				if (cards != 0) {
					if ((cards & 4) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateYellowCardsH;
					}
					if ((cards & 0x10) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRollbackYellowCardsH;
					}
					if ((cards & 8) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRedCardsH;
					}
					if ((cards & 0x20) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRollbackRedCardsH;
					}
					
					
					this.home.cards = matchUpdate.home.cards;
					this.changes = this.changes | MatchData.F24TMatchUpdateCards | MatchData.F24TMatchUpdateTeams;
				}

				cards = this.guest.checkCards(matchUpdate.guest);
				//card guest
				if (cards != 0) {
					if ((cards & 4) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateYellowCardsG;
					}
					if ((cards & 0x10) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRollbackYellowCardsG;
					}
					if ((cards & 8) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRedCardsG;
					}
					if ((cards & 0x20) != 0) {
						this.changes = this.changes | MatchData.F24TMatchUpdateRollbackRedCardsG;
					}

					this.guest.cards = matchUpdate.guest.cards;
					this.changes = this.changes | MatchData.F24TMatchUpdateCards | MatchData.F24TMatchUpdateTeams;
				}

				// A change of winner only raises the Teams flag.
				if (this.home.checkWinner(matchUpdate.home)) {
					this.home.winner = matchUpdate.home.winner;

					this.changes = this.changes | MatchData.F24TMatchUpdateTeams;

				}

				if (this.guest.checkWinner(matchUpdate.guest)) {
					this.guest.winner = matchUpdate.guest.winner;
					this.changes = this.changes | MatchData.F24TMatchUpdateTeams;
				}

				// On a team swap this takes the update's TeamData object rather than reloading it.
				if (this.home.team_id != matchUpdate.home.team_id) {
					this.changes = this.changes | MatchData.F24TMatchUpdateTeams;
					this.teamHome = matchUpdate.teamHome;
				}

				if (this.guest.team_id != matchUpdate.guest.team_id) {
					this.changes = this.changes | MatchData.F24TMatchUpdateTeams;
					this.teamGuest = matchUpdate.teamGuest;
				}

				if (this.start_date != matchUpdate.start_date) {
					this.start_date = matchUpdate.start_date;
					this.changes = this.changes | MatchData.F24TMatchUpdateDateStart;
				}

				// The end date is copied without a flag; checkEnd reads it later.
				if (this.end_date != matchUpdate.end_date) {
					this.end_date = matchUpdate.end_date;
				}
	
				this.info_en = matchUpdate.info_en;
				// The timestamp is stored last, so later merges compare against this update.
				this.updated = matchUpdate.updated;


			}

			// Runs whether or not the data was newer and overrides every other bit with -1.
			if (this.available && !matchUpdate.available) {
				this.changes = -1;
			}

			return this.changes;
		}
		
	}
	
	/**
	 * Ends the just-finished phase and sets changes to Status only, so the match redraws as ended.
	 */
	public void completeFinished() {
		this.isJustFinished = false;
		this.changes = MatchData.F24TMatchUpdateStatus;
	}

	/**
	 * ORs the bit into changes without clearing the other bits.
	 */
	public void setRemovedFromFavorites() {
		this.changes = this.changes | MatchData.F24TMatchFavoriteRemoved;
	}
	
	/**
	 * The first details object is stored silently and the method returns 0. Later ones replace it
	 * only when updated_actions is strictly greater. Example: stored 100, new 120 returns 8
	 * (Details); new 100 returns 0 and keeps the old object.
	 */
	public int detailsUpdate(MatchUpdate newDetails) {
		this.detailsChanges = 0;
		if (this.detailsUpdate == null) {
			this.detailsUpdate = newDetails;
		} else if (this.detailsUpdate.updated_actions < newDetails.updated_actions) {
			this.detailsUpdate = newDetails;
			this.detailsChanges = this.detailsChanges | MatchData.F24TMatchUpdateDetails;
		}
		
		return this.detailsChanges;
	}
	
	/**
	 * Copies the three references; the objects are shared, not duplicated.
	 */
	public void updateDetails(MatchData matchDetails) {
		this.actions = matchDetails.actions;
	
		this.statistics = matchDetails.statistics;
		this.predictions = matchDetails.predictions;
	}

	/**
	 * Returns the events marked notified, or null rather than an empty list when there are none,
	 * so callers must check for null.
	 */
	public ArrayList<MatchEvent> activeEvents() {
		ArrayList<MatchEvent> list = new ArrayList<MatchEvent>();

		for (MatchEvent event : updateEvents) {
			if (event.notified) list.add(event);
		}

		if (list.size() > 0) {
			return list;
		}

		return null;
	}

	public void addActions(ListMatchActions actions) {
		this.actions = actions;
	}


	public void addPredictions(ListPredictions data) {
		this.predictions = data;
	}

	/**
	 * Both ends of the range are inclusive, and a null range counts as no match.
	 */
	public boolean isInRange(Range range) {
		if (range == null) return false;

		if (this.start_date >= range.start && this.start_date <= range.end) return true;

		return false;
	}

	public void setOdds(OddInfo oddInfo) {
		this.oddInfo = oddInfo;
	}

	/**
	 * Returns the odds of the first provider whose id matches, or null when no provider matches.
	 */
	public ArrayList<MatchProviderOdds> getProviderOdds(String provider_id) {
		for(MatchProviderInfo info : this.odds) {
			if (info.provider_id.equals(provider_id)) return info.odds;
		}

		return null;
	}

	public ArrayList<MatchProviderInfo> getProviders() {
		return this.odds;
	}

	/**
	 * Scans every provider with a matching id and returns the first odd whose type_id equals code,
	 * or null.
	 */
	public MatchProviderOdds getOdds(int code, String provider_id) {
		for(MatchProviderInfo info : this.odds) {
			if (info.provider_id.equals(provider_id)) {
				for(MatchProviderOdds od : info.odds) {
					if (od.type_id == code) return od;
				}
			}
		}

		return null;
	}

	public String getExtra() {
		return "extra";
	}


	/**
	 * Example: id 7 with snames HOM and AWY gives "Match 7 'HOM-AWY'". The competition name is
	 * appended in brackets when a competition is known, and "-" stands in for a missing team.
	 */
	public String getPrintInfoMatch() {
		String name = "";
		String homeName = "-";
		String awayName = "-";

		if (this.teamHome != null) homeName = this.teamHome.sname;
		if (this.teamGuest != null) awayName = this.teamGuest.sname;

		name = "Match " + Integer.valueOf(this.id).toString() + " '" + homeName + "-" + awayName + "'";

		if (this.competition != null) name = name + " (" + this.competition.name + ")";

		return name;
	}



	/**
	 * Example: id 7 with a missing guest gives "7 [HomeName - x]".
	 */
	public String getName() {
		String name = "";
		name = Integer.valueOf(this.id).toString() + " [";
		if (this.teamHome != null) {
			name = name + this.teamHome.name;
		} else {
			name += "x";
		}

		name += " - ";

		if (this.teamGuest != null) {
			name =  name + this.teamGuest.name;
		} else {
			name += "x";
		}

		name += "]";

		return name;
	}

	/**
	 * Orders by start_date, then by competition, then by the home team's fitName. A null m2 sorts
	 * after this match. A later start, or a positive competition result, falls through to 1.
	 */
	public int compareOrder(MatchData m2) {
		if (m2 == null) return -1;

		if (this.start_date < m2.start_date) return -1;

		if (this.start_date == m2.start_date) {

			if (this.competition == null) {
				if (this.teamHome == null || m2.teamHome == null) {
					String name1 = "null";
					String name2 = "null";

					if (this.teamHome != null) {
						name1 = this.teamHome.fitName;
						name1 = this.teamHome.name;
					}

					if (m2.teamHome != null) {
						name2 = m2.teamHome.fitName;
						name1 = m2.teamHome.name;
					}
				}

				// Only logs. A missing teamHome or fitName compares as an empty name below.
				if (this.teamHome == null || this.teamHome.fitName == null) {
					AppUtils.logDebug("null");
				}
				// Without a competition, matches at the same time are ordered by home team fitName
				// alone.
				return fitNameOf(this).compareTo(fitNameOf(m2));
			}

			// A positive result is not returned here; it falls through to the final return of 1.
			int result = this.competition.compareTo(m2.competition, false);

			if (result < 0) return -1;

			if (result == 0) {
				//controlla i team
				if (this.teamHome == null || this.teamHome.fitName == null) {
					AppUtils.logDebug("null");
				}
				return fitNameOf(this).compareTo(fitNameOf(m2));
			}
		}

		return 1;
	}

	/**
	 * Maps a missing team or fitName to "", so the compareTo calls cannot throw and such matches
	 * sort first.
	 */
	private static String fitNameOf(MatchData m) {
		if (m.teamHome == null || m.teamHome.fitName == null) return "";
		return m.teamHome.fitName;
	}

	/**
	 * Uses the same pattern as getStartDate.
	 */
	public String getDayStartDate() {
		return getStartTimeFromFormat("dd MMM yyyy");
	}

	public String getStartDate() {
	    return getStartTimeFromFormat("dd MMM yyyy");
	}

    public String getFullStartDate() {
        return getStartTimeFromFormat("dd MMM yyyy HH:mm");
    }

	public String getStartTime() {
	    return getStartTimeFromFormat("HH:mm");
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone. The
     * 1000L forces long arithmetic, because an int start_date above 2,147,483 would overflow when
     * multiplied by int 1000.
     */
    public String getStartTimeFromFormat(String format) {
        DateFormat df = new SimpleDateFormat(format);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start_date * 1000L);

        return df.format(cal.getTime());
    }

	/**
	 * idteam is not read; the colour depends only on resultForTeam, so setResultForTeam must run
	 * first.
	 */
	public int getTeamResultColor(int idteam) {
		if (this.resultForTeam == -1) return R.color.scarlet;
		if (this.resultForTeam == 1) return R.color.darkGrassGreen;

		return R.color.greyishTwo;
	}

	/**
	 * Example: home 2, guest 1, and idTeam equal to the guest's team_id gives resultForTeam -1. An
	 * id matching neither side leaves 0.
	 */
	public void setResultForTeam(int idTeam) {
		this.resultForTeam = 0;

		if (idTeam == this.home.team_id) {
			if (this.home.Goals() > this.guest.Goals()) this.resultForTeam = 1;
			if (this.home.Goals() < this.guest.Goals()) this.resultForTeam = -1;
		}

		if (idTeam == this.guest.team_id) {
			if (this.home.Goals() > this.guest.Goals()) this.resultForTeam = -1;
			if (this.home.Goals() < this.guest.Goals()) this.resultForTeam = 1;
		}
	}

	/**
	 * Maps the W, D and L codes to colour and label; any other string gives grey "-". result must
	 * be non-null.
	 */
	public ResultInfo statsResultInfo(String result) {
		ResultInfo info = new ResultInfo();
		if (result.equals("W")) {
			info.color = R.color.darkGrassGreen;
			info.text = AppHolder.appContext.getString(R.string.table_won); //WIN
		} else if (result.equals("D")) {
			info.color = R.color.greyishTwo;
            info.text = AppHolder.appContext.getString(R.string.table_drawn);
		} else if (result.equals("L")) {
			info.color = R.color.scarlet;
            info.text = AppHolder.appContext.getString(R.string.table_lost);
		} else {
			info.color = R.color.greyishTwo;
			info.text = "-";
		}

		return info;
	}

	public Integer getTotalGoals() {
		return this.home.Goals() + this.guest.Goals();
	}

	/**
	 * Shows "-" when the match is neither playing nor properly ended (postponed and cancelled
	 * count as not ended here), or when a side is missing. Penalty shoot-outs in progress show
	 * penalty goals, and RTL layouts swap the sides. Example: status FINAL at 2-1, not just
	 * finished, LTR gives "2 - 1" in black on lightGreyFive; if just finished, isPlaying makes the
	 * text orange.
	 */
	public ResultInfo getResult() {
		isAbandoned();

		int textColor = isPlaying() && !isWhiteDraw() ? R.color.brightOrange : R.color.black;

		String text;
		if (!isPlaying() && (!isEnded() || isPostPoned() || isCancelled()) || this.home == null || this.guest == null) {
			text = "-";
		} else if (this.status_id != STATUS_PENALTIES && this.status_id != STATUS_PENALTIES_WITHOUT_EXTRA) {
			if (!AppUtils.isRtl()) {
				text = this.home.Goals() + " - " + this.guest.Goals();
			} else {
				text = this.guest.Goals() + " - " + this.home.Goals();
			}
		} else {
			if (!AppUtils.isRtl()) {
				text = this.home.PenGoals() + " - " + this.guest.PenGoals();
			} else {
				text = this.guest.PenGoals() + " - " + this.home.PenGoals();
			}
		}

		int backgroundColor = isEnded() && !isCancelled() && !isPostPoned() ? R.color.lightGreyFive : R.color.whiteTwo;

		ResultInfo info = new ResultInfo();
		info.text = text;
		info.visibility = View.VISIBLE;
		// Here color is the text colour and secondaryColor the background; getStatus uses the
		// opposite assignment.
		info.color = textColor;
		info.secondaryColor = backgroundColor;

		return info;
	}

	/**
	 * Forces a white background when the match is not live or is 0-0. A "-" result is returned as
	 * a fresh copy with the same fields.
	 */
	public ResultInfo getResultDetail() {
		ResultInfo result = getResult();

		if (!isPlaying() || isWhiteDraw()) {
			result.secondaryColor = R.color.whiteTwo;
		}

		if (result.text.equals("-")) {
			ResultInfo info = new ResultInfo();
			info.secondaryColor = result.secondaryColor;
			info.color = result.color;
			info.text = "-";
			info.visibility = result.visibility;
			return info;
		}

		return result;
	}

	public ResultInfo getLastPeriodResult() {
		String score = "";

		// Postponed, abandoned and cancelled matches get an empty label.
		if (isPostPoned() || isAbandoned() || isCancelled()) {
			ResultInfo info = new ResultInfo();
			info.text = score;
			info.visibility = View.VISIBLE;
			info.color = R.color.brownishGrey;
			return info;
		}

		// Relies on the numeric status order. Example: status EXTRA (6) with full-time 1-1 gives
		// "FT 1-1". Statuses 3 to 5 give a half-time line, and statuses 1 and 2 leave the label
		// empty.
		if (this.status_id > STATUS_FINAL) {
			if (!AppUtils.isRtl()) {
				score = "FT " + this.home.FTGoals() + "-" + this.guest.FTGoals();
			} else {
				score = "FT " + this.guest.FTGoals() + "-" + this.home.FTGoals();
			}

		} else {
			if (this.status_id >= STATUS_HALF_TIME) {
				if (!AppUtils.isRtl()) {
					score = "HT " + this.home.HTGoals() + "-" + this.guest.HTGoals();
                } else {
					score = "HT " + this.guest.HTGoals() + "-" + this.home.HTGoals();
				}
			}
		}

		ResultInfo result = new ResultInfo();
		result.text = score;
		result.visibility = View.VISIBLE;
		result.color = R.color.brownishGrey;

		return result;
	}

	/**
	 * For a scheduled match the label is hidden and timeLeft holds the milliseconds until kickoff,
	 * which is negative once the start has passed. Statuses not listed, such as FIRST_HALF, give
	 * an empty visible label with a null timeLeft.
	 */
	public ResultInfo getPastResult() {
		String text = "";

		int visibility = View.VISIBLE;
		Long duration = null;

		int textColor = R.color.brownishGrey;


		switch (this.status_id) {
			case MatchData.STATUS_SCHEDULED:
				long resultsTime = System.currentTimeMillis();

				duration = (start_date * 1000L) - resultsTime;

				visibility = View.GONE;

				textColor = R.color.mossGreen;
				break;
			case STATUS_HALF_TIME:
			case STATUS_SECOND_HALF:
			case STATUS_FINAL:
				text = "HT " + this.home.HTGoals() + "-" + this.guest.HTGoals();
                break;
			case STATUS_EXTRA:
			case STATUS_EXTRA_FINAL:
				text = "HT " + this.home.HTGoals() + "-" + this.guest.HTGoals();
				text += " FT " + this.home.FTGoals() + "-" + this.guest.FTGoals();
				break;
			case STATUS_PENALTIES:
			case STATUS_PENALTIES_WITHOUT_EXTRA:
			case STATUS_PENALTIES_FINAL:
			case STATUS_PENALTIES_FINAL_WITHOUT_EXTRA:
				// isExtraTimePlayed is false for the in-progress penalty statuses and for
				// PENALTIES_FINAL_WITHOUT_EXTRA, so only PENALTIES_FINAL adds the ET line.
				if (isExtraTimePlayed()) {
					text = "HT " + this.home.HTGoals() + "-" + this.guest.HTGoals();
					text = text + " FT " + this.home.FTGoals() + "-" + this.guest.FTGoals();
					text = text + " ET " + this.home.ETGoals() + "-" + this.guest.ETGoals();
				} else {
					text = "HT " + this.home.HTGoals() + "-" + this.guest.HTGoals();
					text = text + " FT " + this.home.FTGoals() + "-" + this.guest.FTGoals();
				}

				break;
			default:
				break;

		}

		ResultInfo info = new ResultInfo();
		info.text = text;
		info.visibility = visibility;
		info.color = textColor;
	    info.timeLeft = duration;

		return info;
	}

	/**
	 * Returns null when neither aggregate bit is set. Example: both bits set, status FINAL,
	 * aggregate 3-2 and first leg 1-1 give the aggregate label followed by "3-2 (1-1)". With only
	 * the first-leg bit set, the result is the first-leg label followed by the score.
	 */
	public String getAggregateText() {
		boolean showOnlyAggregate = true;
		String text = null;
		if ((this.available_mask & this.F24AvailableMaskResultAggregate) == this.F24AvailableMaskResultAggregate && this.status_id != MatchData.STATUS_SCHEDULED) {
			text = AppHolder.appContext.getString(R.string.match_details_aggregate) + " " + getAggregate();
			showOnlyAggregate = false;
		}

		if ((this.available_mask & this.F24AvailableMaskResultAggregateFL) == this.F24AvailableMaskResultAggregateFL) {
			if (showOnlyAggregate) {
				text = AppHolder.appContext.getString(R.string.match_details_first_leg) + " " + getFirstLeg();
			} else {
				text += " (" + getFirstLeg() + ")";
			}

		}

		return text;
	}

	/**
	 * Always puts home first; there is no RTL swap here.
	 */
	public String getFirstLeg() {
		return this.home.FirstLegGoals() + "-" + this.guest.FirstLegGoals();
	}

	public String getAggregate() {
		return this.home.AggregateGoals() + "-" + this.guest.AggregateGoals();
	}

	public ResultInfo getStatusDetails() {
		return getStatus(true);
	}

	public ResultInfo getStatus() {
		return getStatus(false);
	}

	/**
	 * While the match is playing, the text starts as minutes plus "'", or "'+" in injury time; for
	 * example, "45" with injury gives "45'+". getStatusString then replaces that text for every
	 * status except the two running halves. Scheduled matches show a border only in the list view,
	 * and only when the first-leg bit is set.
	 */
	public ResultInfo getStatus(boolean errorTwoLines) {
		String text = "";
		boolean showBorder = true;
		boolean playing = isPlaying();

		int textColor = R.color.whiteTwo;
		int backgroundColor = R.color.charcoal;

		if (playing) {
			textColor = R.color.lightGrey;
			backgroundColor = R.color.jungleGreen;

			String placeHolderForError = "-";
			String extra = "";

			if (this.injury) {
				extra = "'+";
			} else {
				extra = "'";
			}

			// An empty minutes value shows the "-" placeholder instead of a bare apostrophe.
			if (!AppUtils.isEmpty(this.minutes)) {
				text = this.minutes + extra;
			} else {
				text = placeHolderForError;
			}


		}

		text = getStatusString(text);

		// scheduled matches show the border only for a first-leg result in the list
		if (this.status_id == MatchData.STATUS_SCHEDULED) {
			if (!errorTwoLines) {
				long agFL = available_mask & this.F24AvailableMaskResultAggregateFL;
				if (agFL != this.F24AvailableMaskResultAggregateFL) {
					showBorder = false;
				} else {
					textColor = R.color.whiteTwo;
				}
			} else {
				showBorder = false;
			}

		}

		ResultInfo info = new ResultInfo();


		info.text = text;
		info.visibility = (showBorder ? View.VISIBLE : View.GONE);
		// The background goes in color and the text colour in secondaryColor, the reverse of
		// getResult.
		info.color = backgroundColor;
		info.secondaryColor = textColor;

		return info;
	}

    /**
     * Running halves keep the text passed in. A scheduled match returns "" or the first-leg score,
     * for example " (2-0)". Each other status maps to a fixed abbreviation.
     */
    public String getStatusString(String source) {
        switch (this.status_id) {
            case STATUS_SCHEDULED:
                long agFL = available_mask & this.F24AvailableMaskResultAggregateFL;
                if (agFL != this.F24AvailableMaskResultAggregateFL) {
                    source = "";
                } else {
                    source = " (" + getFirstLeg() + ")";
                }
                break;
            case STATUS_FIRST_HALF:
            case STATUS_SECOND_HALF:
                break;
            case STATUS_HALF_TIME:
                source = "HT";
                break;
            case STATUS_FINAL:
                source = "FT";
                break;
            case STATUS_EXTRA:
                source = "ET";
                break;
            case STATUS_EXTRA_FINAL:
                source = "AET";
                break;
            case STATUS_PENALTIES_FINAL:
            case STATUS_PENALTIES_FINAL_WITHOUT_EXTRA:
                source = "AP";
                break;
            case STATUS_PENALTIES:
            case STATUS_PENALTIES_WITHOUT_EXTRA:
                source = "Pen.";
                break;
            case STATUS_ABANDONED:
                source = "ABD";
                break;
            case STATUS_WALKOVER:
                source = "W.O.";
                break;
            case STATUS_POSTPONED:
                source = "Post.";
                break;
            case STATUS_ANNULLED:
                source = "Ann.";
                break;
            case STATUS_CANCELLED:
                source = "Canc.";
                break;
            case STATUS_FT_ONLY:
                source = "FT Only";
                break;
            case STATUS_SUSPENDED:
                source = "Susp.";
                break;
            default:
                source = "ERR";
                break;
        }

        return source;
    }

    /**
     * Queries FavoritesManager each time instead of the cached isFavorite field.
     */
    public boolean isFavorite() {
		FavoritesManager f = AppServices.getInstance().getFavoritesManager();
		return f.isFavoriteMatch(this);
	}

	public boolean isJustFinished() {
		return isJustFinished;
	}

	public boolean setFavorite(boolean favorite) {
        return setFavorite(favorite, false);
    }

	/**
	 * Returns true when the match is already in the requested state. Returns false when
	 * un-favouriting is refused because the match is a favourite through its team or competition.
	 * Otherwise it updates the cache, the change bit and the manager, and optionally clears this
	 * match's notifications.
	 */
	public boolean setFavorite(boolean favorite, boolean removeNotifications) {
		if (favorite == isFavorite()) return true;

		FavoritesManager f = AppServices.getInstance().getFavoritesManager();
		if (!favorite && f.isMatchFavoriteByTeamOrCompetition(this)) {
			return false;
		}

		this.isFavorite = favorite;

		if (favorite) {
			this.changes = this.changes | MatchData.F24TMatchFavoriteAdded;

			f.addMatch(this);
		} else {
			this.changes = this.changes | MatchData.F24TMatchFavoriteRemoved;

			f.removeMatch(this);

			if (removeNotifications) {
				int rows = AppServices.getInstance().getNotificationsManager().getMatchMask(this.id);
				if (rows > 0) AppServices.getInstance().getNotificationsManager().setMatchNotifications(this.id, 0);
			}


		}

		return true;
	}

	/**
	 * True for any status that isStatusFinshed accepts except PENALTIES_FINAL_WITHOUT_EXTRA. In
	 * getPastResult it is reached only with penalty statuses, where it picks out PENALTIES_FINAL.
	 */
	public boolean isExtraTimePlayed() {
    	if (!isStatusFinshed()) return false;

    	if (this.status_id == STATUS_PENALTIES_WITHOUT_EXTRA || this.status_id == STATUS_PENALTIES_FINAL_WITHOUT_EXTRA) return false;

    	return true;
    }

	/**
	 * Every status except scheduled and postponed counts as started, including cancelled and
	 * annulled.
	 */
	public boolean isStarted() {
        return !(this.status_id == MatchData.STATUS_SCHEDULED || this.status_id == MatchData.STATUS_POSTPONED);
	}

	/**
	 * Penalties and suspended count as playing, and so does a match in its just-finished phase.
	 */
	public boolean isPlaying() {
		return (isJustFinished || this.status_id == STATUS_FIRST_HALF || this.status_id == STATUS_HALF_TIME || this.status_id == STATUS_SECOND_HALF || this.status_id == STATUS_EXTRA || this.status_id == STATUS_PENALTIES || this.status_id == STATUS_PENALTIES_WITHOUT_EXTRA || this.status_id == STATUS_SUSPENDED);
	}


	/**
	 * Annulled is not listed here (isCancelled covers it), and a just-finished match does not
	 * count as ended.
	 */
	public boolean isEnded() {
		return (((this.status_id == STATUS_FINAL || this.status_id == STATUS_EXTRA_FINAL || this.status_id == STATUS_PENALTIES_FINAL || this.status_id == STATUS_ABANDONED || this.status_id == STATUS_WALKOVER || this.status_id == STATUS_POSTPONED || this.status_id == STATUS_FT_ONLY || this.status_id == STATUS_CANCELLED || this.status_id == STATUS_PENALTIES_FINAL_WITHOUT_EXTRA) && !isJustFinished));
	}

	public boolean isSuspended() {
        return this.status_id == STATUS_SUSPENDED;
	}

    public boolean isTimeOut() {
        // True during breaks in play: half time, the extra-time status and the penalty statuses.
        return (this.status_id == STATUS_HALF_TIME || this.status_id == STATUS_EXTRA || this.status_id == STATUS_PENALTIES || this.status_id == STATUS_PENALTIES_WITHOUT_EXTRA);
    }

    public boolean isAbandoned() {
        return this.status_id == STATUS_ABANDONED;
    }

	public boolean isWalkOver() {
		return this.status_id == STATUS_WALKOVER;
	}

    public boolean isCancelled() {
        // Covers both cancelled and annulled.
        return (this.status_id == STATUS_CANCELLED || this.status_id == STATUS_ANNULLED);
    }

    public boolean isPostPoned() {
        return this.status_id == STATUS_POSTPONED;
    }

    public boolean isWhiteDraw() {
	    // Returns false when either side's info is missing, so callers treat unknown scores as
	    // non-zero.
	    if (this.home != null && this.guest != null) {
	        if (this.home.Goals() == 0 && this.guest.Goals() == 0) return true;
        }

        return false;
    }

    /**
     * Covers the same statuses as isEnded except CANCELLED, and ignores isJustFinished.
     */
    public boolean isStatusFinshed() {
		return (this.status_id == STATUS_FINAL || this.status_id == STATUS_EXTRA_FINAL|| this.status_id == STATUS_PENALTIES_FINAL || this.status_id == STATUS_ABANDONED || this.status_id == STATUS_POSTPONED || this.status_id == STATUS_FT_ONLY || this.status_id == STATUS_PENALTIES_FINAL_WITHOUT_EXTRA || this.status_id == STATUS_WALKOVER);
	}

	public boolean isScheduled() {
        return this.status_id == STATUS_SCHEDULED;
	}

	/**
	 * The loader is queried again on every call while oddInfo is still null.
	 */
	public boolean hasTv() {

		if (this.oddInfo == null) {
			this.oddInfo = AppServices.getInstance().getMatchLoader().getOdds(this.id);
		}



		if (this.oddInfo != null) {
			return this.oddInfo.hasTag(OddInfo.MASK_TV);
		}

		return false;
	}

	/**
	 * When the loader returns nothing, an empty OddInfo with this id is stored, so later calls use
	 * that object instead of querying the loader again.
	 */
	public boolean hasOdds() {

		if (this.oddInfo == null) {
			this.oddInfo = AppServices.getInstance().getMatchLoader().getOdds(this.id);
		}


		if (this.oddInfo != null) {
			return this.oddInfo.hasTag(OddInfo.MASK_BET);
		} else {
			this.oddInfo = new OddInfo();
			this.oddInfo.id = this.id;
		}

		return false;
	}

	/**
	 * Falls back to English when the language is not it, de or es, or when that translation is
	 * missing. The result is null when description_en is also null.
	 */
	public String getDescription() {
		String text = this.description_en;

		String lang2 = AppUtils.getLanguage();
		if (lang2.equals("it") && this.description_it != null)
			text = this.description_it;

		if (lang2.equals("de") && this.description_de != null)
			text = this.description_de;

		if (lang2.equals("es") && this.description_es != null)
			text = this.description_es;


		return text;
	}
}
