/*
 * Shows match events as one list section, filled at construction from the events the match event
 * manager already holds and later from notifier messages that reach applyChange. The constructor
 * builds the MatchEventList with its row renderer and filter flags, registers the listener under
 * the key "MatchEventAdapter", fills the list and only then adds it as source 0. Count, item, id
 * and view lookups all go to that one list. Tapping an event row opens match details in the app
 * menu activity and finishes the current activity.
 */
package app.matchevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torravio.f24.TorravioLibs.ui.container.AppMenu;
import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.ListFilter;
import com.torravio.f24.data.model.MatchData;
import com.safedk.android.utils.Logger;

import app.ads.MatchEvent;
import app.list.section.Competition;
import app.list.section.MessageFactory;
import app.listing.Adapter;
import app.listing.ListDataAdapter;
import app.matchdetails.MatchDetailsFragment2;
import app.messaging.Message2;
import app.state.AppServices;
import app.tabs.DayTabAdapter;
import app.tabs.SelectableTab;
import app.util.AppUtils;

import java.util.ArrayList;

public class MatchEventAdapter extends ListDataAdapter implements AdapterView.OnItemClickListener {

    /**
     * The single section behind every position, so adapter positions are this list's positions.
     */
    public MatchEventList events;
    /**
     * Registered with the notifier under "MatchEventAdapter"; onDataChanged removes it by that
     * same key.
     */
    ListDataAdapter.AdapterMessageListener subscription;


    public MatchEventAdapter(Context context, SelectableTab config, int flags) {
        super(context, config);

        events = new MatchEventList();
        events.setAdapter(new MatchEventRowRenderer());
        // only competitions shown today
        events.addFlags(ListFilter.FILTER_SELECTED_COMP);
        /**
         * aggiungiamo flag che demandano alle specific implementation la logica
         * del filtraggio (es l'adapter potrebbe applicare un filtro del tipo
         * popularOnly)
         */
        events.addFlags(flags);
        events.limit = 200;

        // Primes the listener with an empty result for the match event data type before it is
        // registered for live changes.
        subscription = new ListDataAdapter.AdapterMessageListener();

        subscription.accept(MessageFactory.emptyResult(
                28,
                DATA_TYPES.MATCH_EVENT_DTYPE));


        // listen for changes
        AppServices.getInstance().getNotifier().register(
                "MatchEventAdapter",
                subscription);


        // se la lista eventi e' gia' stata creata prima di questo adapter
        // i dati esistono quindi popolo la lista inserendo gli elementi
        ArrayList<MatchEvent> items = (ArrayList<MatchEvent>) AppServices.getInstance().getMatchEventManager().getEvents();
        // Stored events go through insertItem, the same path applyChange uses for live events, so
        // both are handled alike by the section.
        for (MatchEvent event : items) {
            events.insertItem(event);
        }

        // Added after filling, so the source starts out populated.
        this.addSource(0, events, null);
    }

    @Override
    public void clearSources() {
        // Only the events section is emptied; refreshItems(true) then redraws the now empty list.
        events.clear();
        this.refreshItems(true);
    }


    @Override
    public void onDataChanged() {
        // stop listening for match event notifications
        app.state.AppServices.getInstance().getNotifier().unregister("MatchEventAdapter");
    }



    @Override
    public int getCount() {
        return events.getItemCount();
    }


    @Override
    public Object getItem(int position) {
        return events.getItemAt(position);
    }


    @Override
    public long getItemId(int position) {
        return events.getIdAt(position);
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The renderer comes from the section for each position; here it is the
        // MatchEventRowRenderer set in the constructor.
        Adapter factory = events.getAdapterAt(position);
        if (factory != null) {
            Competition item = events.getItemAt(position);
            return factory.createView(this, inflater, position, view, parent, item);
        }
        return null;
    }


    @Override
    public void onItemClick(AdapterView a, View v, final int position, long id) {
        int viewType = this.getItemViewType(position);
        // match event row
        if(viewType == 2){
            // The event's matchId is looked up in the match loader, and the details fragment is
            // queued in the day tabs' selection before the menu activity is shown.
            MatchEvent event = (MatchEvent)this.getItem(position);
            MatchDetailsFragment2 mdFragment2 = new MatchDetailsFragment2();
            mdFragment2.setMatch((MatchData) AppServices.getInstance().getMatchLoader().getItem(event.matchId));
            DayTabAdapter.peekInstance().addToSelected(mdFragment2);

            Intent intent = new Intent(activity, AppMenu.class);
            // REORDER_TO_FRONT brings an existing AppMenu instance forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            // The result is set before finish so the calling activity receives RESULT_OK with this
            // intent.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();

        }
    }



    /**
     * Adds the received event to the list; the message is left to the other listeners.
     */
    @Override
    public MessageFactory.UpdateStatus applyChange(Object data, MessageFactory.UpdateStatus s, Message2 msg) {
        try {
            // Data that is not a Competition throws here and is only logged, so setLoading is
            // skipped in that case.
            events.insertItem((Competition) data);
            setLoading(true);
        }
        catch (Exception e){
            AppUtils.logDebug("MatchEvents Adapter " + e.getMessage());
        }
        return MessageFactory.UpdateStatus.NOTMINE;
    }

    /**
     * Logs the call through Logger.d, then starts the activity; a null intent returns without
     * starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent){Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        activity.startActivity(intent);
	}
}
