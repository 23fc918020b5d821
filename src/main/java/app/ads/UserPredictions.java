/*
 * Keeps the user's match predictions in memory and stores them as JSON in the string preference
 * "userPredictions". The constructor loads the saved entries and drops those more than a week old,
 * then registers a PredictionListener on the bus for range data. Entries are keyed by match id
 * plus type, and addPrediction ignores a second vote for the same pair. Changes made by
 * addPrediction, removeExpired and removeOlderThan are written back in full by savePredictions.
 * Apart from loadPredictions, every method that touches entries holds lock.
 */
package app.ads;

import com.torravio.f24.data.model.DATA_TYPES;
import com.torravio.f24.data.model.Range;

import app.core.AppHolder;
import app.list.section.MessageFactory;
import app.messaging.MessageSink;
import app.messaging.Message2;
import app.messaging.MessageBus;
import app.messaging.MessageConstants;
import app.messaging.MessageListener;
import app.messaging.MessageStatus;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPredictions implements MessageSink {

    /**
     * A raw list holding PredictionEntry objects in insertion order; the typed iterators below
     * rely on that element type.
     */
    public ArrayList entries = null;

    /**
     * Guards entries. Synchronized blocks are reentrant, so addPrediction can call hasPrediction
     * and savePredictions while it holds this lock.
     */
    Object lock = new Object();

    public UserPredictions(MessageBus bus) {

        entries = new ArrayList();
        // Entries are loaded before the listener is registered, so later range updates prune a
        // list that already holds the saved data.
        loadPredictions();

        MessageListener msgListener = new PredictionListener(this);
        // Subscribes to RANGE_DTYPE results, so onItemChanged receives range updates.
        msgListener.subscribe(MessageFactory.emptyResult(0, DATA_TYPES.RANGE_DTYPE));
        bus.register("UserPredictions", msgListener);
    }

    public void addPrediction(int matchId, int startTime, int type, String vote) {
        synchronized (lock) {
            // A second prediction for the same match and type is ignored and the first vote is
            // kept; nothing is saved in that case.
            if (!hasPrediction(matchId, type)) {
                PredictionEntry entry = new PredictionEntry();

                entry.startTime = startTime;
                entry.matchId = matchId;
                entry.type = type;
                entry.vote = vote;
                entries.add(entry);

                savePredictions();
            }
        }
    }

    public boolean hasPrediction(int matchId, int type) {
        synchronized (lock) {
            if (entries != null) {
                Iterator<PredictionEntry> iter = entries.iterator();

                while (iter.hasNext()) {
                    PredictionEntry entry = iter.next();

                    if (entry.matchId == matchId && entry.type == type) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void removeExpired() {
        synchronized (lock) {
            // Start times are Unix seconds, so the current time is converted from milliseconds,
            // and 86400 * 7 is one week in seconds. Example: with now at 1,000,000 the cutoff is
            // 395,200, so an entry starting at 395,199 is removed and one at 395,200 stays.
            long now = System.currentTimeMillis() / 1000;
            boolean changed = false;
            // Removing through the iterator lets the list shrink during the walk.
            Iterator<PredictionEntry> iter = entries.iterator();

            while (iter.hasNext()) {
                PredictionEntry entry = iter.next();
                if (entry.startTime < now - (86400 * 7)) {
                    changed = true;
                    iter.remove();
                }
            }
            // Saving only when something was removed avoids rewriting the preference on every
            // load.
            if (changed) {
                savePredictions();
            }
        }
    }

    /**
     * Returns the first vote for the pair. It returns null both when no entry exists and when the
     * stored vote is null.
     */
    public String getVote(int matchId, int matchType) {
        synchronized (lock) {
            if (entries != null) {
                Iterator<PredictionEntry> iter = entries.iterator();

                while (iter.hasNext()) {
                    PredictionEntry entry = iter.next();

                    if (entry.matchId == matchId && entry.type == matchType) {
                        return entry.vote;
                    }
                }
            }
        }
        return null;
    }

    public void loadPredictions() {
        // A missing or malformed preference makes the parse or a lookup throw. The catch keeps any
        // entries added before the failure and skips removeExpired.
        String prefs = AppUtils.getStringPref("userPredictions");
        try {
            JSONArray matches;
            JSONObject jsonItem = new JSONObject(prefs);
            matches = jsonItem.getJSONArray("matches");

            for (int i = 0; i < matches.length(); i++) {
                JSONObject item = matches.getJSONObject(i);
                int matchId = item.getInt("match");
                int startTime = item.getInt("start");
                int type = item.getInt("type");

                String vote = null;
                // vote is optional in the stored JSON because savePredictions leaves it out when
                // it is null.
                if (item.has("vote")) {
                    vote = item.getString("vote");
                }

                PredictionEntry entry = new PredictionEntry();
                entry.startTime = startTime;
                entry.matchId = matchId;
                entry.type = type;
                entry.vote = vote;
                entries.add(entry);
            }
            // Runs after all entries are read, and saves only if something expired.
            removeExpired();
        } catch (Exception le) {
            AppHolder.peekInstance();
        }
    }

    /**
     * Drops entries that start more than a week before range.start and always saves, even when
     * nothing was removed. Example: a range.start of 2,000,000 removes entries starting before
     * 1,395,200.
     */
    public void removeOlderThan(Range range) {
        synchronized (lock) {
            Iterator<PredictionEntry> iter = entries.iterator();

            while (iter.hasNext()) {
                PredictionEntry entry = iter.next();

                if (entry.startTime < (range.start - (86400 * 7))) {
                    iter.remove();
                }
            }
            savePredictions();
        }
    }

    public void savePredictions() {
        synchronized (lock) {
            try {
                // Rebuilds the whole list as a "matches" array of objects with match, start, type
                // and an optional vote, the layout loadPredictions reads. It is written in one
                // preference call, so a failure while building leaves the stored value unchanged.
                JSONArray matches = new JSONArray();
                Iterator<PredictionEntry> iter = entries.iterator();

                while (iter.hasNext()) {
                    JSONObject item = new JSONObject();
                    PredictionEntry entry = iter.next();

                    item.put("match", entry.matchId);
                    item.put("start", entry.startTime);
                    item.put("type", entry.type);

                    if (entry.vote != null) {
                        item.put("vote", entry.vote);
                    }

                    matches.put(item);
                }

                JSONObject matchList = new JSONObject();
                matchList.put("matches", matches);
                AppUtils.putStringPref("userPredictions", matchList.toString());
            } catch (Exception le) {
            }
        }
    }

    /**
     * The sink callbacks are empty, so PredictionListener's status forwarding has no effect here;
     * only onItemChanged does any work.
     */
    @Override
    public void onKey(String tag) {
    }

    @Override
    public void onSuccess(String tag) {
    }

    @Override
    public void onError(String tag, String response) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onType(DATA_TYPES type) {
    }

    /**
     * Passes bus messages on to the owning UserPredictions. Status changes go to the MessageSink
     * callbacks, and range changes prune old entries.
     */
    protected class PredictionListener extends MessageListener {

        MessageSink listener;

        public PredictionListener(MessageSink pListener) {
            listener = pListener;
        }

        @Override
        public void onStatus(MessageStatus status, Message2 msg, int code, String text) {
            AppUtils.logDebug("MESSAGE_RECEIVED 'UserPredictions' ==> [userPredictions] "
                    + status.toString() + " -> " + System.currentTimeMillis());
            switch (status) {
                case NTFY_MSG_STATUS_API_LOADING:
                    listener.onKey(msg.getData());
                    break;
                case NTFY_MSG_STATUS_API_ERROR:
                    listener.onError(msg.getData(), text);
                    break;
                case NTFY_MSG_STATUS_API_SUCCESS:
                    listener.onSuccess(msg.getData());
                    break;
                case NTFY_MSG_STATUS_DATA_PROCESSING:
                    listener.onReady();
                    break;
                case NTFY_MSG_STATUS_DATA_READY:
                    // The type name is taken from the message data and converted to the enum; an
                    // unknown name makes valueOf throw IllegalArgumentException.
                    DATA_TYPES type = DATA_TYPES.valueOf(MessageConstants.extractType(msg.getData()));
                    listener.onType(type);
                    break;
            }
        }

        @Override
        public void onItemChanged(Object data, MessageFactory.UpdateStatus action, Message2 msg) {
            switch (msg.getDataType()) {
                case RANGE_DTYPE:
                    // ADDED falls through to UPDATED, so both take the same path.
                    switch (action) {
                        case ADDED:
                        case UPDATED:
                            Range range = (Range) data;
                            //drop predictions starting more than a week before the range
                            if (range.day == 0) {
                                // This calls the enclosing UserPredictions instance's method, not
                                // a method of the listener field.
                                removeOlderThan(range);
                            }
                    }
                    break;
            }
        }
    }
}
