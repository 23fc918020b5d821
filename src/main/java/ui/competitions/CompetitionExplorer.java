/*
 * Feeds the competition list: a country list as source 0 and, while searching, a search page as
 * source 1, both shown through the base list adapter. The constructor builds both pages, lays them
 * out by where the main ad is placed, and registers a message listener with the app notifier under
 * EXPLORE_COMPS. Store replies come back through onDataReady, onSuccess, onError and applyChange.
 * Row clicks open a competition table, toggle favourites or notifications, or expand a country and
 * request its competitions in the background; most visible changes end with resetSources and
 * refreshItems(true).
 */
package ui.competitions;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.PlacementData;

import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import competition.table.CompetitionTableFragment;
import app.list.section.MessageFactory;
import app.list.section.MessageFactory.UpdateStatus;
import app.messaging.Message2;
import app.tabs.DayTabAdapter;
import app.ads.CountryGroup;
import app.ads.CompetitionsPage;
import app.ads.CountryTypeList;
import app.ads.HomeList;
import app.state.AppServices;
import app.data.cache.CompetitionStore;

public class CompetitionExplorer extends ListDataAdapter {


    /**
     * The host fragment, whose fragment manager opens the competition table.
     */
    ListFragment fragment;
    /**
     * Competition store from app services; ensureLoaded uses it for the first request.
     */
    CompetitionStore dataSource;
    /**
     * Source 0: countries with their competitions.
     */
    public HomeList competitionList;
    /**
     * Contents of source 1; resetSearch swaps in a new empty page.
     */
    public CompetitionsPage searchResults;

    /**
     * Notifier listener; setupQuery lists the codes and data types it lets through.
     */
    AdapterMessageListener competitionQuery;
    public CompetitionExplorer(FragmentActivity activity, MatchesActionCodes fragment) {
        super(activity,fragment);
        dataSource = AppServices.getInstance().getCompetitionStore();
        setTag("EXPLORE_COMPS");
        this.fragment = fragment;
        competitionList = new HomeList(CountryTypeList.TYPE_COMPETITION);
        searchResults   = new CompetitionsPage();
        // With POS_TOP placement both pages reserve their favourites or main-page section;
        // onDataReady makes the same choice again when ad data arrive.
        if ( (AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_TOP)) {
            competitionList.showFavoritesSection();
            searchResults.showMainPage();
        }
        competitionList.resetSections(true);
        searchResults.setMainPage(true);

        // Only the country list is a source at first; the search page becomes source 1 on the
        // first search or reset.
        addSource(0,competitionList,activity);

        setupQuery();

    }

    /**
     * Each emptyResult adds a (code, data type) pair the listener accepts, and acceptType accepts
     * all messages of codes 19 and 16; the listener is registered under the adapter's tag once
     * these are set.
     */
    public void setupQuery() {

        competitionQuery = new AdapterMessageListener();
        competitionQuery.accept(MessageFactory.emptyResult(16,DATA_TYPES.COMPETITION_DTYPE));
        competitionQuery.accept(MessageFactory.emptyResult(16,DATA_TYPES.COUNTRY_DTYPE));
        competitionQuery.accept(MessageFactory.emptyResult(27,DATA_TYPES.COMPETITION_DTYPE));
        competitionQuery.accept(MessageFactory.emptyResult(29,DATA_TYPES.COMPETITION_DTYPE));
        competitionQuery.accept(MessageFactory.emptyResult(26,DATA_TYPES.AD_TYPE));
        competitionQuery.acceptType(19);
        competitionQuery.acceptType(16);

        AppServices.getInstance().getNotifier().register(_tag,competitionQuery);
    }


    /**
     * Undoes showFavorites and redraws the list.
     */
    public void resetFilter() {
        competitionList.setFavoritesOnly(false);
        resetSources();
        refreshItems(true);
    }

    /**
     * All handling runs under the adapter lock, which search also takes, so data arriving and
     * search page changes do not overlap.
     */
    @Override
    public void onDataReady(Message2 message) {
        synchronized (lock) {
            switch(message.getDataType())
            {
                // POS_TOP shows the favourites and main page, POS_BOTTOM hides them, and any other
                // placement leaves them as they are; the host fragment is then asked to refresh
                // its ad.
                case AD_TYPE:
                    //ads messages received, update main page group
                    if ((AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_TOP)) {
                        competitionList.showFavoritesSection();
                        searchResults.showMainPage();
                    }

                    if ((AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_BOTTOM)) {
                        competitionList.hideFavorites();
                        searchResults.removeMainPage();
                    }

                    handler.sendSelect(MatchesActionCodes.ACTION_REFRESH_AD);
                    setLoading(true);
                    super.onDataReady(message);
                    break;
                default:
                    // For code 16 the data string is a country id, e.g. "34", and the country
                    // group with id 34, if found, is marked loaded and expanded. A non-numeric
                    // string makes parseInt throw NumberFormatException.
                    if (message.getCode() == 16) {


                        String comp = message.getData();
                        if (comp != null) {
                            Integer k = Integer.parseInt(comp);

                            CountryGroup g = (CountryGroup) competitionList.countryList.findById(k);
                            if (g != null) {
                                g.loading = false;
                                g.expanded = true;
                            }

                        }
                    }
                    break;
            }

            super.onDataReady(message);
        }


    }



    /**
     * An error whose data is "search" becomes an empty result: the search page is cleared and the
     * base success path runs, so the list shows no matches rather than an error. Other errors go
     * to the base.
     */
    @Override
    public void onError(Message2 message,int code,String desc) {
        String pv = message.getData();
        if (pv != null) {
            if (pv.equals("search")) {
                searchResults.clear();
                setLoading(true);
                super.onSuccess(message);
                return;
            }
        }
        super.onError(message,code,desc);
    }

    /**
     * Code 19 always reaches the base success handler with loading set. After that, a message
     * carrying data returns, and only one without data reaches the base again.
     */
    @Override
    public void onSuccess(Message2 message) {



        if (message.getCode() == 19) {

            setLoading(true);
            super.onSuccess(message);
        }

         if (message.getData() != null) {
             return;
        }

        super.onSuccess(message);
    }

    /**
     * The view id picks the action, and each case reads its model from the view's tag:
     * CompetitionData for competition rows and icons, an Integer group index for country rows.
     */
    @Override
    public void onClick(View view) {

        CompetitionData data ;
        Object tag ;
        switch(view.getId())
        {
            case R.id.competitionRow:

                // The fragment is told details are opening; the table then replaces the frame
                // container and is added to the back stack, so Back returns to this list.
                handler.sendSelect(MatchesActionCodes.ACTION_OPEN_DETAILS);

                tag= view.getTag();
                data = (CompetitionData) tag;
                CompetitionTableFragment table = CompetitionTableFragment.newInstance(data.id);
                DayTabAdapter.getInstance().addToSelected(table);
                fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container,table).addToBackStack("").commit();
                break;

            case R.id.competitionFavorite:
            case R.id.competitionFavoriteArea:
            case R.id.compsFilterSelectionIcon:
                //Set favorite

                tag= view.getTag();
                data = (CompetitionData) tag;

                // Favourite and notifications change together: removing sets the competition's
                // notifications to 0, adding applies the level the notifications manager gives for
                // type 2 and this id. The list is rebuilt so the favourites section follows.
                if (data.isFavorite()) {
                    data.setFavorite(false);
                    //remove from favorites
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(data.id, 0);
                }
                else {
                    data.setFavorite(true);
                    int level = AppServices.getInstance().getNotificationsManager().getNotifications(2, data.id,true);
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(data.id,level);
                }
                resetSources();
                refreshItems(true);
                break;

            case R.id.compsFilterNotificationIcon:

                tag= view.getTag();
                data = (CompetitionData) tag;

                // Only the notification level changes here, so the list is not redrawn.
                if (AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(data.id)) {
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(data.id, 0);
                }
                else {
                    int level = AppServices.getInstance().getNotificationsManager().getNotifications(2,data.id,true);
                    AppServices.getInstance().getNotificationsManager().setCompetitionNotifications(data.id, level);
                }
                break;


            case R.id.exploreCountryRow:


                tag= view.getTag();
                // Country rows carry their group index as tag, and item 0 of a group is its
                // CountryData.
                int index = (int) tag;


                CountryGroup cdata = (CountryGroup) competitionList.getGroup(index);
                CountryData country =  (CountryData) cdata.getItemAt(0);


                // A first expansion marks the group loading, widens its limit, redraws, and then
                // asks the store for that country's competitions; the code 16 reply clears loading
                // in onDataReady. Once expanded, clicks only toggle the limit and make no new
                // request.
                if (!cdata.expanded) {

                    cdata.loading = true;
                    cdata.toggleLimit();
                    cdata.expanded = true;
                    resetSources();
                    refreshItems(true);
                    AppServices.getInstance().getCompetitionStore().filterByCountryInBackground(country.id);
                }
                else
                {
                    cdata.toggleLimit();
                    resetSources();
                    refreshItems(true);
                }

                break;
            default: break;
        }
    }

    /**
     * Requests competitions only once per explorer; populated blocks repeat calls.
     */
    public void ensureLoaded() {
        if (!populated) {
            dataSource.requestCompetitions();
            populated = true;
        }
    }

    /**
     * Codes 16 and 27 set loading. Country results go into the country list and are returned as
     * NOTMINE; any other data type keeps the status passed in.
     */
    @Override
    public UpdateStatus applyChange(Object result,UpdateStatus pos,Message2 message) {

        int code = message.getCode();

        if (code == 16 || code == 27)
            setLoading(true);

        switch(message.getDataType())
        {

           case COUNTRY_DTYPE:
               CountryData data = (CountryData) result;
               pos = UpdateStatus.NOTMINE;
               competitionList.addCountry(data);
               break;

            default: break;
        }
        return pos;
    }

    /**
     * Puts a new empty search page in source 1 but selects source 0, so the country list shows and
     * the old filter text is dropped.
     */
    public void resetSearch() {
        searchResults = new CompetitionsPage();
        addSource(1,searchResults,activity);

        selectSource(0);

        resetSources();
        refreshItems(true);
    }


    /**
     * Texts under two characters are ignored, e.g. "a" does nothing and "ab" searches. The local
     * page filters at once; only the first search switches to source 1 and redraws, and every
     * search also asks the store to search in the background.
     */
    public void search(String str) {
        if (str.length() < 2) return;

        synchronized (lock) {
            //show filter tab
            searchResults.filterByText(str);
            if (section != searchResults) {
                addSource(1, searchResults, activity);
                selectSource(1);
                resetSources();
                refreshItems(true);
            }

            AppServices.getInstance().getCompetitionStore().searchInBackground(str);
        }
    }

    /**
     * Limits the country list to favourite competitions; resetFilter undoes it.
     */
    public void showFavorites() {
        competitionList.setFavoritesOnly(true);
        resetSources();
        refreshItems(true);
    }
}
