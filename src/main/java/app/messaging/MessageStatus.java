/*
 * FileManager posts loading before a request, then data ready, or API_ERROR when nothing matches.
 */
package app.messaging;

/**
 * Stages of a request and of the data it brings, as posted on the MessageBus.
 */
public enum MessageStatus {
    NTFY_MSG_STATUS_API_LOADING,
    NTFY_MSG_STATUS_API_SUCCESS,
    NTFY_MSG_STATUS_API_ERROR,
    NTFY_MSG_STATUS_DATA_PROCESSING,
    NTFY_MSG_STATUS_DATA_READY
}
