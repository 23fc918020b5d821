/*
 * Carries out the row swipe gesture for SwipeListView. On down it finds the touched row, on move
 * it decides whether a horizontal swipe has started, and on up it uses fling velocity or drag
 * distance to decide whether to toggle the row. Open state is kept in two parallel Boolean lists
 * indexed by adapter position, openedStates and openedRight, and initItemStates must grow them
 * before any touch or animation reads them. animateItem slides the front view along translationX
 * and, when the animation ends, flips the stored state and reports opened or closed to the list.
 * The scroll listener pauses touch handling while the user drags the list and can close the
 * visible open rows.
 */
package com.torravio.f24.TorravioLibs.ui.gSwipeLV;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch listener impl for the SwipeListView
 */
public class SwipeTouchHandler implements View.OnTouchListener {



    private SwipeListView listView;

    // Cached ViewConfiguration and system-wide constant values
    private int touchSlop;
    /**
     * Bounds, in pixels per second and scaled to the screen density, that the horizontal velocity
     * at up must fall between to count as a fling.
     */
    private int minFlingVelocity;
    private int maxFlingVelocity;
    private long shortAnimTime;
    /**
     * Duration of every open and close animation. setAnimationTime falls back to shortAnimTime for
     * values of zero or less.
     */
    private long animationTime;

    /**
     * 0 blocks swipes, 1 allows both directions, 2 opens only rightward and closes leftward, and 3
     * opens only leftward and closes rightward, as enforced in ACTION_MOVE. At up, only this field
     * gates flings, not the per-row override.
     */
    private int swipeMode = 1;
    private boolean openOnLongPress = true;
    private boolean closeAllOnMove = true;

    private int frontViewId = 0;
    private int backViewId = 0;

    /**
     * Reused for the hit test of each child on ACTION_DOWN.
     */
    private Rect hitRect = new Rect();

    /**
     * Width of the row left showing when it is open. With viewWidth 1080 and offsetRight 200, a
     * right-open row sits at translationX 880.
     */
    private float offsetLeft = 0;
    private float offsetRight = 0;

    private int viewWidth = 1; // replaced by the list width on the first touch

    private List pendingItems = new ArrayList();

    private int lastAction = 0;

    // 3 = waiting for a swipe to start, otherwise the action of the started swipe
    private int swipeState = 3;
    /**
     * A value of 1 or 2 becomes swipeState when a swipe starts in that direction and is reported
     * to onStartOpen as the action. Any other value gives 0.
     */
    private int swipeActionLeft = 0;
    private int swipeActionRight = 0;

    /**
     * Largest vertical drift, compared against the absolute vertical delta, that still lets a
     * horizontal swipe start. setVerticalLimit replaces it.
     */
    private int verticalSwipeLimit = AppUtils.dpToPx(50.0F);

    /**
     * Indexed by adapter position and cast to Boolean on every read, so each position that is
     * touched or animated must be below the list size.
     */
    private List openedStates  = new ArrayList();

    /**
     * Side the row was last opened to. It is written only when a row opens, and it is read to
     * choose the close target and the side reported by onItemClosed.
     */
    private List openedRight = new ArrayList();

    /**
     * Number of ACTION_MOVE events since the last down. A value of zero at up, together with a
     * small delta, marks a tap.
     */
    Integer moveCount=0;


    /**
     * Constructor
     *
     * @param listView   SwipeListView
     * @param frontId the front ViewId
     * @param backId the back ViewId
     */
    public SwipeTouchHandler(SwipeListView listView, int frontId, int backId) {
        this.frontViewId = frontId;
        this.backViewId = backId;
        // The slop and fling bounds come from the platform configuration for this context and are
        // already scaled to the screen density.
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        shortAnimTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        animationTime = shortAnimTime;

        this.listView = listView;
    }

    /**
     * While true, a down returns false at once and move events are ignored. The flag is toggled by
     * the scroll listener through setTouchEnabled.
     */
    private boolean paused;
    /**
     * Set once a move starts a swipe, and cleared on the up path that does not exit early. While
     * it is set, ACTION_MOVE returns true.
     */
    private boolean swiping;
    private boolean userScrolling;

    private View frontView;
    private View rowView;
    /**
     * Adapter position of the row hit on the last down. It is reset to INVALID_POSITION at the end
     * of a non-tap up.
     */
    private int touchedPosition;
    private View backView;
    /**
     * Screen coordinates, so that the deltas are unaffected by the list's own position or
     * scrolling.
     */
    private float downRawX;
    private float downRawY;
    private VelocityTracker velocityTracker;


    /**
     * Calls animateItem with open set to true, which for an open row means "toggle to closed".
     */
    private void closeOpenItem(View rowView, int position) {
        if ((Boolean) openedStates.get(position)) {
            animateItem(rowView, true, false, position);
        }
    }
    /**
     * Covers only the visible positions. An open row that is scrolled off screen keeps its state.
     */
    private void closeAllOpenItems() {
        if (openedStates != null) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();
            for (int i = start; i <= end; i++) {
                if ((Boolean) openedStates.get(i)) {
                    // Visible position i maps to child index i - start, and the front view found
                    // in that child is what gets animated.
                    closeOpenItem(listView.getChildAt(i - start).findViewById(frontViewId), i);
                }

            }
        }
    }


    /**
     * The open flag means "toggle". Open on an open row moves it to 0, and open on a closed row
     * moves it to viewWidth - offsetRight (right) or -viewWidth + offsetLeft (left). With open
     * false, the row is sent back to its current resting place and no state changes. For example,
     * at width 1080 and offsetLeft 200, a closed row opened leftward goes to -880.
     */
    private void animateItem(final View rowView, final boolean open, final boolean toRight, final int position) {
        int moveTo = 0;
        if ((Boolean) openedStates.get(position)) {
            if (open) {
                moveTo = 0;
            } else {

                if ((Boolean) openedRight.get(position)) {
                    moveTo = (int) (viewWidth - offsetRight);
                } else {
                    moveTo = (int) (-viewWidth + offsetLeft);
                }

            }
        } else {
            if (open) {
                moveTo = toRight ? (int) (viewWidth - offsetRight) : (int) (-viewWidth + offsetLeft);
            } else {
                moveTo = 0;
            }

        }
        // Animates to an absolute translationX, so the start value is whatever offset the view
        // currently has.
        ObjectAnimator ar = ObjectAnimator.ofFloat(rowView, "translationX", moveTo);
        ar.setDuration(animationTime);
        ar.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listView.resetSwipeState();

                    // Only toggle animations change state. The stored flag is flipped, and then
                    // onItemOpened or onItemClosed fires, the latter with the stored side.
                    if (open) {
                        boolean opened = !(Boolean) openedStates.get(position);
                        openedStates.set(position, opened);
                        if (opened) {
                            listView.onItemOpened(position, toRight);
                            // The side is recorded only on opening, so a close reports the side
                            // the row was opened to.
                            openedRight.set(position, toRight);
                        } else {
                            listView.onItemClosed(position, (Boolean) openedRight.get(position));
                        }

                    }
            }

            public void onAnimationCancel(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }
        });
        ar.start();
    }

    /**
     * Opens only closed rows, and always toward the left, because toRight is false.
     */
    private void openItem(View rowView, int position) {
        if(!(Boolean) openedStates.get(position))
            animateItem(rowView, true, false,position);
    }




    /**
     * Sets the front view
     */
    private void setFrontView(View frontView) {
        // Installed again on each down that hits a row. Clicks and long clicks report
        // touchedPosition, and do nothing while it is INVALID_POSITION.
        this.frontView = frontView;
        frontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchedPosition != SwipeListView.INVALID_POSITION)
                    listView.onClickFrontView(touchedPosition);
            }
        });
        if (openOnLongPress) {
            frontView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (touchedPosition != SwipeListView.INVALID_POSITION)
                        openItemAt(touchedPosition);
                    // Returning false leaves the long click unconsumed, so the normal click
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    /**
     * Sets the row view
     */
    private void setRowView(View rowView) {
        this.rowView = rowView;
    }

    /**
     * Enables/Disables if the user can open an item with long press on cell
     */
    public void setOpenOnLongPress(boolean openOnLongPress) {
        this.openOnLongPress = openOnLongPress;
    }

    public void setVerticalLimit(int verticalLimit) {
        this.verticalSwipeLimit = verticalLimit;
    }

    /**
     * Returns the action on swipe left
     */
    public int getSwipeActionLeft() {
        return swipeActionLeft;
    }

    /**
     * Returns the action on swipe right
     */
    public int getSwipeActionRight() {
        return swipeActionRight;
    }

    /**
     * Creates the scroll listener
     */
    public AbsListView.OnScrollListener createScrollListener() {
        // Must be installed as the list's scroll listener, because it is the only code here that
        // sets or clears the paused flag.
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Touch handling is paused while the user scrolls
                setTouchEnabled(scrollState != SCROLL_STATE_TOUCH_SCROLL);
                // Starting a drag scroll closes every visible open row when closeAllOnMove is set.
                if (closeAllOnMove && scrollState == SCROLL_STATE_TOUCH_SCROLL)
                    closeAllOpenItems();
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolling = true;
                    setTouchEnabled(false);
                }
                // On idle, touch is already re-enabled by the first call above. The list's swipe
                // state and the scrolling flag are reset, and a further re-enable is posted 500 ms
                // later on the current thread's looper.
                if (scrollState != SCROLL_STATE_FLING && scrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    listView.resetSwipeState();
                    userScrolling = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setTouchEnabled(true);
                        }
                    }, 500);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Open item at position
     *
     * @param position Position of list
     */
    protected void openItemAt(int position) {
        // Open view
        int start = listView.getFirstVisiblePosition();

        View back = listView.getChildAt(position - start);
        View front = back.findViewById(frontViewId);


        openItem(front,position);
    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The width is read lazily because the list may not be laid out at construction time. It
        // is reread while the stored value is below 2.
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }


        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false while paused lets the list handle the down normally, and no row
                // or tracker is set up.
                if (paused) {
                    AppUtils.logDebug("SWIPE onTouch [ACTION_DOWN] pause");
                    return false;
                }
                moveCount=0 ;
                swipeState = 3;

                int childCount = listView.getChildCount();
                int[] listViewCoords = new int[2];
                listView.getLocationOnScreen(listViewCoords);
                // Subtracting the list's screen location gives list-local coordinates, which match
                // the children's hit rects. For example, raw (300, 900) with the list at (0, 200)
                // tests the point (300, 700).
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                View child;
                for (int i = 0; i < childCount; i++) {
                    child = listView.getChildAt(i);
                    child.getHitRect(hitRect);

                    int childPosition = listView.getFirstVisiblePosition() + i;

                    // The first child that contains the point wins, and disabled adapter items are
                    // skipped. If nothing matches, the previous row, position and tracker remain.
                    if (hitRect.contains(x, y) && listView.getAdapter().isEnabled(childPosition)) {

                        setRowView(child);
                        setFrontView(child.findViewById(frontViewId));

                        downRawX = motionEvent.getRawX();
                        downRawY = motionEvent.getRawY();

                        //Last touched
                        touchedPosition = listView.getPositionForView(child);

                        // The front view of an open row is made neither clickable nor
                        // long-clickable, so a tap on it does not report a click.
                        frontView.setClickable(!(Boolean) openedStates.get(touchedPosition));
                        frontView.setLongClickable(!(Boolean) openedStates.get(touchedPosition));

                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                        AppUtils.logDebug("SWIPE onTouch [ACTION_DOWN] false "+velocityTracker);
                        break;
                    }

                }
                AppUtils.logDebug("SWIPE onTouch [ACTION_DOWN] true "+velocityTracker);
                // The down is passed to the list's own onTouchEvent and then reported as consumed.
                view.onTouchEvent(motionEvent);
                return true;
            }

            case MotionEvent.ACTION_UP: {

                // With no tracker there is nothing to measure, so the up is left to the list.
                if ( velocityTracker==null ) {
                    AppUtils.logDebug("SWIPE vel null");
                    return false;
                }

                Float deltaX = motionEvent.getRawX() - downRawX;
                Float deltaY = motionEvent.getRawY() - downRawY;
                velocityTracker.addMovement(motionEvent);
                // A unit of 1000 makes the velocities pixels per second, the same unit as the
                // fling bounds.
                velocityTracker.computeCurrentVelocity(1000);
                Float velX = Math.abs(velocityTracker.getXVelocity());
                Float velY = Math.abs(velocityTracker.getYVelocity());

                // The tap path exits before anything is reset, so touchedPosition stays set for
                // the front view's click listener and the tracker is not recycled.
                if ((Math.abs(deltaX) < touchSlop) && (Math.abs(deltaY) < touchSlop) && (moveCount==0)) {
                    AppUtils.logDebug("SWIPE move_click "+moveCount.toString()+" " + deltaX.toString()+","+deltaY.toString());
                    break;
                }

                // A jump past the slop with no move events and zero velocity makes this up return
                // true instead of false.
                boolean isIntercept = (Math.abs(deltaX) >= touchSlop || Math.abs(deltaY) >= touchSlop) && (moveCount==0) && velX==0 && velY==0;

                AppUtils.logDebug("SWIPE move "+moveCount.toString()+" " + deltaX.toString()+","+deltaY.toString()+" vel "+velX.toString()+","+velY.toString());

                boolean swipeDrugClass = false;
                // For a closed row, a fling against the allowed direction has its speed zeroed so
                // it cannot pass the fling test. For example, in mode 3 a rightward fling is
                // ignored.
                if (!(Boolean) openedStates.get(touchedPosition)) {

                    if (swipeMode == 3 && velocityTracker.getXVelocity() > 0)
                        velX = (float) 0;

                    if (swipeMode == 2 && velocityTracker.getXVelocity() < 0)
                        velX = (float) 0;
                }

                // A horizontal fling counts as a swipe, except one towards the side the row is already open to
                if (minFlingVelocity <= velX && velX <= maxFlingVelocity && (velY < velX) ) {


                    // A positive X velocity means a rightward fling. A row already open to the
                    // right ignores another rightward fling, and a row open to the left ignores a
                    // leftward one.
                    boolean opening = velocityTracker.getXVelocity() > 0;

                    if ((Boolean) openedStates.get(touchedPosition) && (Boolean) openedRight.get(touchedPosition) && opening) {
                        swipeDrugClass = false;
                    } else if ((Boolean) openedStates.get(touchedPosition) && !(Boolean) openedRight.get(touchedPosition) && !opening) {
                        swipeDrugClass = false;
                    } else {
                        swipeDrugClass = true;
                    }


                } else if (Math.abs(deltaX) > viewWidth / 2 ) {
                    // Without a qualifying fling, only the drag distance counts. With viewWidth
                    // 1080 the threshold is 1080 / 2 = 540 by integer division, so a 600 px drag
                    // toggles the row.
                    swipeDrugClass= true;

                } else {
                    swipeDrugClass= false;
                }

                // The list's swipe state is cleared on every non-tap up, whether or not a toggle
                // follows.
                listView.resetSwipeState();

                velocityTracker.recycle();
                velocityTracker=null;

                downRawX=0;
                downRawY=0;
                moveCount=0;

                if (swipeDrugClass) {
                    // Clickability is set from the state before the toggle, so a row that is
                    // closing ends up clickable and a row that is opening does not.
                    frontView.setClickable((Boolean) openedStates.get(touchedPosition));
                    frontView.setLongClickable((Boolean) openedStates.get(touchedPosition));
                    // The direction comes from the sign of the drag distance, not of the fling
                    // velocity.
                    animateItem(frontView, true, deltaX > 0, touchedPosition);
                }
                AppUtils.logDebug("SWIPE onTouch [ACTION_UP] swiping: " + String.valueOf(swipeDrugClass) + " vx: " + velX.toString() + " vy: " + velY.toString() );

                frontView = null;

                backView = null;

                // Clearing the position makes later clicks on this front view report nothing until
                // the next down that hits a row.
                touchedPosition = SwipeListView.INVALID_POSITION;

                swiping = false;

                if (isIntercept)
                    return true;


                break;

            }


            case MotionEvent.ACTION_MOVE: {

                // Counted before the paused check, so even ignored moves keep a later up from
                // being treated as a tap.
                moveCount++ ;
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                velocityTracker.computeCurrentVelocity(1000);
                float velX = Math.abs(velocityTracker.getXVelocity());
                float velY = Math.abs(velocityTracker.getYVelocity());

                // dx is negative for left swipe and positive for right swipe
                float dx = motionEvent.getRawX() - downRawX;
                float dy = motionEvent.getRawY() - downRawY;
                float absDX = Math.abs(dx);
                float absDY = Math.abs(dy);

                // A non-negative mode from the list's listener overrides swipeMode for this row
                // during moves only.
                int swipeType = swipeMode;
                int lvType = listView.getSwipeTypeForPosition(touchedPosition);
                if (lvType >= 0)
                    swipeType = lvType;

                // No swipe in mode 0 or in a direction the swipe type does not allow.
                if (swipeType == 0 || swipeType != 1 &&
                        ((Boolean) openedStates.get(touchedPosition)
                                ? swipeType == 3 && dx < 0 || swipeType == 2 && dx > 0
                                : swipeType == 3 && dx > 0 || swipeType == 2 && dx < 0)
                ) {
                    // Zeroing the distance is how a blocked direction keeps the swipe-start test
                    // below from passing.
                    absDX = 0;
                }
                float absVelocityX = Float.valueOf(velX);
                float absVelocityY = Float.valueOf(velY);

                // A swipe starts at most once per gesture, because swipeState must still be 3. For
                // example, velX 1200 and velY 400 give a ratio of 3, which passes. velY 600 gives
                // 2, which fails. velY 0 gives an infinite ratio, which passes.
                if ( absDX > touchSlop  && absDY < verticalSwipeLimit &&  swipeState == 3 && velX > 500 && velY < 3000 && absVelocityX / absVelocityY > 2.5) {

                    swiping = true;
                    boolean swipingRight = (dx > 0);

                    // Swiping an open row reports a start of closing with action 0. A closed row
                    // reports a start of opening with the action chosen from the side's setting.
                    if ((Boolean) openedStates.get(touchedPosition)) {
                        listView.onStartClose(touchedPosition, swipingRight);
                        swipeState = 0;
                    } else {
                        if (swipingRight && this.swipeActionRight == 1) {
                            swipeState = 1;
                        } else if (!swipingRight && this.swipeActionLeft == 1) {
                            swipeState = 1;
                        } else if (swipingRight && this.swipeActionRight == 2) {
                            swipeState = 2;
                        } else if (!swipingRight && this.swipeActionLeft == 2) {
                            swipeState = 2;
                        } else {
                            swipeState = 0;
                        }

                        listView.onStartOpen(touchedPosition, swipeState, swipingRight);
                    }
                    // Stops parent views from taking the rest of this gesture.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // A copy sent as ACTION_CANCEL makes the ListView drop its own press and
                    // scroll tracking for this gesture.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);

                }
                if ( swiping) {
                    if ((Boolean) openedStates.get(touchedPosition)) {
                        ((Boolean) openedRight.get(touchedPosition)).booleanValue();
                    }


                    // Once a swipe has started, every later move is consumed. The row does not
                    // follow the finger, and it moves only through the animation at up.
                    return true;
                }


                break;
            }


        }

        return false;

    }

    /**
     * Grows the open states so that every adapter item has one
     */
    public void initItemStates() {

        // Adds Boolean false entries until index count exists, so there are count + 1 entries. For
        // example, from size 0 with 5 items it adds indices 0 through 5. Existing entries and
        // sizes are never reduced.
        if (listView.getAdapter() != null) {
            int count = listView.getAdapter().getCount();
            for (int i = openedStates.size(); i <= count; i++) {
                openedStates.add(false);
                openedRight.add(false);
            }
        }
    }

    /**
     * Sets the animation time
     */
    public void setAnimationTime(long animationTime) {
        // Zero or negative values fall back to the platform's short animation time.
        if (animationTime > 0)
            this.animationTime = animationTime;
        else
            this.animationTime = shortAnimTime;
    }

    /**
     * Enables or disables touch handling
     */
    public void setTouchEnabled(boolean enabled) {
        // Read on ACTION_DOWN and ACTION_MOVE only, so a gesture that is already swiping still
        // reaches its up handling.
        paused = !enabled;

    }

    /**
     * Sets the left offset of the opened row
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /**
     * Sets the right offset of the opened row
     */
    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    /**
     * Sets the action on swipe left
     */
    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    /**
     * Sets the action on swipe right
     */
    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }


    /**
     * Set if all item opened will be close when the user move ListView
     */
    public void setCloseAllOnMove(boolean closeAllOnMove) {
        this.closeAllOnMove = closeAllOnMove;
    }

    /**
     * Sets the swipe mode
     */
    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }
}
