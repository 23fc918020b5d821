/*
 * MessageBus implements this to fan the reports out. onStatus has no code or text, while onError
 * carries the failing code and its text.
 */
package app.messaging;

import app.list.section.MessageFactory;

/**
 * Receives what a MessageFactory store reports: request statuses, errors and changed items.
 */
public interface DataListener {
    void onStatus(MessageStatus status, Message2 msg);

    void onError(MessageStatus status, Message2 msg, int code, String text);

    void onItemChanged(Object item, MessageFactory.UpdateStatus status, Message2 msg);
}
