/*
 * Holds only constants, used by implementing the interface or by static reference. The values run
 * without gaps from 200 to 212, so a new code takes 213 or more to stay apart from the rest.
 */
package app.events;

/**
 * Action codes that list pages pass up to their host (TabCallback.setIndex) and that adapters
 * pass to their page. The values stay clear of the raw codes sent beside them (10, 100, 101, 110,
 * 111, 112, 1000, 10000-10002) and of resource ids.
 */
public interface MatchesActionCodes {
    int ITEM_OPENED = 200;
    int AD_UPDATED = 201;
    int RANGE_UPDATED = 202;
    int ITEMS_CHANGED = 203;
    int DATASET_CHANGED = 204;
    int UPDATE_HEADER = 205;
    int UPDATE_DETAILS = 206;
    int REFRESH_SEASONS_DATA = 207;
    int ACTION_REFRESH_AD = 208;
    int ACTION_OPEN_DETAILS = 209;
    int RESET = 210;
    int SHOW_TODAY = 211;
    int HIDE_KEYBOARD = 212;
}
