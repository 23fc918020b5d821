package ui.competitions;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.PlacementData;
import com.torravio.f24.data.model.TeamData;

import base.BaseExplorer;
import base.MatchesActionCodes;
import app.list.section.MessageFactory;
import app.list.section.MessageFactory.POS;
import messaging.Message;
import navigation.DayTabAdapter;
import sections.GroupedSection;
import sections.ListType;
import app.ads.TeamListGroup;
import app.ads.TeamsPage;
import services.AppServices;
import team.TeamDetails;

/**
 * Team version of the explorer: teams grouped by country on tab 0, search results on tab 1.
 */
public class TeamExplorer extends BaseExplorer {


    ListFragment fragment;


    /**
     * Tab indices shared by constructor, search and resetSearch.
     */
    static int firstTab = 0;
    static int secondTab = 1;
    public GroupedSection teamList;
    public TeamsPage teamSearchResults;

    Query teamQuery;

    public TeamExplorer(FragmentActivity activity, MatchesActionCodes fragment) {
        super(activity,fragment);
        setScreen("EXPLORE_TEAMS");


        this.fragment = fragment;


        teamList = new GroupedSection(ListType.TEAMS);

        teamSearchResults   = new TeamsPage();
        if ( (AppServices.getInstance().getSettings().getPlacement("main") == PlacementData.POS_TOP)) {
            teamList.showMainPage();
            teamSearchResults.showMainPage();
        }
        teamList.setMainPage(true);
        teamSearchResults.setMainPage(true);

        showSection(firstTab,teamList,activity);

        setupQuery();

    }


    public void setupQuery() {

        teamQuery = new Query();
        // Teams use code 21 where competitions use 16, and response code 23 in place of 19.
        teamQuery.add(MessageFactory.create(21,DATA_TYPES.TEAM_DTYPE));
        teamQuery.add(MessageFactory.create(21,DATA_TYPES.COUNTRY_DTYPE));
        teamQuery.add(MessageFactory.create(27,DATA_TYPES.TEAM_DTYPE));
        teamQuery.add(MessageFactory.create(29,DATA_TYPES.TEAM_DTYPE));
        teamQuery.add(MessageFactory.create(26,DATA_TYPES.AD_TYPE));
        teamQuery.addResponseCode(23);
        teamQuery.addResponseCode(21);
        AppServices.getInstance().getRegistry().register(tag,teamQuery);

    }



    public void resetFilter() {
        teamList.setFavoritesOnly(false);
        reload();
        refreshList(true);
    }

    @Override
    public void onUpdate(Message message) {

        // Unlike CompetitionExplorer, this update is not taken under the lock.
        switch(message.getDataType())
        {
            case AD_TYPE:
                if ((AppServices.getInstance().getSettings().getPlacement("main") == PlacementData.POS_TOP)) {
                    teamList.showMainPage();
                    teamSearchResults.showMainPage();
                }

                if ((AppServices.getInstance().getSettings().getPlacement("main") == PlacementData.POS_BOTTOM)) {
                    teamList.removeMainPage();
                    teamSearchResults.removeMainPage();
                }

                tracker.track(MatchesActionCodes.ACTION_REFRESH_AD);
                setDirty(true);
                // Ad messages reach the base onUpdate twice, here and after the switch.
                super.onUpdate(message);
                break;
            default:
                // A code 21 update carries the country id as a decimal string; an unparseable
                // value throws NumberFormatException.
                if (message.getCode() == 21) {


                    String comp = (String) message.getValue();
                    if (comp != null) {
                        Integer k = Integer.parseInt(comp);

                        TeamListGroup g = (TeamListGroup) teamList.items.findById(k);
                        if (g != null) {
                            g.loading = false;
                            g.expanded = true;
                        }

                    }
                }
                break;
        }


        super.onUpdate(message);


    }

    @Override
    public void onRetry(Message message,int code,String desc) {
        // A failed search is shown as empty results instead of being retried.
        String pv = (String) message.getValue();
        if (pv != null) {
            if (pv.equals("search")) {
                teamSearchResults.clear();
                setDirty(true);
                super.onData(message);
                return;
            }
        }
        super.onRetry(message,code,desc);
    }

    @Override
    public void onData(Message message) {

        // Code 23 forces a redraw; a valueless message then reaches the base handler a second
        // time.
        if (message.getCode() == 23) {

            setDirty(true);
            super.onData(message);
        }

        if (message.getValue() != null) {
            return;
        }

        super.onData(message);

    }

    @Override
    public void onClick(View view) {
        TeamData data ;
        Object tag ;
        switch(view.getId())
        {
            case R.id.competitionRow:

                tracker.track(MatchesActionCodes.ACTION_OPEN_DETAILS);

                tag= view.getTag();
                data = (TeamData) tag;
                // Row ids are shared with the competition layouts, but here the tag holds
                // TeamData.
                TeamDetails teamDetails = TeamDetails.create(data.id);
                DayTabAdapter.getInstance().push(teamDetails);
                fragment.getFragmentManager().beginTransaction().replace(R.id.frame_container,teamDetails).addToBackStack("").commit();
                break;

            case R.id.competitionFavorite:
            case R.id.competitionFavoriteArea:
            case R.id.compsFilterSelectionIcon:
                //Set favorite

                tag= view.getTag();
                data = (TeamData) tag;

                // Favorite and notification map to one team level, and 0 clears both.
                if (data.isFavorite()) {
                    data.setFavorite(false);
                    //remove from favorites
                    AppServices.getInstance().getFavorites().setTeamLevel(data.id, 0);
                }
                else {
                    data.setFavorite(true);
                    int level = AppServices.getInstance().getFavorites().getDefaultLevel(2, data.id,true);
                    AppServices.getInstance().getFavorites().setTeamLevel(data.id,level);
                }

                reload();
                refreshList(true);

                break;

            case R.id.compsFilterNotificationIcon:

                tag= view.getTag();
                data = (TeamData) tag;

                if (AppServices.getInstance().getFavorites().isTeamNotified(data.id)) {
                    AppServices.getInstance().getFavorites().setTeamLevel(data.id, 0);
                }
                else {
                    int level = AppServices.getInstance().getFavorites().getDefaultLevel(2,data.id,true);
                    AppServices.getInstance().getFavorites().setTeamLevel(data.id, level);
                }
                break;


            case R.id.exploreCountryRow:


                tag= view.getTag();
                // The country row tag is the group index.
                int index = (int) tag;


                TeamListGroup cdata = (TeamListGroup) teamList.getGroup(index);
                CountryData country =  (CountryData) cdata.getItem(0);


                if (!cdata.expanded) {

                    // Loading stays true until a code 21 update for this country arrives.
                    cdata.loading = true;
                    cdata.toggle();
                    cdata.expanded = true;
                    reload();
                    refreshList(true);

                    AppServices.getInstance().getTeamStore().filterByCountryInBackground(country.id);
                }
                else
                {
                    cdata.toggle();
                    reload();
                    refreshList(true);
                }

                break;
            default: break;
        }
    }

    @Override
    public void ensureLoaded() {
        if (!loaded) {
            // No request is made at construction; TeamExploreFragment.reload calls this when the
            // list is first needed.
            AppServices.getInstance().getTeamStore().requestTeams();
            loaded = true;
        }
    }

   @Override
    public POS shouldProcess(Object result,POS pos,Message message) {

       int code = message.getCode();

       // Code 16 also marks the team list for redraw, unlike the competition side.
       if (code == 21 || code == 27  ||
                code == 16)
           setDirty(true);

        switch(message.getDataType())
        {
            case TEAM_DTYPE:
                TeamData data = (TeamData) result;
                break;
            case COUNTRY_DTYPE:
                CountryData d = (CountryData) result;
                // Country rows become group headers and are left out of default placement.
                pos = POS.NOTMINE;
                teamList.addCountry(d);
                break;

            default: break;
        }
                return pos;
    }

    public void resetSearch() {

        // The old page is flagged before replacement, so holders that still refer to it can see
        // that.
        teamSearchResults.setFlag(64);
        teamSearchResults = new TeamsPage();
        showSection(1,teamSearchResults,activity);

        setCurrentIndex(firstTab);

        reload();
        refreshList(true);
    }


    public void search(final String str) {
        // Queries under two characters are ignored.
        if (str.length() < 2) return;

        synchronized(lock) {
            //show filter tab

                teamSearchResults.filterByText(str);

                if (section != teamSearchResults) {
                    showSection(secondTab, teamSearchResults, activity);
                    setCurrentIndex(secondTab);
                    reload();
                    refreshList(true);
                }




            // This call is not the InBackground variant the competition screen uses, and it runs
            // while the lock is held.
            AppServices.getInstance().getTeamStore().search(str);
        }
    }

    public void showFavorites() {
        teamList.setFavoritesOnly(true);
        reload();
        refreshList(true);
    }


}
