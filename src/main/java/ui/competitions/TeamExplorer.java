/*
 * Feeds the team list in the same pattern as the competition explorer: a country list with teams
 * as source firstTab and a search page as source secondTab, laid out by the main ad placement and
 * registered with the notifier under EXPLORE_TEAMS. Data come from the file manager: requestTeams
 * on the first ensureLoaded, team lists per country when a country row first expands, and text
 * search. Replies pass through onDataReady, onSuccess, onError and applyChange; row clicks open a
 * team page or toggle favourites and notifications. Unlike CompetitionExplorer, onDataReady here
 * does not take the adapter lock.
 */
package ui.competitions;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.data.model.TeamData;

import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.list.section.MessageFactory;
import app.list.section.MessageFactory.UpdateStatus;
import app.messaging.Message2;
import app.tabs.DayTabAdapter;
import app.ads.CountryTypeList;
import app.ads.HomeList;
import app.ads.TeamListGroup;
import app.ads.TeamsPage;
import app.state.AppServices;
import app.team.TeamFragment;

public class TeamExplorer extends ListDataAdapter {


    /**
     * Host fragment; its fragment manager opens the team page.
     */
    ListFragment fragment;


    /**
     * Source indexes: firstTab for the country list, secondTab for search results; resetSearch
     * uses a literal 1, the same value as secondTab.
     */
    static int firstTab = 0;
    static int secondTab = 1;
    /**
     * Source firstTab: countries with their teams.
     */
    public HomeList teamList;
    /**
     * Contents of source secondTab; resetSearch swaps in a new page.
     */
    public TeamsPage teamSearchResults;

    AdapterMessageListener teamQuery;

    public TeamExplorer(FragmentActivity activity, MatchesActionCodes fragment) {
        super(activity,fragment);
        setTag("EXPLORE_TEAMS");


        this.fragment = fragment;


        teamList = new HomeList(CountryTypeList.TYPE_TEAM);

        teamSearchResults   = new TeamsPage();
        // POS_TOP reserves the favourites and main-page sections; ad messages in onDataReady
        // repeat this choice.
        if ( (AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_TOP)) {
            teamList.showFavoritesSection();
            teamSearchResults.showMainPage();
        }
        teamList.resetSections(true);
        teamSearchResults.setMainPage(true);

        // Only the country list is a source until the first search or reset.
        addSource(firstTab,teamList,activity);

        setupQuery();

    }


    /**
     * Accepts code 21 for teams and countries, codes 27 and 29 for teams, code 26 for ads, and all
     * messages of codes 23 and 21; the listener is registered under the adapter's tag once these
     * are set.
     */
    public void setupQuery() {

        teamQuery = new AdapterMessageListener();
        teamQuery.accept(MessageFactory.emptyResult(21,DATA_TYPES.TEAM_DTYPE));
        teamQuery.accept(MessageFactory.emptyResult(21,DATA_TYPES.COUNTRY_DTYPE));
        teamQuery.accept(MessageFactory.emptyResult(27,DATA_TYPES.TEAM_DTYPE));
        teamQuery.accept(MessageFactory.emptyResult(29,DATA_TYPES.TEAM_DTYPE));
        teamQuery.accept(MessageFactory.emptyResult(26,DATA_TYPES.AD_TYPE));
        teamQuery.acceptType(23);
        teamQuery.acceptType(21);
        AppServices.getInstance().getNotifier().register(_tag,teamQuery);

    }



    /**
     * Undoes showFavorites and redraws.
     */
    public void resetFilter() {
        teamList.setFavoritesOnly(false);
        resetSources();
        refreshItems(true);
    }

    /**
     * Runs without the adapter lock, while search holds it, so data can arrive while the search
     * page changes.
     */
    @Override
    public void onDataReady(Message2 message) {

        switch(message.getDataType())
        {
            // POS_TOP shows the favourites and main page, POS_BOTTOM hides them, any other
            // placement leaves them; the host is then asked to refresh its ad.
            case AD_TYPE:
                if ((AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_TOP)) {
                    teamList.showFavoritesSection();
                    teamSearchResults.showMainPage();
                }

                if ((AppServices.getInstance().getAdManager().getPlacement("main") == PlacementData.POS_BOTTOM)) {
                    teamList.hideFavorites();
                    teamSearchResults.removeMainPage();
                }

                handler.sendSelect(MatchesActionCodes.ACTION_REFRESH_AD);
                setLoading(true);
                super.onDataReady(message);
                break;
            default:
                // For code 21 the data string is a country id, e.g. "34", and the group with id
                // 34, if found, is marked loaded and expanded; non-numeric data makes parseInt
                // throw NumberFormatException.
                if (message.getCode() == 21) {


                    String comp = message.getData();
                    if (comp != null) {
                        Integer k = Integer.parseInt(comp);

                        TeamListGroup g = (TeamListGroup) teamList.countryList.findById(k);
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

    /**
     * A "search" error clears the search page and takes the base success path, so the list shows
     * no matches rather than an error.
     */
    @Override
    public void onError(Message2 message,int code,String desc) {
        String pv = message.getData();
        if (pv != null) {
            if (pv.equals("search")) {
                teamSearchResults.clear();
                setLoading(true);
                super.onSuccess(message);
                return;
            }
        }
        super.onError(message,code,desc);
    }

    /**
     * Code 23 always reaches the base success handler with loading set; afterwards a message
     * carrying data returns, and only one without data reaches the base again.
     */
    @Override
    public void onSuccess(Message2 message) {

        if (message.getCode() == 23) {

            setLoading(true);
            super.onSuccess(message);
        }

        if (message.getData() != null) {
            return;
        }

        super.onSuccess(message);

    }

    /**
     * The view id picks the action; these ids are the ones used in the competition rows, and the
     * tags carry TeamData, or an Integer group index for country rows.
     */
    @Override
    public void onClick(View view) {
        TeamData data ;
        Object tag ;
        switch(view.getId())
        {
            case R.id.competitionRow:

                // Details open on the back stack, replacing the frame container, so Back returns
                // to this list.
                handler.sendSelect(MatchesActionCodes.ACTION_OPEN_DETAILS);

                tag= view.getTag();
                data = (TeamData) tag;
                TeamFragment teamDetails = TeamFragment.newInstance(data.id);
                DayTabAdapter.getInstance().addToSelected(teamDetails);
                fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container,teamDetails).addToBackStack("").commit();
                break;

            case R.id.competitionFavorite:
            case R.id.competitionFavoriteArea:
            case R.id.compsFilterSelectionIcon:
                //Set favorite

                tag= view.getTag();
                data = (TeamData) tag;

                // Favourite and notifications change together: removing sets team notifications to
                // 0, adding applies the level given for type 2 and this id; the list is then
                // rebuilt.
                if (data.isFavorite()) {
                    data.setFavorite(false);
                    //remove from favorites
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(data.id, 0);
                }
                else {
                    data.setFavorite(true);
                    int level = AppServices.getInstance().getNotificationsManager().getNotifications(2, data.id,true);
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(data.id,level);
                }

                resetSources();
                refreshItems(true);

                break;

            case R.id.compsFilterNotificationIcon:

                tag= view.getTag();
                data = (TeamData) tag;

                // Only the notification level changes, so the list is not redrawn.
                if (AppServices.getInstance().getNotificationsManager().isTeamEnabled(data.id)) {
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(data.id, 0);
                }
                else {
                    int level = AppServices.getInstance().getNotificationsManager().getNotifications(2,data.id,true);
                    AppServices.getInstance().getNotificationsManager().setTeamNotifications(data.id, level);
                }
                break;


            case R.id.exploreCountryRow:


                tag= view.getTag();
                int index = (int) tag;


                TeamListGroup cdata = (TeamListGroup) teamList.getGroup(index);
                CountryData country =  (CountryData) cdata.getItemAt(0);


                // A first expansion marks the group loading, widens its limit, redraws, then asks
                // the file manager for that country's teams; the code 21 reply clears loading.
                // Once expanded, clicks only toggle the limit and make no new request.
                if (!cdata.expanded) {

                    cdata.loading = true;
                    cdata.toggleLimit();
                    cdata.expanded = true;
                    resetSources();
                    refreshItems(true);

                    AppServices.getInstance().getFileManager().filterByCountryInBackground(country.id);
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

    public void ensureLoaded() {
        if (!populated) {
            // No request is made at construction; TeamExploreFragment.refresh calls this when the
            // list is first needed.
            AppServices.getInstance().getFileManager().requestTeams();
            populated = true;
        }
    }

   @Override
    public UpdateStatus applyChange(Object result,UpdateStatus pos,Message2 message) {

       int code = message.getCode();

       // Codes 21, 27 and 16 set loading.
       if (code == 21 || code == 27  ||
                code == 16)
           setLoading(true);

        switch(message.getDataType())
        {
            // Team results keep the status passed in; country results go into the country list and
            // are returned as NOTMINE.
            case TEAM_DTYPE:
                TeamData data = (TeamData) result;
                break;
            case COUNTRY_DTYPE:
                CountryData d = (CountryData) result;
                pos = UpdateStatus.NOTMINE;
                teamList.addCountry(d);
                break;

            default: break;
        }
                return pos;
    }

    public void resetSearch() {

        // The old page gets flag 64 before a new empty page takes source 1; the country list is
        // then selected.
        teamSearchResults.addFlags(64);
        teamSearchResults = new TeamsPage();
        addSource(1,teamSearchResults,activity);

        selectSource(firstTab);

        resetSources();
        refreshItems(true);
    }


    /**
     * Texts under two characters are ignored. The local page filters at once; only the first
     * search switches to secondTab and redraws, and every search also goes to the file manager.
     */
    public void search(final String str) {
        if (str.length() < 2) return;

        synchronized(lock) {
            //show filter tab

                teamSearchResults.filterByText(str);

                if (section != teamSearchResults) {
                    addSource(secondTab, teamSearchResults, activity);
                    selectSource(secondTab);
                    resetSources();
                    refreshItems(true);
                }




            AppServices.getInstance().getFileManager().search(str);
        }
    }

    /**
     * Limits the country list to favourite teams; resetFilter undoes it.
     */
    public void showFavorites() {
        teamList.setFavoritesOnly(true);
        resetSources();
        refreshItems(true);
    }


}
