/*
 * Holds one team's fixtures as three filtered sources over the same data, switched by showAllTab,
 * showHomeTab and showAwayTab. The constructor sets a tag, builds the filters and registers one
 * notifier listener. retry requests the team's matches from the match loader. Callbacks are routed
 * by message type: type 22 goes to the base list handling, 27 and 29 select toolbar buttons, and
 * type 23 for this team sends a select code. applyChange accepts match updates where the team
 * plays either side, except type 27. getFirstTabScroll and getSecondTabScroll expose the current
 * filter's indices for scrolling.
 */
package app.team;

import androidx.fragment.app.FragmentActivity;

import com.torravio.f24.R;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.MatchData;

import app.ads.MatchFilter;
import app.list.section.MessageFactory;
import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.matches.FixtureListAdapterDelegate;
import app.messaging.Message2;
import app.messaging.MessageListener;
import app.state.AppServices;
import app.util.AppUtils;

/**
 * List adapter for one team's fixtures with three sources: index 0 filters on the team playing
 * either side, 1 on away, 2 on home. All three share one row delegate.
 */
public class TeamFixturePager extends ListDataAdapter {
    public TeamFixturePager(FragmentActivity context, MatchesActionCodes callback, int teamId) {
        super(context, callback);
        // The tag is the notifier registration key, built from the team id and the current second,
        // e.g. team 42 at second 1000 gives "T42_1000". It must be set before registerFilters
        // runs.
        setTag("T"+teamId+"_"+(System.currentTimeMillis()/1000));
        this.teamId = teamId;
        firstPage = new MatchFilter();
        // All three sources get the same placeholder: id -100, label "Matches" and the
        // fixed-matches icon.
        firstPage.setPlaceholder(-100, "Matches", R.drawable.ico_fixed_matches);
        FixtureListAdapterDelegate delegate = new FixtureListAdapterDelegate();
        delegate.setHeaderMode(2);
        firstPage.setAdapter(delegate);
        firstPage.setAnyTeamFilter(this.teamId);

        secondPage = new MatchFilter();
        secondPage.setPlaceholder(-100, "Matches", R.drawable.ico_fixed_matches);
        secondPage.setAdapter(delegate);
        secondPage.setGuestFilter(this.teamId);

        thirdPage = new MatchFilter();
        thirdPage.setPlaceholder(-100, "Matches", R.drawable.ico_fixed_matches);
        thirdPage.setAdapter(delegate);
        thirdPage.setHomeFilter(this.teamId);

        // The show*Tab methods select sources by these indices, so the indices and the add order
        // must stay in step.
        this.addSource(0, firstPage, context);
        this.addSource(1, secondPage, context);
        this.addSource(2, thirdPage, context);

        // Also needs teamId to be set, since the accepted results and acceptTypeWithId use it.
        registerFilters();
    }

    int teamId;

    int homeMode = 2;
    int awayMode = 3;

    public void showAwayTab(){
        this.selectSource(2);
    }

    public void showHomeTab(){
        this.selectSource(1);
    }

    public void showAllTab() { this.selectSource(0);}



    /**
     * Returns 0 on any failure, such as no current source or a source that is not a MatchFilter.
     */
    public int getFirstTabScroll(){
        try {
            return ((MatchFilter) this.getCurrentSource()).getNextIndex();
        }catch(Exception e){
            return 0;
        }
    }


    public int getSecondTabScroll(){
        try {
            return ((MatchFilter) this.getCurrentSource()).getCurrentIndex();
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Built in the constructor and added as sources 0, 1 and 2, in that order.
     */
    MatchFilter firstPage;
    MatchFilter secondPage;
    MatchFilter thirdPage;

    @Override
    public void onDataChanged() {
        // Registration happens in registerFilters. After the first data change this pager gets no
        // more notifier messages until that runs again.
        AppServices.getInstance().getNotifier().unregister(_tag);
    }

    @Override
    public void onError(Message2 m, int status, String msg){
        int type = m.getType();
        Object payload = m.getData();

        // Errors of any type other than 29 and 22 are dropped.
        if(type == 29){
            // A type 29 error selects the push toolbar button instead of reporting an error to the
            // list.
            handler.sendSelect(R.id.cTbPush);
        }else if(type == 22)
            super.onError(m, status, msg);
    }

    @Override
    public void onLoading(Message2 m){
        int type = m.getType();
        Object payload = m.getData();
        // The team is matched by substring, so id 4 also matches a payload of "14". The payload
        // must be a String.
        if(type == 23 && ((String)payload).contains(Integer.valueOf(teamId).toString())){
            // A type 23 loading event for this team sends select code 111 in place of the base
            // loading state.
            handler.sendSelect(111);
        }else if(type == 22)
            super.onLoading(m);
    }

    @Override
    public void onSuccess(Message2 m){
        int type = m.getType();
        Object payload = m.getData();
        // Types 29 and 27 refresh a toolbar button and go to onDataReady instead of onSuccess.
        if(type == 29) {
            handler.sendSelect(R.id.cTbPush);
            super.onDataReady(m);
        }else if(type == 27) {
            handler.sendSelect(R.id.cTbFavorite);
            super.onDataReady(m);
        }else
            super.onSuccess(m);
    }

    @Override
    public void retry(){
        // Unlike TeamFixtureLoader.retry, this sends a request on every call and only then sets
        // pending.
        AppServices.getInstance().getMatchLoader().requestTeamMatches(this.teamId);
        pending = true;
    }


    @Override
    public MessageFactory.UpdateStatus applyChange(Object data, MessageFactory.UpdateStatus updateType, Message2 m){
        DATA_TYPES type = m.getDataType();
        switch(type){
            case MATCH_DTYPE:
                // A favourite change (27) only redraws the rows: the team's matches stay listed.
                if (m.getType() == 27)
                    return MessageFactory.UpdateStatus.NOTMINE;
                try {
                    MatchData match = ((MatchData) data);
                    // Example: for teamId 5, a match with guest.team_id 5 returns updateType,
                    // while a match between teams 3 and 8 falls through to NOTMINE.
                    if (match.home.team_id == teamId || match.guest.team_id == teamId) {
                        return updateType;
                    }
                }catch (Exception e){
                    // A failed cast is logged here and then breaks out to NOTMINE.
                    AppUtils.logDebug("####################################### ERR ######################### TeamFixture TEAM_FIXTURESMATCH_DTYPE updateType:"+updateType.toString());
                }
                break;
        }

        // Every data type other than MATCH_DTYPE ends here, as do matches of other teams.
        return MessageFactory.UpdateStatus.NOTMINE;
    }



    /**
     * Accepts type 22 results for this team with match or competition data, types 6 and 28 match
     * results, and every message of type 27 or 29.
     */
    public void registerFilters(){

        MessageListener listener = new AdapterMessageListener();
        listener.accept(MessageFactory.intResult(22, teamId, DATA_TYPES.MATCH_DTYPE));
        listener.accept(MessageFactory.intResult(22, teamId, DATA_TYPES.COMPETITION_DTYPE));
        // Types 6 and 28 are accepted with no team id, unlike the type 22 results, so filtering by
        // team happens in applyChange.
        listener.accept(MessageFactory.emptyResult(6, DATA_TYPES.MATCH_DTYPE));
        listener.accept(MessageFactory.emptyResult(28, DATA_TYPES.MATCH_DTYPE));

        // Types 27 and 29 are accepted with no data type or id, which lets onSuccess and onError
        // receive them.
        listener.acceptType(27);
        listener.acceptType(29);

        listener.acceptTypeWithId(22, teamId);

        AppServices.getInstance().getNotifier().register(_tag, listener);
    }
}
