/*
 * Builds a composite list whose children are day sections, created as matches are inserted: one
 * per day and league when mode is 0, and one per day otherwise, with an optional home or guest
 * team filter. Each child is a MatchDateFilter that accepts matches of its day and, in league
 * mode, of its league. A sorted side list (leagueKeys or dateList) gives the insertion index and
 * must stay aligned with the children. The section nearest to today is tracked along with its
 * label, and heightBeforeNearest and nearestItemOffset turn its position into item counts.
 */
package app.ads;

import android.text.format.DateUtils;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.MatchData;
import app.core.AppHolder;
import app.matches.FixtureListAdapterDelegate;
import app.list.section.BaseSection;
import app.list.section.Competition;
import app.list.section.CompositeSection;
import app.list.section.Section;
import app.state.AppServices;
import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class MatchDayList extends CompositeSection {
    /**
     * Sorted days, one per child section, used in team mode; entry i belongs to child i.
     */
    ArrayList dateList = new ArrayList<Date>();
    /**
     * Index of the child closest to today; it is kept in step as sections are inserted before it.
     */
    int nearestIndex;
    /**
     * Signed milliseconds from today's truncated time to the nearest section's day; a negative
     * value means the day is in the past.
     */
    long nearestDelta;
    String dateLabel;
    public static int MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
    Date yesterday, today, tomorrow;
    /**
     * League-mode counterpart of dateList, sorted by day and then by league name, and aligned with
     * the children.
     */
    ArrayList leagueKeys = new ArrayList<LeagueDayKey>();

    public MatchDayList() {
        setAdapter(new FixtureListAdapterDelegate(2));
        nearestIndex = 0;
        mode = 0;
        teamSide = -1;
        teamId = 0;

        // initialization of dates
        today = truncateToDay(System.currentTimeMillis());
        // Adding or subtracting 24 hours and truncating again lands on the neighbouring day at
        // 01:00, even when a day is 23 or 25 hours long.
        tomorrow = truncateToDay(today.getTime() + MILLIS_PER_DAY);
        yesterday = truncateToDay(today.getTime() - MILLIS_PER_DAY);
    }

    @Override
    public void insertItem(Competition item) {
        MatchData match = (MatchData) item;
        if(mode == 0) {
            addCompetitionMatch(match);
        } else {
            addTeamMatch(match);
        }
        super.insertItem(item);
    }

    private void addCompetitionMatch(MatchData match) {
        Date date = dateFromSeconds(match.start_date);
        // -1 means a section for this day and league name already exists, and nothing is added.
        int idx = findLeagueIndex(date, match.league_id, match.league.dname);
        if (idx != -1) {
            String label = new SimpleDateFormat("dd MMM yyyy").format(date);
            LeagueDayKey k = new LeagueDayKey();
            k.leagueId = match.league_id;
            k.date = date;
            k.leagueName = match.league.dname;
            boolean custom = false;
            if (DateUtils.isToday(date.getTime())) {
                custom = true;
                label = AppHolder.appContext.getString(R.string.today);
            }

            // compareTo returns 0 only because both dates went through truncateToDay.
            if (tomorrow.compareTo(date) == 0) {
                custom = true;
                label = AppHolder.appContext.getString(R.string.tomorrow);
            }

            if (yesterday.compareTo(date) == 0) {
                custom = true;
                label = AppHolder.appContext.getString(R.string.yesterday);
            }

            MatchDateFilter section = new MatchDateFilter(date, label, match.league_id, match.league.dname);
            section.enableLeagueFilter();
            boolean placeholderSet = false;
            // A league whose name differs from its competition's name gets a "league@label"
            // placeholder with the country flag; otherwise it gets the plain label and no image.
            if (!match.league.dname.equals(match.competition.name)) {
                section.setPlaceholder(-100, match.league.dname + "@" + label,
                        R.drawable.flag_placeholder_20);
                section.placeholderItem.setImageUrl(match.competition.country.getFlag());
                placeholderSet = true;
            }

            if (!placeholderSet) {
                section.setPlaceholder(-100, label, 0);
                section.placeholderItem.setImageUrl(null);
            }
            long delta = date.getTime() - today.getTime();
            long deltaAbs = Math.abs(delta);
            boolean setAsNearest = false;
            // The first section is always the nearest. If the current nearest lies in the past,
            // any closer day replaces it. If it is today or later, a closer day replaces it only
            // when that day is in the future or less than 5 days back. Example: nearest at +10
            // days and a new day at -7 days gives 7 < 10, but the new day is past and not within 5
            // days, so the nearest stays.
            if (leagueKeys.size() == 0) {
                setAsNearest = true;
            } else {
                if (nearestDelta < 0) {
                    if (deltaAbs < Math.abs(nearestDelta)) {
                        setAsNearest = true;
                    }
                } else {
                    // only match game in the future or at most 5 days before
                    // are considered for nearest
                    if (deltaAbs < Math.abs(nearestDelta)) {
                        if (delta > 0 || deltaAbs < (MILLIS_PER_DAY * 5)) {
                            setAsNearest = true;
                        }
                    }
                }
            }

            if (setAsNearest) {
                if (!custom) {
                    dateLabel = new SimpleDateFormat("dd MMM").format(date);
                } else {
                    dateLabel = label;
                }

                nearestDelta = delta;
                nearestIndex = idx;
            } else {
                // Inserting at or before the nearest section pushes its index up by one.
                if (idx <= nearestIndex) {
                    nearestIndex++;
                }
            }

            // leagueKeys and the children are inserted at the same index so their positions stay
            // aligned.
            leagueKeys.add(idx, k);
            insertChild(idx, section);
        }
    }

    private void addTeamMatch(MatchData match) {
        // With teamId > 0, teamSide 1 keeps only matches where that team is at home and teamSide 2
        // only those where it is the guest; any other side keeps all matches.
        if(teamId > 0 && ((teamSide == 1 && match.home.team_id != teamId) ||
                (teamSide == 2 && match.guest.team_id != teamId)))
            return;
        Date date = dateFromSeconds(match.start_date);
        int idx = findDateIndex(date);
        if (idx != -1) {
            String label = new SimpleDateFormat("dd MMM yyyy").format(date);
            // The section is built before the today, tomorrow or yesterday substitution, so its
            // title always holds the full dd MMM yyyy date that is used when neighbours are
            // relabelled. No league filter is enabled, so the section takes every match of its
            // day.
            BaseSection section = new MatchDateFilter(date, label, match.competition.id, match.competition.name);

            boolean custom = false;
            if (DateUtils.isToday(date.getTime())) {
                custom = true;
                label = AppHolder.appContext.getString(R.string.today);
            }

            if (tomorrow.compareTo(date) == 0) {
                custom = true;
                label = AppHolder.appContext.getString(R.string.tomorrow);
            }

            if (yesterday.compareTo(date) == 0) {
                custom = true;
                label = AppHolder.appContext.getString(R.string.yesterday);
            }

            // Always true when reached from insertItem. A section shows its competition name and
            // flag when that competition differs from the one before it, and the first section
            // always does. Example: with children [A Mon, A Tue], adding B Wed at the end gives
            // "B@label" with B's flag.
            if(mode != 0) {
                boolean placeholderSet = false;
                boolean placeholderWithFlag = false;
                // When inserting at the front, the old first child gains a predecessor, so it
                // keeps a competition prefix only if its competition differs from the new match's.
                if (idx == 0) {
                    if (getChildren().size() > 0) {
                        MatchDateFilter dateFilter = (MatchDateFilter) getChildren().get(0);
                        if (match.competition.id != dateFilter.competitionId) {
                            CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(dateFilter.competitionId);
                            dateFilter.setPlaceholder(-100, competition.name + "@" + dateFilter.title, 0);
                        } else {
                            dateFilter.setPlaceholder(-100, dateFilter.title, 0);
                        }
                    }
                    placeholderWithFlag = true;
                } else {
                    // For a middle insert, the new section is compared with its predecessor, and
                    // the successor is relabelled against the new section's competition; the casts
                    // assume every child is a MatchDateFilter.
                    if (idx < getChildren().size()) {
                        MatchDateFilter prevFilter = (MatchDateFilter) getChildren().get(idx - 1);
                        MatchDateFilter nextFilter = (MatchDateFilter) getChildren().get(idx);
                        if (match.competition.id != prevFilter.competitionId) {
                            placeholderWithFlag = true;
                        }

                        if (match.competition.id != nextFilter.competitionId) {
                            CompetitionData competition = AppServices.getInstance().getCompetitionStore().getCompetition(nextFilter.competitionId);
                            nextFilter.setPlaceholder(-100, competition.name + "@" + nextFilter.title, 0);
                            nextFilter.placeholderItem.setImageUrl(competition.country.getFlag());
                        } else {
                            nextFilter.setPlaceholder(-100, nextFilter.title, 0);
                            nextFilter.placeholderItem.setImageUrl(null);
                        }
                    } else {
                        MatchDateFilter prevFilter = (MatchDateFilter) getChildren().get(idx - 1);
                        if (match.competition.id != prevFilter.competitionId) {
                            placeholderWithFlag = true;
                        }
                    }
                }

                if (placeholderWithFlag) {
                    section.setPlaceholder(-100, match.competition.name + "@" + label,
                            R.drawable.flag_placeholder_20);
                    section.placeholderItem.setImageUrl(match.competition.country.getFlag());
                    placeholderSet = true;
                }

                if (!placeholderSet) {
                    section.setPlaceholder(-100, label, 0);
                    section.placeholderItem.setImageUrl(null);
                }
            }
            long delta = date.getTime() - today.getTime();
            long deltaAbs = Math.abs(delta);
            boolean setAsNearest = false;
            // Same nearest-section rule as in addCompetitionMatch, counted on dateList.
            if (dateList.size() == 0) {
                setAsNearest = true;
            } else {
                if (nearestDelta < 0) {
                    if (deltaAbs < Math.abs(nearestDelta)) {
                        setAsNearest = true;
                    }
                } else {
                    // only match games in the future or at most 5 days before
                    // are considered for nearest
                    if (deltaAbs < Math.abs(nearestDelta)) {
                        if (delta > 0 || deltaAbs < (MILLIS_PER_DAY * 5)) {
                            setAsNearest = true;
                        }
                    }
                }
            }

            if (setAsNearest) {
                if (!custom) {
                    dateLabel = new SimpleDateFormat("dd MMM").format(date);
                } else {
                    dateLabel = label;
                }

                nearestDelta = delta;
                nearestIndex = idx;
            } else {
                if (idx <= nearestIndex) {
                    nearestIndex++;
                }
            }

            // dateList and the children share indices.
            dateList.add(idx, date);
            insertChild(idx, section);
        }
    }

    @Override
    public int compareItems(Competition s1, Competition s2) {
        // All items compare equal.
        return 0;
    }

    /**
     * mode 0 groups by day and league. The constructor sets teamSide to -1 and teamId to 0, which
     * turns the team filter off.
     */
    int mode;
    int teamSide;
    int teamId;

    @Override
    public boolean accepts(Competition item) {
        // The composite itself takes every item; its MatchDateFilter children apply the day and
        // league tests.
        return true;
    }

    class MatchDateFilter extends MatchFilter {
        Date date;
        String title;
        int competitionId;
        String competitionName;
        boolean leagueFiltered;

        public MatchDateFilter(Date date, String title, int competitionId, String competitionName) {
            leagueFiltered = false;
            this.date = date;
            this.competitionId = competitionId;
            this.title = title;
            this.competitionName = competitionName;
        }

        public void enableLeagueFilter() {
            leagueFiltered = true;
        }

        @Override
        public boolean accepts(Competition item) {
            if (item != null) {
                MatchData match = (MatchData) item;
                Date itemDate = dateFromSeconds(match.start_date);
                // In league mode competitionId holds the league id, because addCompetitionMatch
                // passes match.league_id to the constructor.
                boolean hasCompetition = (!leagueFiltered || competitionId == match.league_id);
                return (date.compareTo(itemDate) == 0) && hasCompetition;
            }

            return false;
        }
    }

    /**
     * Walks leagueKeys, sorted by day and then by league name. Returns -1 for the same day and
     * name, the index of the first key with a later day or with the same day and a greater name,
     * or the list size to append. Example: with keys [(Mon,B),(Tue,A)], (Mon,A) gives 0 and
     * (Mon,C) gives 1. Duplicates are matched by name, not by league id.
     */
    int findLeagueIndex(Date _date, int leagueId, String leagueName) {
        int idx = 0;
        for (Iterator i = leagueKeys.iterator(); i.hasNext(); idx++) {
            LeagueDayKey k = (LeagueDayKey) i.next();
            if (_date.compareTo(k.date) == 0) {
                int comp = leagueName.compareTo(k.leagueName);
                if (comp == 0) // already in the list?
                {
                    return -1;
                } else if (comp < 0) {
                    return idx;
                }
            } else if (_date.before(k.date)) {
                AppUtils.logDebug("ss");
                return idx;
            }
        }
        return idx;
    }

    /**
     * Returns the index of the first later date, -1 when the day is already present, or the size
     * to append; for example, [Mon, Wed] with Tue gives 1.
     */
    int findDateIndex(Date _date) {
        int idx = 0;
        for (Iterator i = dateList.iterator(); i.hasNext(); idx++) {
            Date date = (Date) i.next();
            if (_date.before(date)) {
                return idx;
            } else {
                if (_date.compareTo(date) == 0) // already in the list?
                {
                    return -1;
                }
            }
        }
        return idx;
    }

    /**
     * Sums the item counts of the children before nearestIndex; with counts [3,4,2] and
     * nearestIndex 2 it returns 7. An index past the end sums all children.
     */
    public int heightBeforeNearest() {
        int height = 0;
        int idx = 0;
        for (Iterator i = getChildren().iterator(); i.hasNext(); idx++) {
            if (idx == nearestIndex) {
                break;
            }
            Section section = (Section) i.next();
            height += section.getItemCount();
        }

        return height;
    }

    public String getDateLabel() {
        return dateLabel;
    }

    /**
     * Like heightBeforeNearest but includes the nearest child, giving 9 in that example.
     */
    public int nearestItemOffset() {
        int height = 0;
        int idx = 0;
        for (Iterator i = getChildren().iterator(); i.hasNext(); idx++) {
            Section section = (Section) i.next();
            if (idx == nearestIndex) {
                height += section.getItemCount();
                break;
            }
            height += section.getItemCount();
        }

        return height;
    }

    public Date dateFromSeconds(int seconds) {
        // 1000L makes the multiplication long; seconds * 1000 in int arithmetic would overflow for
        // any value above 2,147,483.
        long millis = seconds * 1000L;
        return truncateToDay(millis);
    }

    // normalizes a timestamp to 01:00:00.000 of its day
    public Date truncateToDay(long millis) {
        // Calendar.getInstance uses the default time zone, so days are split in that zone; every
        // date compared with compareTo in this class must come through this method.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 1);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
