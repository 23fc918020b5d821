/*
 * Groups match competitions into live, scheduled and ended child sections, added in that order.
 * Flag changes and flag data are forwarded to all three children, and filtering works by setting
 * flag data and then rebuilding each group. showStartingSoon and showScheduled switch the
 * scheduled group's starting-soon flag and enable or disable the ended group. Placeholder titles
 * and icons are set only when notify is true. placeSlot can add an ad slot for the main placement
 * at the top or bottom.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.PlacementData;

import app.matches.FixtureListAdapterDelegate;
import app.list.section.Competition;
import app.list.section.CompositeSection;
import app.slots.AdSlot;
import app.util.AppUtils;

public class AdPlacementGroup extends CompositeSection {
    boolean startingSoon;
    FinishedMatchFilter endedGroup = new FinishedMatchFilter();
    PlayingMatchFilter liveGroup = new PlayingMatchFilter();
    ScheduledMatchFilter scheduledGroup = new ScheduledMatchFilter();
    boolean notifyChanges;
    FixtureListAdapterDelegate adapterDelegate;
    AdSlot bottomSlot;
    AdSlot topSlot;

    public int getDefaultOrder() {
        return 0;
    }
    public AdPlacementGroup() {
        addChild(liveGroup);
        addChild(scheduledGroup);

        addChild(endedGroup);
        if (startingSoon) {
            endedGroup.setEnabled(false);
            scheduledGroup.setEnabled(false);
        }
        notifyChanges = false;
    }

    public AdPlacementGroup(boolean notify) {
        this();
        if (notify) {
            endedGroup.setPlaceholder(-100, AppUtils.getString(R.string.matches_ended), R.drawable.ico_match_end12);
            liveGroup.setPlaceholder(-100, AppUtils.getString(R.string.matches_live), R.drawable.ico_match_live12);
            scheduledGroup.setPlaceholder(-100, AppUtils.getString(R.string.matches_scheduled), R.drawable.ico_match_upc12);
        }
        notifyChanges = notify;
    }

    public AdPlacementGroup(boolean notify, boolean flags) {
        this(notify);
        adapterDelegate = new FixtureListAdapterDelegate();
        setAdapter(adapterDelegate);
        adapterDelegate.setHeaderMode(1);
    }

    /**
     * Keeps at most one slot in place. POS_TOP inserts the top slot at index 0 and removes the
     * bottom one, while POS_BOTTOM does the reverse by appending. Slots are created once and
     * reused, and the indexOfChild check stops one being added twice. Any other position leaves
     * both slots as they are.
     */
    public void placeSlot(int pos) {
        if (pos == PlacementData.POS_TOP) {
            if (topSlot == null)
                topSlot = new AdSlot(AdManager.PLACEMENT_MAIN);
            if (indexOfChild(topSlot) < 0)
                insertChild(0, topSlot);
            removeChild(bottomSlot);
        }
        if (pos == PlacementData.POS_BOTTOM) {
            if (bottomSlot == null)
                bottomSlot = new AdSlot(AdManager.PLACEMENT_MAIN);
            removeChild(topSlot);

            if (indexOfChild(bottomSlot) < 0)
                addChild(bottomSlot);
        }
    }

    public void removeSlots() {
        removeChild(topSlot);
        removeChild(bottomSlot);
    }
    /**
     * These overrides forward to the three match groups only, so ad slots never receive flags.
     */
    @Override
    public void clearFlag(int flags) {
        liveGroup.clearFlag(flags);
        endedGroup.clearFlag(flags);
        scheduledGroup.clearFlag(flags);
    }

    @Override
    public void addFlagData(int id, Object data) {
        liveGroup.addFlagData(id, data);
        endedGroup.addFlagData(id, data);
        scheduledGroup.addFlagData(id, data);
    }
    @Override
    public void addFlags(int flag) {
        liveGroup.addFlags(flag);
        endedGroup.addFlags(flag);
        scheduledGroup.addFlags(flag);
    }
    /**
     * Stores the query under FILTER_SEARCH in every group, then rebuilds all three so the new
     * filter takes effect.
     */
    public void applyFilter(String query) {
        addFlagData(ListFilter.FILTER_SEARCH, query);

        refreshGroups();
    }
    public void refreshGroups() {
        liveGroup.rebuild();
        endedGroup.rebuild();
        scheduledGroup.rebuild();
    }
    public void showScheduled() {
        startingSoon = false;
        endedGroup.setEnabled(true);
        scheduledGroup.setEnabled(true);
        if (notifyChanges)
            scheduledGroup.setPlaceholder(-100, AppUtils.getString(R.string.matches_scheduled), R.drawable.ico_match_upc12);
        scheduledGroup.clearFlag(ListFilter.FILTER_STARTING_SOON);
        scheduledGroup.rebuild();
    }

    /**
     * The scheduled group stays enabled but is limited by FILTER_STARTING_SOON; only the ended
     * group is hidden. showScheduled reverses both steps.
     */
    public void showStartingSoon() {
        startingSoon = true;

        endedGroup.setEnabled(false);
        if (notifyChanges)
            scheduledGroup.setPlaceholder(-100, AppUtils.getString(R.string.matches_starting_soon), R.drawable.ico_match_upc12);
        scheduledGroup.addFlags(ListFilter.FILTER_STARTING_SOON);
        scheduledGroup.rebuild();
    }
    @Override
    public int compareItems(Competition item1, Competition item2) {
        return 0;
    }
    @Override
    public boolean accepts(final Competition item) {
        return true;
    }
    /**
     * Counts the live group's items plus one.
     */
    public int getItemCount2() {
        return liveGroup.getItemCount()+1;
    }
    /**
     * Clears flag 2 on all three groups and rebuilds them.
     */
    public void resetFilter() {
        clearFlag(2);
        refreshGroups();
    }

}
