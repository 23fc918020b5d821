/*
 * Groups the sections of the match details list into one composite, in this child order: events,
 * predictions, description, info, last results, stats and head-to-head. updatePlacement inserts an
 * ad slot at the top or appends one at the bottom, following the ad manager's placement, and
 * removes the slots when no usable ad type exists. The adapter calls the refresh methods as
 * results arrive and forwards clicks, and a head-to-head click can return a fragment to open.
 */
package app.matchdetails;

import android.view.View;

import com.torravio.f24.data.model.MatchAction;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.PlacementData;

import app.slots.AdSlot;
import app.listing.ListDataAdapter;
import app.tabs.TabCallback;
import app.match.details.MatchPredictionTabs;
import app.list.section.CompositeSection;
import app.state.AppServices;

class MatchDetailsSet extends CompositeSection {
    volatile MatchData match;
    volatile EventsHeaderItem eventsHeader;
    volatile MatchPredictionTabs predictions;
    public volatile MatchStatsSection statsSection;
    public volatile LastResultsSection oddsSection;
    public volatile MatchesSection headToHead;
    MatchInfoSection infoSection;
    public volatile DescriptionSection descriptionSection;

    /**
     * Both slots use the details tag, and updatePlacement keeps at most one of them as a child:
     * detailsSlot at the top or secondarySlot at the bottom.
     */
    AdSlot detailsSlot;
    AdSlot secondarySlot;

    volatile boolean predictionsShown;
    /**
     * Set by the adapter on a code-9 success and cleared on its failure. While it is set, an odds
     * ad type alone no longer keeps the slots.
     */
    boolean oddsRequested;

    public MatchDetailsSet(MatchData match) {
        super();
        this.match = match;
        eventsHeader = new EventsHeaderItem();

        statsSection = new MatchStatsSection(match);
        oddsSection = new LastResultsSection(match);
        headToHead = new MatchesSection(match.teamHome, match.teamGuest);
        predictions = new MatchPredictionTabs(match);
        infoSection = new MatchInfoSection(match);
        descriptionSection = new DescriptionSection(match);
        predictionsShown = false;
        detailsSlot = new AdSlot("details");
        secondarySlot = new AdSlot("details");

        oddsRequested = false;
        addChild(eventsHeader);
        // Not marked shown yet, so showPredictions moves it once the match is no longer scheduled.
        predictionsShown = false;
        addChild(predictions);
        addChild(descriptionSection);
        addChild(infoSection);
        addChild(oddsSection);
        addChild(statsSection);
        addChild(headToHead);
        updatePlacement();
    }

    public void updatePlacement() {
        if (detailsSlot == null)
            detailsSlot = new AdSlot("details");
        if (secondarySlot == null)
            secondarySlot = new AdSlot("details");
        boolean showDetails = AppServices.getInstance().getAdManager().hasType("details");
        boolean showOdds = AppServices.getInstance().getAdManager().hasType("odds");
        // Slots stay only if a details ad exists, or an odds ad exists and odds were not
        // requested. E.g. odds-only with oddsRequested true removes both.
        if (!showDetails && (!showOdds || oddsRequested)) {
            removeSlots();
            return;
        }
        int pos = AppServices.getInstance().getAdManager().getPlacement("details");
        if (pos == PlacementData.POS_TOP) {
            // The index check keeps repeated calls from inserting the same slot twice.
            if (indexOfChild(detailsSlot) < 0)
                insertChild(0, detailsSlot);
            removeChild(secondarySlot);
        } else if (pos == PlacementData.POS_BOTTOM) {
            removeChild(detailsSlot);
            if (indexOfChild(secondarySlot) < 0) {
                addChild(secondarySlot);
            }
        } else {
            removeSlots();
        }
    }

    public void removeSlots() {
        removeChild(detailsSlot);
        removeChild(secondarySlot);
    }

    /**
     * Clears and refills the events section from match.actions, so repeated calls do not duplicate
     * rows; with no actions the section stays empty.
     */
    public void refreshActions() {
        eventsHeader.clear();
        if (match.actions != null) {
            for (MatchAction a : match.actions.list) {
                eventsHeader.insertItem(a);
            }
        }
    }

    public void refreshSections() {
        oddsSection.addLastResults();
        statsSection.addDataItems();
    }

    /**
     * The first call after the match leaves the scheduled state moves predictions to child index 3
     * and returns true; later calls only refresh them. While the match is scheduled nothing
     * changes.
     */
    public boolean showPredictions() {
        if (!match.isScheduled() && !predictionsShown) {
            predictionsShown = true;
            removeChild(predictions);
            insertChild(3, predictions);
            return true;
        } else if (!match.isScheduled()) {
            predictions.refresh(true);
        }
        return false;
    }

    public TabCallback handleItemClick(ListDataAdapter adapter, View view, int pos) {
        // Only head-to-head rows react. View type 2 opens a MatchDetailsFragment2 for that match,
        // and type 1 sets expanded, lifts the item limit through toggleExpanded, re-flattens and
        // refreshes the list.
        if (locatePosition(pos).source == headToHead) {
            int type = adapter.getItemViewType(pos);
            if (type == 2) {
                MatchData match = (MatchData) adapter.getItem(pos);
                MatchDetailsFragment2 fragment = new MatchDetailsFragment2();
                fragment.setMatch(match);
                return fragment;
            } else if (type == 1) {
                headToHead.expanded = true;
                headToHead.toggleExpanded();
                flatten();
                adapter.refreshItems(true);
            }
        }
        return null;
    }

    /**
     * Delegates to the predictions tabs; the adapter reads the boolean result as whether an odds
     * click happened.
     */
    public boolean onClick(View view) {
        return predictions.onClick(view);
    }
}
