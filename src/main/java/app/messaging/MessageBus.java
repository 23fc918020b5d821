/*
 * Keeps listeners by name in insertion order. Registering under a name already used replaces that
 * listener and keeps its place. Status and error reports both go through onError, and each report
 * reaches only the listeners whose accepts test passes.
 */
package app.messaging;

import app.list.section.MessageFactory;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The app's message bus: the stores report to it (as their DataListener) and it hands each
 * message to the registered listeners that accept it. A failing listener does not stop the others.
 */
public class MessageBus implements DataListener {
    private final LinkedHashMap<String, MessageListener> listeners = new LinkedHashMap<>();

    public void initialize() {
        synchronized (listeners) {
            // Removes every registered listener, whoever registered it.
            listeners.clear();
        }
    }

    public void register(String name, MessageListener listener) {
        synchronized (listeners) {
            listeners.put(name, listener);
        }
    }

    public void unregister(String name) {
        synchronized (listeners) {
            listeners.remove(name);
        }
    }

    /**
     * Matching runs under the lock, but the calls are made after it is released, so a listener can
     * register or unregister while being notified.
     */
    private ArrayList<MessageListener> accepting(Message2 msg) {
        ArrayList<MessageListener> result = new ArrayList<>();
        synchronized (listeners) {
            for (MessageListener l : listeners.values()) {
                if (l.accepts(msg)) {
                    result.add(l);
                }
            }
        }
        return result;
    }

    public void post(MessageStatus status, Message2 msg) {
        // A plain status is sent as an error report with code 0 and no text.
        onError(status, msg, 0, null);
    }

    @Override
    public void onStatus(MessageStatus status, Message2 msg) {
        post(status, msg);
    }

    @Override
    public void onError(MessageStatus status, Message2 msg, int code, String text) {
        for (MessageListener l : accepting(msg)) {
            try {
                l.onStatus(status, msg, code, text);
            } catch (Exception e) {
                // The exception is only logged, and the remaining listeners still get the message.
                AppUtils.logDebug("MessageBus " + status + " " + msg + ": " + e);
            }
        }
    }

    @Override
    public void onItemChanged(Object item, MessageFactory.UpdateStatus status, Message2 msg) {
        for (MessageListener l : accepting(msg)) {
            try {
                l.onItemChanged(item, status, msg);
            } catch (Exception e) {
                AppUtils.logDebug("MessageBus item " + msg + ": " + e);
            }
        }
    }
}
