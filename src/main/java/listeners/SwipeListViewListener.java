/*
 * Reports a swipe list's row events by row position: a click on the front view, the start and end
 * of opening and of closing with a direction flag, and changes to the list. It also answers a
 * per-row swipe mode query. onStartOpen receives an extra action value as well.
 */
package listeners;

/**
 * Callbacks of SwipeListView. Every callback has an empty default, so a listener overrides only
 * the ones it needs; getSwipeMode's -1 leaves the list's own swipe mode in force.
 */
public interface SwipeListViewListener {

    default void onClickFrontView(int position) {
    }

    default void onStartOpen(int position, int action, boolean right) {
    }

    default void onOpened(int position, boolean toRight) {
    }

    default void onStartClose(int position, boolean fromRight) {
    }

    default void onClosed(int position, boolean fromRight) {
    }

    default void onListChanged() {
    }

    default int getSwipeMode(int position) {
        return -1;
    }
}
