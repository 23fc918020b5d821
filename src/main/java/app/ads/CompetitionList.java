/*
 * Lays out the match list as CompetitionItem groups, one per competition, placed in competition
 * order, with an AdSlot that can sit at the top or the bottom. insertCompetition picks each
 * group's index and registers the group in itemsById, and insertItem later uses that map to send
 * each match to its group. placeSection and resetPlacement move the slot, and topPinned makes
 * every walk over the children skip index 0. The show and hide methods record flagsVisible and
 * badgesVisible so that groups added later match, and they walk the children under childrenLock.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.PlacementData;

import app.list.section.Competition;
import app.list.section.CompositeSection;
import app.list.section.Section;
import app.matches.FixtureListAdapterDelegate;
import app.matches.MatchListAdapterDelegate;
import app.slots.AdSlot;
import app.util.AppUtils;

import java.util.HashMap;
import java.util.Iterator;

public class CompetitionList extends CompositeSection {

    /**
     * Read by insertCompetition, so groups created after showFlags also start in the starting-soon
     * state.
     */
    boolean flagsVisible;
    /**
     * While true, insertCompetition adds flag 2 to each new group.
     */
    boolean badgesVisible;
    boolean scrolled;

    AdSlot topSection;
    AdSlot bottomSection;
    /**
     * When true, the child at index 0 is treated as the top AdSlot, and every child walk skips it.
     */
    boolean topPinned;
    /**
     * Maps a competition id to its CompetitionItem. insertItem routes matches only through this
     * map.
     */
    HashMap itemsById;

    public CompetitionList() {
        flagsVisible = false;
        badgesVisible = false;
        scrolled = false;
        topSection = null;
        bottomSection = null;

        // Both slots exist from the start so that placeSection and clear always have a slot object
        // to insert. Neither slot is a child until one of those methods adds it.
        topSection = new AdSlot("main");
        bottomSection = new AdSlot("main");

        topPinned = false;
        itemsById = new HashMap();

        FixtureListAdapterDelegate header = new FixtureListAdapterDelegate();
        header.setHeaderMode(1);

        MatchListAdapterDelegate adapter = new MatchListAdapterDelegate();
        setAdapter(adapter);
    }

    /**
     * All items compare equal here; the order of groups comes from the index that
     * insertCompetition chooses.
     */
    @Override
    public int compareItems(Competition item1, Competition item2) {
        return 0;
    }

    //moves the ad slot to the top or the bottom of the list
    public void placeSection(int pos) {
        // POS_TOP pins the slot at index 0 and removes the bottom one; POS_BOTTOM does the reverse
        // and appends the slot after the last child. The indexOfChild checks stop a repeated call
        // from adding the same slot twice.
        if (pos == PlacementData.POS_TOP) {
            topPinned = true;
            if (topSection == null) {
                topSection = new AdSlot("main");
            }
            if (indexOfChild(topSection) < 0) {
                insertChild(0, topSection);
            }
            removeChild(bottomSection);
        }
        if (pos == PlacementData.POS_BOTTOM) {
            topPinned = false;
            if (bottomSection == null) {
                bottomSection = new AdSlot("main");
            }
            removeChild(topSection);
            if (indexOfChild(bottomSection) < 0) {
                addChild(bottomSection);
            }
        }
    }

    public boolean insertCompetition(CompetitionData item, int placement) {
        int insertPos = 0;

        // A competition that is already present, either as a child section or as an item, is
        // refused with false, so one id never gets two groups.
        Section section = findChildById(item.id);
        if (section != null) {
            return false;
        }
        if (indexOf(item.id) >= 0) {
            return false;
        }

        // Walks the leading run of CompetitionItem children and stops at the first one whose
        // competition sorts at or after the new one, or at any other child type. Example: pinned
        // slot, then groups A and C, inserting B. Index 0 is skipped, A sorts before B so
        // insertPos becomes 2, and C stops the walk, so B goes in at 2. With the slot at 0 but
        // topPinned false, as after clear, the walk stops at once and the group goes in at 0.
        Iterator i = getChildren().iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            Section sibling = (Section) i.next();
            //skip pinned top
            if (topPinned == true && insertPos == 0) {
                insertPos++;
                continue;
            }
            if (sibling.getClass() == CompetitionItem.class) {
                // If compareTo throws, the exception is swallowed and the sibling counts as
                // sorting before the new item, so the walk moves past it.
                try {
                    if (item.compareTo(((CompetitionItem) sibling).competition, true) <= 0) {
                        break;
                    }
                } catch (Exception e) {
                }
            } else {
                break;
            }
            insertPos++;
        } while (true);

        CompetitionItem comp = null;
        // A non-zero placement is passed on as style flags through the three-argument constructor,
        // which adds them after the base setup.
        if (placement != 0) {
            comp = new CompetitionItem(item, R.drawable.flag_placeholder_20, placement);
        } else {
            comp = new CompetitionItem(item, R.drawable.flag_placeholder_20);
        }

        comp.setId(item.id);
        // New groups take on the list-wide flag and badge state, so a late insert looks like its
        // siblings.
        if (flagsVisible == true) {
            comp.showStartingSoon();
        }
        if (badgesVisible == true) {
            comp.addFlags(2);
        }

        AppUtils.logDebug("DATA_ADD COMPETITION pos:" + insertPos);
        // insertItem looks up this entry by match.competition.id; a group without it would receive
        // no matches.
        itemsById.put(comp.id, comp);
        insertChild(insertPos, comp);
        return true;
    }

    public void addCompetition(CompetitionData item) {
        insertCompetition(item, 0);
    }

    // True when the list filters by this flag and the competition is one the flag hides (flag 4:
    // not shown today).
    public boolean isFiltered(CompetitionData item, int flag) {
        return hasFlag(flag) && !item.isShowToday();
    }

    public void refresh() {
    }

    public void resetPlacement() {
        // Unpins and removes both slots. The slot objects stay in their fields, so placeSection
        // can insert them again.
        topPinned = false;
        removeChild(topSection);
        removeChild(bottomSection);

    }

    @Override
    public void clear() {
         // After clearing, the top AdSlot always sits at index 0. topPinned keeps its value.
         synchronized(childrenLock) {
             super.clear();
             getChildren().clear();
             insertChild(0, topSection);
         }
    }

    /**
     * Applies the text filter to each CompetitionItem. It skips the pinned slot at index 0 and any
     * child of another type; pos is used only for that skip.
     */
    public void filterByText(String filter) {
        int pos = 0;
        Iterator i = getChildren().iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            Section sibling = (Section) i.next();
            if ((topPinned == true && pos == 0) || sibling.getClass() != CompetitionItem.class) {
                pos++;
                continue;
            }
            CompetitionItem group = (CompetitionItem) sibling;
            group.applyFilter(filter);
            pos++;
        } while (true);
    }

    /**
     * The counterpart to filterByText: clears the search flag on each group and has the group
     * refresh its rows.
     */
    public void refreshFilters() {
        int pos = 0;
        Iterator i = getChildren().iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            Section sibling = (Section) i.next();
            if ((topPinned == true && pos == 0) || sibling.getClass() != CompetitionItem.class) {
                pos++;
                continue;
            }
            CompetitionItem group = (CompetitionItem) sibling;
            group.clearFlag(ListFilter.FILTER_SEARCH);
            group.refreshGroups();
            pos++;
        } while (true);
    }

    /**
     * flagsVisible is reset before the walk, so groups inserted later start in the scheduled
     * state. Holding childrenLock keeps clear and insertItem from changing the children during the
     * walk.
     */
    public void hideFlags() {
        synchronized(childrenLock) {
            int pos = 0;
            flagsVisible = false;
            Iterator i = getChildren().iterator();
            do {
                if (!i.hasNext())
                    break;
                Section sibling = (Section) i.next();
                if ((topPinned == true && pos == 0) || sibling.getClass() != CompetitionItem.class) {
                    pos++;
                    continue;
                }

                CompetitionItem group = (CompetitionItem) sibling;
                group.showScheduled();
                pos++;
            } while (true);
        }
    }

    /**
     * Turns badgesVisible off, so new groups no longer get flag 2, and calls resetFilter on each
     * existing group.
     */
    public void hideBadges() {
        synchronized (childrenLock) {
            int pos = 0;
            badgesVisible = false;
            Iterator i = getChildren().iterator();
            do {
                if (!i.hasNext())
                    break;
                Section sibling = (Section) i.next();
                if ((topPinned == true && pos == 0) || sibling.getClass() != CompetitionItem.class) {
                    pos++;
                    continue;
                }
                CompetitionItem group = (CompetitionItem) sibling;
                group.resetFilter();
                pos++;
            } while (true);
        }
    }

    /**
     * Sets flagsVisible first so that groups added afterwards also call showStartingSoon.
     */
    public void showFlags() {
        synchronized (childrenLock) {
            int pos = 0;
            flagsVisible = true;
            Iterator i = getChildren().iterator();
            do {
                if (!i.hasNext())
                    break;
                Section sibling = (Section) i.next();
                if ((topPinned == true && pos == 0) || sibling.getClass() != CompetitionItem.class) {
                    pos++;
                    continue;
                }

                CompetitionItem group = (CompetitionItem) sibling;
                group.showStartingSoon();
                pos++;
            } while (true);
        }
    }

    @Override
    public boolean accepts(Competition item) {
        return true;
    }

    /**
     * A match goes only to an existing group found by competition id. A match whose competition is
     * unknown or null is dropped without an error.
     */
    @Override
    public void insertItem(Competition item) {
        synchronized (childrenLock) {
            MatchData match = (MatchData) item;
            try {
                CompositeSection competitionGroup = (CompetitionItem) itemsById.get(match.competition.id);
                if (competitionGroup != null) {
                    competitionGroup.insertItem(match);
                }
            } catch (Exception e) {
            }
        }
    }
}
