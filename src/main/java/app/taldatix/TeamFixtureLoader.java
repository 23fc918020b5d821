/*
 * Loads one team's fixtures into a list with a single source, whose filter keeps matches where the
 * team plays either side. The constructor builds that filter with a row delegate and adds it as
 * source 0. It then registers a notifier listener for code 22 results that carry this team id.
 * retry asks the match loader for the team's matches, and sends nothing while pending is set.
 * Status callbacks pass through only for code 22, and an empty successful load also selects the
 * footer. applyChange accepts only ended matches of the team that are not postponed or cancelled,
 * and the first data change unregisters the listener.
 */
package app.taldatix;

import androidx.fragment.app.FragmentActivity;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.MatchData;

import app.messaging.Message2;
import app.messaging.MessageListener;

import app.list.section.MessageFactory;

import app.ads.FinishedMatchFilter;
import app.listing.ListDataAdapter;
import app.listing.MatchesActionCodes;
import app.matches.FixtureListAdapterDelegate;
import app.state.AppServices;
import app.util.AppUtils;

/**
 * Adapter for one team's fixtures. It listens for code 22 results carrying this teamId and keeps
 * only matches that involve the team.
 */
public class TeamFixtureLoader extends ListDataAdapter {

    /**
     * Team id used by the filter, the load request, the listener and the applyChange test.
     */
    int teamId;
    FinishedMatchFilter filter;

    public TeamFixtureLoader(FragmentActivity activity, MatchesActionCodes listener, int teamId, int listType) {
        super(activity, listener);
        // The tag keys both the notifier registration and the unregistration. The seconds suffix,
        // as in "TR7_<seconds>", gives loaders for the same team made in different seconds
        // different tags.
        setTag("TR" + teamId + "_" + (System.currentTimeMillis() / 1000L));

        this.teamId = teamId;

        filter = new FinishedMatchFilter();
        // Set the delegate on the filter

        FixtureListAdapterDelegate delegate = new  FixtureListAdapterDelegate();
        // listType -1 gives header mode 3, any other value gives mode 4. The home tab passes -1
        // and the guest tab passes 1.
        delegate.setHeaderMode( listType == -1 ? 3 : 4);
        filter.setAdapter(delegate);
        filter.setAnyTeamFilter(teamId);
        // Index 0 is the only source this adapter adds.
        addSource(0, filter, activity);

        // This only registers the listener. The load request is sent later by retry(), so the
        // listener is in place before any response can arrive.
        requestFixtures();
    }

    @Override
    public void onDataChanged() {
        // Once the data has changed, the listener for this tag is removed and no further
        // notifications reach this loader.
        AppServices.getInstance().getNotifier().unregister(_tag);
    }

    @Override
    public void onError(Message2 msg, int result, String data) {
        // Only messages of the team load request (code 22) are handled
        switch(msg.getCode()){
            // Codes other than 22 are ignored.
            case 22:
                super.onError(msg, result, data);
            break;
        }

    }

    @Override
    public void onLoading(Message2 message2) {
        // As in onError, loading callbacks with any code other than 22 are ignored.
        switch(message2.getCode()){
            case 22:
                super.onLoading( message2 );
            break;
        }
    }

    @Override
    public void onSuccess(Message2 msg) {
        // An empty result of the team load request shows the footer
        if (msg.getCode() == 22 && getCount() == 0) {
            handler.sendSelect(MatchesActionCodes.FOOTER_ID);
        }
        super.onSuccess(msg);
    }


    @Override
    public void retry() {

        // A load is sent only while none is pending, so repeated retry calls do not send duplicate
        // requests.
        if (!pending) {
            // request server the team associated fixtures
            AppServices.getInstance().getMatchLoader().requestTeamMatches( teamId );
            // Once set, retry sends nothing more until pending becomes false again.
            pending = true;
        }
    }

    /**
     * Returns updateType only for ended matches of this team that are not postponed or cancelled,
     * after setting their result from this team's side. Every other input returns NOTMINE,
     * including other data types and matches that fail the test.
     */
    @Override
    public MessageFactory.UpdateStatus applyChange(Object data, MessageFactory.UpdateStatus updateType, Message2 message) {

        // Finished matches of this team get their result set from the team's side

        DATA_TYPES dataType = message.getDataType();

        switch (dataType){
            case MATCH_DTYPE:
                try {

                    MatchData m = (MatchData) data;

                    // Example: with teamId 7, an ended match whose home.team_id is 7 passes, while
                    // the same match marked postponed returns NOTMINE.
                    if( m.isEnded() && !m.isPostPoned() && !m.isCancelled() && (m.home.team_id == teamId || m.guest.team_id == teamId)) {
                        // The result is set on the same MatchData object the caller passed, before
                        // updateType is returned.
                        m.setResultForTeam(teamId);
                        return updateType;
                    }

                } catch (Exception e){
                    // A failed cast or other exception is logged here and falls through to
                    // NOTMINE.
                    AppUtils.logDebug("####################################### ERR ######################### TeamFixture TEAM_FIXTURES" + message.getDataType().name() + " updateType:" +updateType.toString() );
                }
            // MATCH_DTYPE reaches this arm too when the match fails the test or throws.
            default:
                return MessageFactory.UpdateStatus.NOTMINE;
        }
    }


    public void  requestFixtures(){
        // we need to set the message listener
        MessageListener l = new ListDataAdapter.AdapterMessageListener();
        // Expects code 22 for this teamId with MATCH_DTYPE data, the same values as the arguments
        // below.
        l.accept(MessageFactory.intResult(22, teamId, DATA_TYPES.MATCH_DTYPE ));
        l.acceptTypeWithId(22, teamId);
        // Registration is keyed by _tag, so this must run after setTag, as the constructor does.
        AppServices.getInstance().getNotifier().register( this._tag, l);
    }



}
