/*
 * Declares callbacks only. Keys and codes arrive as strings, so whoever owns the listener parses
 * them.
 */
package app.messaging;

import com.torravio.f24.data.model.DATA_TYPES;

/**
 * Owner of a MessageListener that hands it the stages of a request by tag.
 */
public interface MessageSink {
    void onKey(String key);

    void onSuccess(String key);

    void onError(String code, String description);

    void onReady();

    void onType(DATA_TYPES type);
}
