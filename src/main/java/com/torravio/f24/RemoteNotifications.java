/*
 * Keeps one process-wide map from match id to the latest RemoteNotification: callers get the
 * stored one for an id and replace it with put.
 */
package com.torravio.f24;

import java.util.HashMap;
import java.util.Map;

/**
 * The process's last notification per match id, which the next message of that match is merged with.
 */
public final class RemoteNotifications {

    private static final RemoteNotifications INSTANCE = new RemoteNotifications();

    /**
     * A plain HashMap, so every access goes through the synchronized methods; get gives null for
     * an id never put.
     */
    private final Map<Integer, RemoteNotification> byId = new HashMap<>();

    public static RemoteNotifications I() {
        return INSTANCE;
    }

    public synchronized RemoteNotification get(Integer id) {
        return byId.get(id);
    }

    public synchronized void put(Integer id, RemoteNotification n) {
        byId.put(id, n);
    }
}
