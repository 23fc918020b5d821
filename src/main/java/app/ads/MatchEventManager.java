/*
 * Turns match updates into MatchEvent records and batches the sound and vibration alerts they
 * trigger. onItemChanged passes each updated match from messages of type 6 or 4 to generateEvents.
 * generateEvents decodes the match's change bits, prepends events to the shared list and to the
 * match, and queues their types in pendingEvents. A data-processing status clears the queue and
 * the changed flag. A data-ready status plays a sound for each queued type, vibrates once, and
 * sends the listener a type-28 ready status if events were added. resetEvents ages events,
 * completes finished matches, trims the list and then calls scheduleReset.
 */
package app.ads;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Range;
import com.torravio.f24.ui.app.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.core.AppHolder;
import app.messaging.DataListener;
import app.messaging.Message2;
import app.messaging.MessageCategories;
import app.messaging.MessageListener;
import app.messaging.MessageStatus;
import app.list.section.MessageFactory;
import app.state.AppServices;
import app.util.AppUtils;

public class MatchEventManager extends MessageListener
{
    /**
     * The newest event sits at index 0. Access is guarded by synchronizing on the list itself.
     */
    volatile ArrayList<MatchEvent> events;
    /**
     * Event types waiting for a sound, guarded by lock. The value is always true when a type is
     * put.
     */
    HashMap<Integer, Boolean> pendingEvents = new HashMap<Integer, Boolean>();
    /**
     * Set when generateEvents adds an event, and cleared on each processing status and each ready
     * status.
     */
    Boolean pendingChanged = false;
    Object lock = new Object();

    String eventKey;
    DataListener listener;

    public MatchEventManager(DataListener listener) {
        events = new ArrayList();
        this.listener = listener;
        eventKey = MessageCategories.makeKey("MatchEventManager", DATA_TYPES.MATCH_DTYPE.toString());
    }

    /**
     * Always false during the first 25 s after started. After that it is true when the match has
     * no end date, its end date is now or in the future, or at least 180 s have passed since it.
     * Example: 30 s after start with end_date 100 s ago, delta is 100, so false. With end_date 200
     * s ago it is true.
     */
    boolean isStaleFinished(MatchData match, long started){

        long now = System.currentTimeMillis();
        long nowSecs = now/1000;
        long delta   = nowSecs - match.end_date;

        if (now - started < 25000){
            return false;
        }

        if (now-started >= 25000){
            return match.end_date <= 0 || delta <= 0 || delta >= 180;
        }

        return false;
    }

    @Override
    public void onStatus(MessageStatus status, Message2 message, int code, String text)
    {
        AppUtils.logDebug("MESSAGE_RECEIVED MatchEventManager"+""+"' ==> '"+"eventManager"+"' "+status.toString()+ " -> " +System.currentTimeMillis());

        switch (status) {

            case NTFY_MSG_STATUS_DATA_PROCESSING:

                // Messages of type 28, the type this class sends to its listener, leave the
                // changed flag and the queue as they are.
                if (message.getType() == 28){
                    break;
                }

                synchronized (pendingChanged) {
                    pendingChanged = false;
                }

                // Only types 6 and 4 start a new batch, which drops any sounds queued from an
                // earlier batch.
                if (message.getType() == 6 || message.getType() == 4) {

                    synchronized (lock) {
                        if (pendingEvents == null) {
                            pendingEvents = new HashMap<Integer, Boolean>();
                        }

                        synchronized (pendingEvents) {
                            pendingEvents.clear();
                        }
                    }
                }
                break;

            case NTFY_MSG_STATUS_DATA_READY:

                synchronized (lock) {

                    if (message.getType() == 6 || message.getType() == 4) {

                        // Each queued type plays one sound, because the map keys are event types.
                        // Vibration happens at most once per batch.
                        boolean doNotify = false;

                        // pendingEvents is created with the manager, so a ready message arriving
                        // first finds it empty.
                        for (HashMap.Entry<Integer, Boolean> entry : pendingEvents.entrySet()) {

                            Integer event = entry.getKey();
                            if (entry.getValue()) {

                                doNotify = true;
                                AppUtils.playSoundInBackground(event);
                            }
                        }

                        if (doNotify) {
                            AppUtils.vibrateIfEnabled();
                        }
                    }

                    // Cleared for every ready message, including types other than 6 and 4.
                    pendingEvents.clear();
                }

                // Type 28 ready messages still drain the queue above, but they do not forward the
                // changed notice.
                if (message.getType() == 28){
                    break;
                }

                synchronized (pendingChanged) {
                    if (pendingChanged) {
                        listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY, MessageFactory.emptyResult(28, DATA_TYPES.MATCH_EVENT_DTYPE));
                    }

                    pendingChanged = false;
                }
                break;

            default:
                break;
        }
    }

	@Override
	public void onItemChanged(Object o, MessageFactory.UpdateStatus actionType, Message2 message) {

		if (message.getType() == 6 || message.getType() == 4) {
		    generateEvents((MatchData) o);
        }
	}

    /**
     * Returns true when at least one event was created. A match is skipped when it is null, when
     * range 0 is missing, when its start_date is outside that range, when it has no competition,
     * or when the competition filter contains its competition.
     */
    public boolean generateEvents(MatchData match)
    {
        boolean     res;
        int         extra;

        Range filteredRange = AppServices.getInstance().getRangeCache().getRange(0);
        boolean matchFiltered = match == null || filteredRange == null ||
                                (match.start_date < filteredRange.start || match.start_date > filteredRange.end) ||
                                match.competition == null ||
                                AppServices.getInstance().getCompetitionFilter().hasCompetition(match.competition);

        if (matchFiltered){
            return false;
        }

        // If the value is left at exactly 0x1000 the loop ends, so that bit alone never makes an
        // event. A negative value skips the loop entirely.
        int changeFlags = match.changes;

        int  eventType;
        res = false;

        // each pass consumes one change bit; extra is -1 or 1 for side bound events, 0 otherwise
        while (changeFlags > 0 && changeFlags != 0x1000)
        {
            // Bits are tested in a fixed order: 0x2, 0x100, 0x200, 0x400, 0x800, 0x2000, 0x4000,
            // 0x8000, then 0x10000. Example: changes 0x102 first handles 0x2, which makes no event
            // unless the match is finished (type 7) or timed out (type 6). It then handles 0x100,
            // which gives type 1 with extra -1.
            if ((changeFlags & 0x2) == 0x2) {

                if (match.isStatusFinshed()) {
                    eventType = 7;
                }
                else if (match.isTimeOut()) {
                    eventType = 6;
                }
                else eventType = 0;

                extra = 0;
                changeFlags &= ~0x2;
            }
            else if ((changeFlags & 0x100) == 0x100) {
                eventType	= 1;
                extra		= -1;
                changeFlags &= ~0x100;
            }
            else if ((changeFlags & 0x200) == 0x200) {
                eventType	= 2;
                extra		= -1;
                changeFlags &= ~0x200;
            }
            else if ((changeFlags & 0x400) == 0x400) {
                eventType	= 1;
                extra		= 1;
                changeFlags &= ~0x400;
            }
            else if ((changeFlags & 0x800) == 0x800) {
                eventType	= 2;
                extra		= 1;
                changeFlags &= ~0x800;
            }
            else if ((changeFlags & 0x2000) == 0x2000) {
                eventType	= 4;
                extra		= -1;
                changeFlags &= ~0x2000;
            }
            else if ((changeFlags & 0x4000) == 0x4000) {
                eventType	= 5;
                extra		= -1;
                changeFlags &= ~0x4000;
            }
            else if ((changeFlags & 0x8000) == 0x8000) {
                eventType	= 4;
                extra		= 1;
                changeFlags &= ~0x8000;
            }
            else if ((changeFlags & 0x10000) == 0x10000) {
                eventType	= 5;
                extra		= 1;
                changeFlags &= ~0x10000;
            }
            else {
                // Any other remaining bit, such as 0x1, zeroes the flags and ends the loop with no
                // event.
                changeFlags = eventType = 0;
                extra = 0;
            }

            // evento significativo o no
            if (eventType != 0) {

                MatchEvent event = new MatchEvent(eventType, match, extra);
                // A finished event with a known end date is stamped with that end time in
                // milliseconds instead of its creation time.
                if (eventType == 7 && match.end_date != 0) {
                    event.timestamp = match.end_date*1000L;
                }

                synchronized (events) {

                    // The id is the list size before insertion, so ids grow from oldest to newest
                    // while the newest event sits at index 0.
                    event.id = events.size();

                    events.add(0, event);
                }

                // Adding the event to the match's own list lets resetEvents later take it back out
                // through removeEvent.
                match.updateEvents.add(event);
                pendingChanged = true;

                synchronized (lock) {

                    // When the setting at index 6 is true, only favorite matches queue a sound.
                    // When it is false, every match does.
                    String soundPrefKey = AppConstants.SettingsKeys.settingsKeys[6];
                    boolean soundEnabled = AppUtils.getBooleanPref(soundPrefKey, AppConstants.SettingsKeys.settingsDefaults[6]);

                    if (soundEnabled) {
                        if (match.isFavorite()) {
                            pendingEvents.put(eventType, true);
                        }
                    }
                    else pendingEvents.put(eventType, true);
                }

                // Each event is also sent to the listener right away as a type-28 update,
                // separately from the batched ready notice.
                Message2 msg = MessageFactory.emptyResult(28, DATA_TYPES.MATCH_EVENT_DTYPE);
                listener.onItemChanged(event, MessageFactory.UpdateStatus.UPDATED, msg);

                res = true;
            }
        }

        return res;
    }
	
	/**
	 * Only finished events (type 7) whose match is still marked just finished lead to
	 * completeFinished and a match update to the listener.
	 */
	void completeMatchEvent(MatchData match, MatchEvent event) {
		
		if (event.eventType != 7) {
			return;
		}

		if (match.isJustFinished()){
			match.completeFinished();
			Message2 msg = MessageFactory.emptyResult(28, DATA_TYPES.MATCH_DTYPE);
			listener.onItemChanged(match, MessageFactory.UpdateStatus.UPDATED, msg);
		}
	}	

	/**
	 * Records a finished event for history only. It is inactive, stamped with the end time, not
	 * attached to the match, and nothing is sent to the listener.
	 */
	public void addFinishedEvent(MatchData match){

		MatchEvent event = new MatchEvent(7, match, 0);
		event.active = false;

		event.timestamp = match.end_date*1000L;

		synchronized (events) {

			event.id = events.size();
			events.add(0, event);		
		}
	}

    /**
     * Returns the live list itself, not a copy. The lock covers only the read of the field.
     */
    public ArrayList getEvents(){

        final ArrayList array;

        synchronized (events) {
            array = events;
        }

        return array;
    }
	
	public void resetEvents(){

        AppUtils.logDebug("---------------------------------- RESET EVENTS " + AppUtils.getThreadInfo());
		boolean changed = false;

		long now = System.currentTimeMillis();
        Integer index = 0;

		synchronized (events) {

			for (Iterator<MatchEvent> i = events.iterator(); i.hasNext(); ){

                MatchEvent event = i.next();

				int eventType	= event.eventType;
				MatchData match = (MatchData) AppServices.getInstance().getMatchLoader().getItem(event.matchId);
				
				// Events whose match is no longer loaded are skipped entirely, including the trim
				// below, but they still count toward index.
				if (match == null) {
					++index;
					continue;
				}

                // An active event older than 25 s is deactivated and detached from its match.
                // Clearing active stops later passes from doing this again.
                boolean pendingEvent  = event.active && (now - event.timestamp) > 25000;

				if (pendingEvent) {
					event.active = false;
					removeEvent(match, event);
					changed = true;
				}

                // A finished event is completed at most once, because notified is cleared
                // afterward. isStaleFinished waits at least 25 s from the event's timestamp.
                boolean pendingFinish = event.notified && event.eventType == 7 && match.isJustFinished() && isStaleFinished(match, event.timestamp);
				
				if (pendingFinish) {
                    completeMatchEvent(match, event);
                    event.notified = false;
					changed = true;
				}

				// only the most recent 200 events are kept while still notifying
				if (index.intValue() > 200) {

                    if (event.notified == false) {
                        i.remove();
                    }
				}

                ++index;
			}
		}
		
		// All changes made in one pass produce a single ready notice.
		if (changed) {		
			listener.onStatus(MessageStatus.NTFY_MSG_STATUS_DATA_READY, MessageFactory.emptyResult(28, DATA_TYPES.MATCH_DTYPE));
		}
		
		// Runs after every pass, whether or not anything changed.
		scheduleReset();
	}

	/**
	 * After detaching the event, the listener gets the match as updated so it can refresh it.
	 */
	void removeEvent(MatchData match, MatchEvent event) {
        match.updateEvents.remove(event);
		Message2 msg = MessageFactory.emptyResult(28, DATA_TYPES.MATCH_DTYPE);
		listener.onItemChanged(match, MessageFactory.UpdateStatus.UPDATED, msg);
	}
	
	public void register() {		
		subscribe(MessageFactory.emptyResult(6, DATA_TYPES.MATCH_DTYPE));
		AppServices.getInstance().getNotifier().register("MatchEvents", this);
	}	

    public void scheduleReset(){
        // Posts message 2000 to the main handler, with 5000L as the last argument. resetEvents
        // calls this at the end of each pass.
        AppHolder.sendMessage(AppHolder.mainHandler, 2000, null, 0, 0, 5000L);
    }
}
