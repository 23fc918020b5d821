/*
 * A ListView whose rows can be swiped sideways, with the gesture work handed to a
 * SwipeTouchHandler. The constructor reads the XML attributes, or falls back to the
 * swipelist_frontview and swipelist_backview ids, then builds the handler and installs it as both
 * the touch listener and the scroll listener. onInterceptTouchEvent sorts each gesture into
 * horizontal or vertical through swipeState, forwards downs, ups and horizontal gestures to the
 * handler, and lets the list keep vertical scrolls. The handler calls back into the protected
 * on... methods, which pass events on to the optional SwipeListViewListener, and setAdapter grows
 * the handler's per-item state to cover the adapter.
 */
package com.torravio.f24.TorravioLibs.ui.gSwipeLV;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.torravio.f24.R;

import app.core.AppHolder;
import listeners.SwipeListViewListener;

public class SwipeListView extends ListView {

    private SwipeListViewListener listener;
    // 0 = undecided, 1 = horizontal swipe, 2 = vertical scroll
    private int swipeState = 0;

    /**
     * Reference point for detectSwipeDirection. It is set on a down outside the right-edge strip
     * and moved to the current point each time a direction is detected, so later deltas are
     * measured from there.
     */
    private float downX;
    private float downY;
    /**
     * Paging touch slop, used only by detectSwipeDirection. The handler uses the ordinary touch
     * slop when it decides whether a swipe starts.
     */
    private int touchSlop;
    int frontViewId = 0;
    int backViewId = 0;
    /**
     * Stored by setContainer and setContainerSize and returned as is by the getters. Nothing else
     * in this class reads these fields.
     */
    View container;
    Integer containerHeight;

    private SwipeTouchHandler touchHandler;

    /**
     * Starting values for the handler, filled from attributes. setupSwipeHandler copies them into
     * the handler, and the public setters below write to the handler directly, not to these
     * fields.
     */
    private int swipeMode = 1;
    private int swipeActionLeft = 0;
    private int swipeActionRight = 0;
    private float swipeOffsetLeft = 0;
    private float swipeOffsetRight = 0;
    private long animationTime = 0;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);

    }

    /**
     * Marks a horizontal swipe (1) or a vertical scroll (2) once a delta passes touchSlop. Both
     * deltas are computed before downX and downY move, so when both pass, vertical wins. For
     * example, with slop 16, dx 20 and dy 30 give state 2. Below the slop the state is left
     * unchanged.
     */
    private void detectSwipeDirection(float x, float y) {
        final int deltaX = (int) Math.abs(x - downX);
        final int deltaY = (int) Math.abs(y - downY);
        final boolean horizontal = deltaX > touchSlop;
        final boolean vertical = deltaY > touchSlop;
        if (horizontal) swipeState = 1;
        if (horizontal) {
            downX = x;
            downY = y;
        }
        if (vertical) swipeState = 2;
        if (vertical) {
            downX = x;
            downY = y;
        }

    }

    /**
     * Runs even when attrs is null, so the id fallback, the slop lookup and the handler creation
     * always happen during construction.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.SwipeListView);
            // The close-on-move and long-press values are read but not used.
            swipeMode = styled.getInt(R.styleable.SwipeListView_swipeMode, 1);
            swipeActionLeft = styled.getInt(R.styleable.SwipeListView_swipeActionLeft, 0);
            swipeActionRight = styled.getInt(R.styleable.SwipeListView_swipeActionRight, 0);
            boolean swipeCloseAllItemsWhenMoveList = styled.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
            swipeOffsetLeft = styled.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
            swipeOffsetRight = styled.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
            Boolean swipeOpenOnLongPress = styled.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
            animationTime = styled.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
            frontViewId = styled.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
            backViewId = styled.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
        }
        // Both ids must be non-zero. If either one is missing, both are looked up by name in the
        // app package, and construction throws if either name has no id.
        if (frontViewId == 0 || backViewId == 0) {
            frontViewId = getContext().getResources().getIdentifier("swipelist_frontview", "id", getContext().getPackageName());
            backViewId = getContext().getResources().getIdentifier("swipelist_backview", "id", getContext().getPackageName());
            if (frontViewId == 0 || backViewId == 0)
                throw new RuntimeException(String.format("You forgot the attributes swipeFrontView or swipeBackView. You can add this attributes or use '%s' and '%s' identifiers", "swipelist_frontview", "swipelist_backview"));
        }
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);

        // The handler exists only after this call, so every setter below that delegates to
        // touchHandler depends on construction reaching it.
        setupSwipeHandler();
    }

    /**
     * The handler treats a negative result as "no per-row override" and falls back to its own
     * swipe mode. This method returns -1 whenever no listener is set.
     */
    protected int getSwipeTypeForPosition(int position) {
        if ( listener !=null ) return listener.getSwipeMode(position);
        return -1;
    }

    /**
     * Returns true when x lies in the strip of 50 dp at the right edge of the display, which is
     * the opposite of what the name says. For example, at 480 dpi the strip is 150 px, so on a
     * 1080 px screen x = 1000 returns true and x = 900 returns false.
     */
    boolean isTouchBeforeRightEdge(float x) {
        DisplayMetrics dm = AppHolder.getAppContext().getResources().getDisplayMetrics();
        float widthInDP = dpToPx(50);
        float widthInPixels = dm.widthPixels - widthInDP;
        boolean test = (x < widthInPixels);
        return !test;
    }
    /**
     * Scales by densityDpi / 160 and truncates. For example, 50 dp at 420 dpi gives 131.25, which
     * becomes 131.
     */
    public int dpToPx(float dp){
        return (int) (dp * ((float)AppHolder.getAppContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Calling this again replaces the handler and both listeners. The new handler starts with
     * empty open-state lists until initItemStates runs through setAdapter or a data change.
     * Close-on-move is always set to true and open-on-long-press to false here, whatever the
     * attributes say.
     */
    public void setupSwipeHandler() {
        touchHandler = new SwipeTouchHandler(this, frontViewId, backViewId);
        // A zero or negative attribute value falls back to the platform's short animation time.
        touchHandler.setAnimationTime(animationTime > 0 ? animationTime : getResources().getInteger(android.R.integer.config_shortAnimTime));
        touchHandler.setOffsetRight(swipeOffsetRight);
        touchHandler.setOffsetLeft(swipeOffsetLeft);
        touchHandler.setSwipeActionLeft(swipeActionLeft);
        touchHandler.setSwipeActionRight(swipeActionRight);
        touchHandler.setSwipeMode(swipeMode);
        touchHandler.setCloseAllOnMove(true);
        touchHandler.setOpenOnLongPress(false);
        this.setOnTouchListener(touchHandler);
        this.setOnScrollListener(touchHandler.createScrollListener());
    }
    public View getContainer() {
        return container;
    }
    public Integer getContainerHeight() {
        return containerHeight;
    }

    /**
     * @see SwipeTouchHandler#getSwipeActionLeft()
     */
    public int getSwipeActionLeft() {
        return touchHandler.getSwipeActionLeft();
    }

    /**
     * @see SwipeTouchHandler#getSwipeActionRight()
     */
    public int getSwipeActionRight() {
        return touchHandler.getSwipeActionRight();
    }

    /**
     * Called when the front view of an item is clicked
     */
    protected void onClickFrontView(int position) {
        if (listener != null)
            listener.onClickFrontView(position);
    }

    /**
     * Called when close item
     */
    protected void onItemClosed(int position, boolean fromRight) {
        if (listener != null)
            listener.onClosed(position, fromRight);
    }

    /**
     * Called when a list has been changed
     */
    protected void onListChanged() {
        if (listener != null)
            listener.onListChanged();
    }

    /**
     * Called when open item
     */
    protected void onItemOpened(int position, boolean toRight) {
        if (listener != null)
            listener.onOpened(position, toRight);
    }

    /**
     * Called when start close item
     */
    protected void onStartClose(int position, boolean fromRight) {
        if (listener != null)
            listener.onStartClose(position, fromRight);
    }

    /**
     * Called when start open item
     */
    protected void onStartOpen(int position, int action, boolean right) {
        if (listener != null)
            listener.onStartOpen(position, action, right);
    }

    /**
     * Called by the handler when a touch ends, when an open or close animation ends, and when
     * scrolling stops. This is how a horizontal state 1 is cleared.
     */
    public void resetSwipeState() {
        swipeState = 0;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Decides per gesture whether the list itself takes the events. Once the state is vertical
        // (2), returning true hands the gesture to ListView scrolling.
        final int action = MotionEventCompat.getActionMasked(ev);
        final float x = ev.getX();
        final float y = ev.getY();

        // A horizontal swipe is in progress: the touch handler takes the event
        if ( swipeState == 1 ) {
            // While the state is 1 the switch is skipped entirely, so downs, ups and cancels do
            // not reset it here.
            return touchHandler.onTouch(this, ev);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Outside the right-edge strip, the handler sees the down so it can pick the
                // touched row, and the reference point is recorded. Returning false leaves the
                // children able to receive the gesture.
                if (!isTouchBeforeRightEdge(x)) {
                    touchHandler.onTouch(this, ev);
                    swipeState = 0;
                    downX = x;
                    downY = y;
                    return false;
                }
                // Inside the right-edge strip, the handler is not told and the reference point is
                // not updated. The down goes straight to ListView's normal interception.
                swipeState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepts only once the movement has been judged vertical. A horizontal result
                // stays with the handler through the early return above on the next event.
                detectSwipeDirection(x, y);
                return (swipeState == 2);
            case MotionEvent.ACTION_UP:
                // Every up is forwarded so the handler can finish its swipe decision and clear its
                // per-touch state.
                touchHandler.onTouch(this, ev);
                return (swipeState == 2);
            case MotionEvent.ACTION_CANCEL:
                swipeState = 0;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Sets the animation time when the user drops the cell.
     *
     * @param animationTime milliseconds
     */
    public void setAnimationTime(long animationTime) {
        touchHandler.setAnimationTime(animationTime);
    }

    /**
     * Sets the container view
     */
    public void setContainer(View container) {
            this.container = container;
    }

    public void setContainerSize(Integer height) {
        this.containerHeight = height;
    }

    /**
     * Sets the left offset of the opened row
     */
    public void setOffsetLeft(float offsetLeft) {
        touchHandler.setOffsetLeft(offsetLeft);
    }

    /**
     * Sets the right offset of the opened row
     */
    public void setOffsetRight(float offsetRight) {
        touchHandler.setOffsetRight(offsetRight);
    }

    /**
     * @see SwipeTouchHandler#setSwipeActionLeft(int)
     */
    public void setSwipeActionLeft(int swipeActionLeft) {
        touchHandler.setSwipeActionLeft(swipeActionLeft);
    }

    /**
     * @see SwipeTouchHandler#setSwipeActionRight(int)
     */
    public void setSwipeActionRight(int swipeActionRight) {
        touchHandler.setSwipeActionRight(swipeActionRight);
    }

    /**
     * @see SwipeTouchHandler#setCloseAllOnMove(boolean)
     */
    public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
        touchHandler.setCloseAllOnMove(swipeCloseAllItemsWhenMoveList);
    }

    /**
     * Sets the swipe list view listener
     */
    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }


    /**
     * Sets the current swipe mode
     */
    public void setSwipeMode(int swipeMode) {
        touchHandler.setSwipeMode(swipeMode);
    }

    /**
     * Sets if the user can open an item with long press on cell
     */
    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        touchHandler.setOpenOnLongPress(swipeOpenOnLongPress);
    }

    /**
     * @see SwipeTouchHandler#setVerticalLimit(int)
     */
    public void setVerticalSwipeLimit(int swipeVerticalLimit) {
        touchHandler.setVerticalLimit(swipeVerticalLimit);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // super.setAdapter runs first so that initItemStates reads the new adapter's count.
        super.setAdapter(adapter);

        touchHandler.initItemStates();
        // On every data change the listener is told first, then the state lists are grown to the
        // new count. The lists are never shrunk.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                onListChanged();
                touchHandler.initItemStates();
            }
        });
    }

}
