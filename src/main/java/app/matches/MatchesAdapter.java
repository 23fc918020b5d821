/*
 * Serves as the list adapter for one day tab of matches, merging a competition and match list with
 * an ad placement group as two numbered sources. The constructor builds both lists, places ads on
 * them, adds them in the requested order and registers a message listener with the notifier under
 * a key built from the day; unregister later removes that same key. Incoming messages pass through
 * applyChange per item and then onDataReady or onSuccess, which rebuild the lists and post action
 * codes to the handler. Day 0 differs throughout: it shows only selected competitions, loads
 * through refresh instead of loadRange, and tracks hidden matches to set the blocked flag. Search,
 * refresh end, the blocked flag and data callbacks run under the inherited lock.
 */
package app.matches;

import androidx.fragment.app.FragmentActivity;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.ui.app.AppConstants;

import app.ads.AdManager;
import app.ads.AdPlacementGroup;
import app.ads.CompetitionList;
import app.data.cache.MatchLoader;
import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.messaging.Message2;
import app.list.section.MessageFactory;
import app.list.section.MessageFactory.UpdateStatus;
import app.state.AppServices;
import app.util.AppUtils;

public class MatchesAdapter extends ListDataAdapter {
    /**
     * Built by registerDataRequest; changeDay swaps its day-bound entries when the day changes.
     */
    public ListDataAdapter.AdapterMessageListener dataRequest;
    /**
     * 0 selects today's live list; any other value names a day whose range the loader fetches with
     * loadRange.
     */
    public Integer day;
    public CompetitionList matchesList;
    public  AdPlacementGroup eventsList;
    public MatchLoader dataLoader=AppServices.getInstance().getMatchLoader();
    /**
     * Set by applySearch and cleared by endRefresh, so endRefresh only undoes filtering when a
     * search actually ran.
     */
    boolean isRefreshing;
    boolean isLoaded=false;
    /**
     * Guarded by the lock; once onDataReady sets it on day 0, only setBlocked clears it again.
     */
    boolean blocked = false;
    /**
     * Set in applyChange when a day 0 competition is both left out by the selected-competition
     * filter and filtered by the competition filter; the next non-ad onDataReady reads it and
     * clears it.
     */
    boolean hasHiddenMatch = false;
    /**
     * unregister must receive this exact key; for other days it is the endpoint name with the day
     * appended, so day 3 ends in "3".
     */
    String registrationKey;
    public MatchesAdapter(FragmentActivity context, MatchesActionCodes dispatcher, Integer data, int order) {
        super(context, dispatcher);
        day = data;
        isRefreshing = false;
        AppUtils.logTrace("CREATE_ADAPTER "+data +" "+this);
        setTag("ADAPTER_DAY_"+data.toString());
        matchesList = new CompetitionList();
        eventsList = new AdPlacementGroup(true, true);

        // Ads are placed on both lists before the lists become sources.
        applyPlacement();

        // Day 0 limits both lists to selected competitions.
        if (data==0) {
            matchesList.addFlags(ListFilter.FILTER_SELECTED_COMP);
            eventsList.addFlags(ListFilter.FILTER_SELECTED_COMP);
        }
        // Order 0 adds the matches list first; any other value adds events first, but each list
        // keeps its source index (matches 0, events 1), which the fragment's selectSource uses.
        if (order == 0) {
            addSource(0, matchesList, context);
            addSource(1, eventsList, context);
        } else {
            addSource(1, eventsList, context);
            addSource(0, matchesList, context);
        }
        registerDataRequest();
    }
    /**
     * Forced on day 0, the loader refreshes matches and populated is set so populate will not load
     * again; forced elsewhere, populated is cleared so populate reloads; unforced, populate only
     * loads if nothing has loaded yet.
     */
    public void reloadData(boolean force) {
        if (day == 0 && force) {
            dataLoader.refreshMatches(true);
            populated = true;
        } else {
            if (force)
                populated = false;
            populate();
        }
    }
    /**
     * Drops the search flag and filters, hides badges, rebuilds the list, then posts action 10.
     */
    public void resetLists() {
        eventsList.clearFlag(ListFilter.FILTER_SEARCH);
        eventsList.resetFilter();
        matchesList.refreshFilters();
        matchesList.hideBadges();

        resetSources();
        refreshItems(true);

        handler.sendSelect(10);
    }
    public void endRefresh() {
        // The flag is cleared whether or not a rebuild happened, so a second call does nothing.
        synchronized (lock) {
            if (isRefreshing) {
                eventsList.clearFlag(ListFilter.FILTER_SEARCH);
                eventsList.refreshGroups();
                matchesList.refreshFilters();

                resetSources();
                refreshItems(true);
            }
            isRefreshing = false;
        }
    }
    public void applySearch(String query) {
        synchronized (lock) {
            // Marks a search in progress so a later endRefresh clears the search filter again.
            isRefreshing = true;

            eventsList.applyFilter(query);
            matchesList.filterByText(query);

            resetSources();
            refreshItems(true);
        }
    }
    public void setBlocked(boolean block) {
        synchronized (lock) {
            blocked = block;
        }
    }
    /**
     * True shows starting-soon events with flags; false shows scheduled events without flags; both
     * rebuild the list.
     */
    public void setLiveFilter(boolean filter) {
        if (filter) {
            eventsList.showStartingSoon();
            matchesList.showFlags();
        } else {
            eventsList.showScheduled();
            matchesList.hideFlags();
        }
        resetSources();
        refreshItems(true);
    }
    /**
     * Day 0 listens to code 4 and to empty results of codes 4 and 6 for competitions and matches
     * plus 28 for matches; other days listen to code 5 bound to their day. Every day also takes
     * code 7 for all matches, codes 27 and 29, range code 0 and ad code 26.
     */
    public void registerDataRequest() {
        dataRequest = new AdapterMessageListener();
        if (day==0) {
            registrationKey = AppConstants.ApiConfig.getEndpointName(4);
            dataRequest.acceptType(4);
            dataRequest.accept(MessageFactory.emptyResult(4, DATA_TYPES.COMPETITION_DTYPE));
            dataRequest.accept(MessageFactory.emptyResult(4, DATA_TYPES.MATCH_DTYPE));
            dataRequest.accept(MessageFactory.emptyResult(6, DATA_TYPES.COMPETITION_DTYPE));
            dataRequest.accept(MessageFactory.emptyResult(6, DATA_TYPES.MATCH_DTYPE));
            dataRequest.accept(MessageFactory.emptyResult(28, DATA_TYPES.MATCH_DTYPE));
        } else {
            registrationKey = AppConstants.ApiConfig.getEndpointName(5)+ day;
            dataRequest.acceptTypeWithId(5, day);
            dataRequest.accept(MessageFactory.intResult(5, day, DATA_TYPES.COMPETITION_DTYPE));
            dataRequest.accept(MessageFactory.intResult(5, day, DATA_TYPES.MATCH_DTYPE));
        }
        dataRequest.accept(MessageFactory.emptyResult(7, DATA_TYPES.MATCH_ALL));

        dataRequest.acceptType(27);
        dataRequest.acceptType(29);
        dataRequest.accept(MessageFactory.emptyResult(0, DATA_TYPES.RANGE_DTYPE));
        dataRequest.accept(MessageFactory.emptyResult(26, DATA_TYPES.AD_TYPE));

        AppUtils.logTrace("REGISTER_ADAPTER "+day + " "+this);
        AppServices.getInstance().getNotifier().register(registrationKey, dataRequest);
    }
    /**
     * When the day changes, the code 5 entries for the old day are removed and the same entries
     * for the new day added; whether or not it changed, sources are cleared and rebuilt and match
     * data requested, with a forced reload only when refresh is true.
     */
    public void changeDay(int day, boolean refresh) {
        if (this.day!=day) {
            dataRequest.removeEntry(MessageFactory.intResult(5, this.day, DATA_TYPES.COMPETITION_DTYPE));
            dataRequest.removeEntry(MessageFactory.intResult(5, this.day, DATA_TYPES.MATCH_DTYPE));
            dataRequest.removeEntry(new Message2(5, null, this.day.toString()));

            this.day = day;
            dataRequest.accept(MessageFactory.intResult(5, this.day, DATA_TYPES.COMPETITION_DTYPE));
            dataRequest.accept(MessageFactory.intResult(5, this.day, DATA_TYPES.MATCH_DTYPE));
            dataRequest.acceptTypeWithId(5, this.day);
        }
        clearSources();
        resetSources();
        refreshItems(true);

        requestData(DATA_TYPES.MATCH_DTYPE);
        if (refresh)
            reloadData(true);
    }
    public void unregister() {
        AppServices.getInstance().getNotifier().unregister(registrationKey);
    }

    @Override
    public void onDataReady(Message2 message) {
        synchronized (lock) {
            switch (message.getDataType()) {
                case AD_TYPE:
                    applyPlacement();
                    resetSources();
                    handler.sendSelect(MatchesActionCodes.AD_UPDATED);
                    refreshItems(true);
                    super.onDataReady(message);
                    break;
                default:
                    matchesList.refresh();

                    if (day==0) {
                        // Only the first data round after a hidden match posts ITEMS_CHANGED;
                        // while blocked stays true later rounds send nothing, and hasHiddenMatch
                        // is reset each round.
                        if (!blocked && hasHiddenMatch) {
                            blocked = true;
                            handler.sendSelect(MatchesActionCodes.ITEMS_CHANGED);
                        }
                        hasHiddenMatch = false;
                    }
                    AppUtils.logDebug("MatchesAdapter DAY_ " + day + " DATA_READY reload "+toString());
                    super.onDataReady(message);
            }
        }
    }

    @Override
    public void onSuccess(Message2 message) {
        synchronized (lock) {
            if (message.getCode() == 4) {
                AppUtils.logTrace("ADAPTER_GET_TODAY SUCCESS  " + this);
                handler.sendSelect(MatchesActionCodes.ITEMS_CHANGED);
            }
            if (message.getCode() == 5 || message.getCode() == 4) {
                handler.sendSelect(10);
            }
            if (message.getCode() == 27 || message.getCode() == 29) {
                super.onDataReady(message);
                handler.sendSelect(10);
            } else {
                super.onSuccess(message);
            }
        }
    }

    /**
     * Loads at most once per cleared populated flag: day 0 through refresh, other days through
     * loadRange for that day; reloadData and range updates clear the flag to allow another load.
     */
    public void populate() {
       AppUtils.logTrace("ADAPTER_POPULATE_DAY " + day + " :" + populated +" "+this);
       if (day == 0) {
           if (!populated) {
               dataLoader.refresh();
               populated = true;
           }
       } else {
           if (!populated) {
               dataLoader.loadRange(this.day);
               populated = true;
           }
       }

    }
    @Override
    public UpdateStatus applyChange(Object item, UpdateStatus operation, Message2 message) {
            switch (message.getDataType()) {
                case MATCH_EVENT_DTYPE:
                    return UpdateStatus.NOTMINE;
                case COMPETITION_DTYPE:
                    CompetitionData c = (CompetitionData) item;
                        if (day == 0) {
                            AppUtils.logDebug("MatchesAdapter COMPETITION DAY_0 add " + c.name+" today: "+c.isPlayingToday());

                            // A day 0 competition left out by the selected filter is not added; it
                            // only counts as a hidden match when the competition filter also
                            // covers it.
                            if (matchesList.isFiltered(c, ListFilter.FILTER_SELECTED_COMP)) {
                                if (AppServices.getInstance().getCompetitionFilter().isCompetitionFiltered(c)) {
                                    hasHiddenMatch = true;
                                    AppUtils.logDebug("FILTER_MATCH invisible " + c.name);
                                }
                            } else {
                                matchesList.addCompetition(c);
                            }
                            return UpdateStatus.NOTMINE;
                        } else {
                            // On other days an exception from addCompetition is logged and the
                            // competition skipped; the result is NOTMINE either way.
                            try {
                                matchesList.addCompetition(c);
                            } catch (Exception e) {
                                AppUtils.logDebug("ss");
                            }
                            return UpdateStatus.NOTMINE;
                        }
                case RANGE_DTYPE:
                    // Only UPDATED ranges act: both lists are emptied, day 0 rebuilds in place,
                    // and other days reload with the day clamped to -2..2, so day 5 calls
                    // changeDay(2, false) and day -1 stays -1.
                    if (operation == UpdateStatus.UPDATED) {
                        AppUtils.logDebug("MatchesAdapter RANGE updated");
                        matchesList.clear();
                        eventsList.clear();
                        if (day==0) {
                            AppUtils.logTrace("MatchesAdapter RANGE updated " + this);

                            handler.sendSelect(MatchesActionCodes.ITEMS_CHANGED);
                            refreshItems(true);
                        } else {
                            populated=false;
                            if (day<=-2) changeDay(-2, false);
                            else if (day>=2) changeDay(2, false);
                            else
                                changeDay(day, false);
                        }

                        handler.sendSelect(MatchesActionCodes.RANGE_UPDATED);
                    }
                    return UpdateStatus.NOTMINE;
                case MATCH_DTYPE:
                    MatchData match = (MatchData) item;
                    // Code 27 matches are left out here; onSuccess hands code 27 to onDataReady
                    // instead.
                    if (message.getCode() == 27)
                        return UpdateStatus.NOTMINE;

                    switch (operation) {
                        case ADDED:
                            if (match.teamHome==null) {
                                AppUtils.logDebug("MatchesAdapter DATA_ADDED [" + _tag + "] MATCH: NULL");
                            }
                            break;
                        case UPDATED:
                        case NOTMODIFIED:
                            break;
                        // A removal rebuilds the list only when the match lay inside this day's
                        // range.
                        case REMOVED:
                            if (!match.isInRange(AppServices.getInstance().getRangeCache().getRange(day)))
                                return UpdateStatus.NOTMINE;
                            refreshItems(true);
                            return operation;

                        default:
                            return operation;
                    }

                    // Added, updated and unchanged matches reach this check; outside the day's
                    // range or not available, they are left to others.
                    if (!match.isInRange(AppServices.getInstance().getRangeCache().getRange(day)) || !match.available)
                        return UpdateStatus.NOTMINE;

                    // The list is rebuilt only when checkUpdate returns true for 2 or for 1.
                    if (match.checkUpdate(2) || match.checkUpdate(1))
                        refreshItems(true);
                    return operation;
            }
        return operation;
    }
    public void release() {
    }
    public boolean isBlocked() {
        synchronized (lock) {
            return blocked;
        }
    }
    /**
     * With no "main" ad type or with bottom placement, existing placements are cleared first;
     * bottom or top placement is then applied to both lists, so a top placement with the type
     * present is added without clearing.
     */
    public void applyPlacement() {
        AdManager manager=AppServices.getInstance().getAdManager();
        if (!manager.hasType("main")||
                manager.getPlacement("main")==PlacementData.POS_BOTTOM) {
            matchesList.resetPlacement();
            eventsList.removeSlots();
        }
        if (manager.getPlacement("main")==PlacementData.POS_BOTTOM) {
            eventsList.placeSlot(PlacementData.POS_BOTTOM);
            matchesList.placeSection(PlacementData.POS_BOTTOM);
        }
        if (manager.getPlacement("main")==PlacementData.POS_TOP) {
            matchesList.placeSection(PlacementData.POS_TOP);
            eventsList.placeSlot(PlacementData.POS_TOP);
        }
    }
}
