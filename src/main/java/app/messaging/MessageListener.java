/*
 * A subscriber accepts a message by any of three tests: the data type of the request it subscribed
 * to, the single code set with setCode, or the entries added through accept. sendCommand sends a
 * request through PushService and reports the reply straight to this listener's onStatus, not
 * through the bus. pending holds each sent command until complete is called with it.
 */
package app.messaging;

import app.list.section.MessageFactory;
import app.state.PushService;
import rest.PendingRequest;
import rest.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A bus subscriber. It gets the bus messages that match its request (same data type) or its
 * code, and the replies to the commands it sends itself.
 */
public abstract class MessageListener {
    private Message2 request;
    /**
     * -1 means no code is set, and accepts then skips this test.
     */
    private int code = -1;
    /** Commands sent and not yet completed, by message id. */
    private final HashMap<String, Message2> pending = new HashMap<>();

    public void onStatus(MessageStatus status, Message2 msg, int code, String text) {
    }

    public void onItemChanged(Object item, MessageFactory.UpdateStatus status, Message2 msg) {
    }

    public void subscribe(Message2 request) {
        this.request = request;
    }

    public void setCode(int code) {
        this.code = code;
    }

    boolean accepts(Message2 msg) {
        // With a subscribed request, any message of the same data type is accepted, whatever its
        // code, and a null type on both sides also matches.
        return (request != null && request.getDataType() == msg.getDataType())
                || (code >= 0 && msg.getCode() == code) || acceptsEntry(msg);
    }

    /** Further entries taken: same code, and same data type and data where the entry sets them. */
    private final ArrayList<Message2> accepted = new ArrayList<>();

    public void accept(Message2 entry) {
        synchronized (accepted) {
            accepted.add(entry);
        }
    }

    public void acceptType(int code) {
        accept(new Message2(code, null, null));
    }

    public void acceptTypeWithId(int code, int id) {
        accept(new Message2(code, null, String.valueOf(id)));
    }

    public void removeEntry(Message2 entry) {
        synchronized (accepted) {
            // Entries are compared by id, so an equal entry that is a different object removes the
            // stored one and all its duplicates.
            accepted.removeIf(e -> e.getId().equals(entry.getId()));
        }
    }

    private boolean acceptsEntry(Message2 msg) {
        synchronized (accepted) {
            for (Message2 e : accepted) {
                // Null fields act as wildcards. acceptType(21) matches any message with code 21,
                // while acceptTypeWithId(21, 5) matches only one whose data is "5".
                if (e.getCode() == msg.getCode() && (e.getDataType() == null || e.getDataType() == msg.getDataType())
                        && (e.getData() == null || e.getData().equals(msg.getData()))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Sends request code with data "p1@@@p2..." to the API; the reply comes back to onStatus as
     * API_SUCCESS or API_ERROR with a message of that code and data.
     */
    public void sendCommand(int command, String data) {
        final Message2 msg = new Message2(command, null, data);
        synchronized (pending) {
            // Two commands with the same code and data share one pending key.
            pending.put(msg.getId(), msg);
        }
        // The data is also split into parts for the request, e.g. "7@@@2" gives 7 and 2.
        PushService.getInstance().execute(command, data, new ResponseListener() {
            @Override
            public void onSuccess(PendingRequest r, Object response) {
                // The reply carries the same msg object, so passing it to complete clears the
                // pending entry.
                onStatus(MessageStatus.NTFY_MSG_STATUS_API_SUCCESS, msg, 0, null);
            }

            @Override
            public void onError(PendingRequest r, int statusCode, String message) {
                onStatus(MessageStatus.NTFY_MSG_STATUS_API_ERROR, msg, statusCode, message);
            }
        }, data.split(MessageConstants.SEPARATOR));
    }

    /**
     * Nothing in this class calls this; the code handling the reply has to.
     */
    public void complete(Message2 msg) {
        synchronized (pending) {
            pending.remove(msg.getId());
        }
    }
}
