/*
 * Base ListFragment for a tab page that shows a ListDataAdapter and switches between progress,
 * error and list views. As a MessageHandler's SelectableTab listener it gets onShow on loading,
 * setTitle on error and onHide when data is ready; onHide attaches the adapter once, shows the
 * list and scrolls to targetPosition. While the list scrolls, the header view (the ad from
 * attachAdView or any view given to setHeader) moves with the first row. Two toast bars point
 * towards the target row and scroll there when tapped. Subclasses must set rootView before
 * onActivityCreated, and must call setPanels and setAdapter before these callbacks arrive.
 */
package app.listing;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import app.tabs.DayTabAdapter;
import app.tabs.SelectableTab;
import app.tabs.TabCallback;
import app.util.AppUtils;

import com.torravio.f24.R;
import com.torravio.f24.ui.Advertising.AdvertisingView;

public abstract class MatchesActionCodes extends ListFragment implements TabCallback, View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, SelectableTab, app.events.MatchesActionCodes
{
    /**
     * First visible position seen at the previous scroll-state change; compared with the new one
     * to set scrollingDown.
     */
    int lastFirstPosition = 0;
    /**
     * Set false when the first visible position grew and true when it shrank; left unchanged when
     * it is equal.
     */
    boolean scrollingDown = false;

    LinearLayout contentPanel;
    RelativeLayout progressPanel;

    /**
     * Attached to the ListView only in onHide, not in setAdapter.
     */
    ListDataAdapter adapter = null;

    private float stickyOffset;

    public View header;
    public boolean active = false;

    /**
     * Receives each clicked view's id through setIndex; isCurrent also compares it with the
     * selected fragment.
     */
    public TabCallback callback = null;

    /**
     * While false, hideToasts, updateToasts and the scroll listener leave the toast bars alone.
     */
    boolean toastsEnabled = false;

    public RelativeLayout topToast;
    public RelativeLayout bottomToast;

    /**
     * Reset by each setAdapter; onHide uses it to call setListAdapter once per adapter.
     */
    boolean adapterReady = false;

    public static int NO_ITEM = -1000;

    public static int HEADER_ID = -2;
    public static int FOOTER_ID = -3;
    public static int EMPTY_ID = -4;

    public View rootView;

    /**
     * Set by onSelected and cleared by onUnselected; half of the isCurrent test.
     */
    public boolean resumed;

    // True while the page is the selected one; set and cleared by subclasses.
    public boolean ready = false;

    AdvertisingView attachedAd;

    // The ad view is also the header that updateHeader moves with the list's rows.
    public void attachAdView(AdvertisingView adView)
    {
        this.attachedAd = adView;
        setHeader(adView);
    }

    /**
     * True only after attachAdView was given a non-null view.
     */
    public boolean isAdEnabled()
    {
        return attachedAd != null;
    }

    // Called when the page's search is ended.
    public void onHidden()
    {
    }

    public void hideToasts()
    {
        if (toastsEnabled)
        {
            if (topToast != null)
            {
                topToast.setVisibility(View.GONE);
            }

            if (bottomToast != null)
            {
                bottomToast.setVisibility(View.GONE);
            }
        }
    }

    public void setHeader(View header)
    {
        this.header = header;
        this.stickyOffset = header.getY();
    }

    /**
     * If rootView is still null, no item-click or scroll listener is installed; onActivityCreated
     * calls this.
     */
    public void initListeners()
    {
        AppUtils.logTrace("TAB initOnEvent " + this + " - listview: " + rootView);

        if (rootView != null)
        {
            getListView().setOnItemClickListener(this);
            getListView().setOnScrollListener(new ScrollListener());
        }
    }

    /**
     * rootView must already contain both toast layouts; display only decides whether the scroll
     * and toast methods may show them. Both bars start hidden and send taps to onClick, which
     * scrolls to the target.
     */
    public void initToasts(boolean display)
    {
        this.toastsEnabled = display;

        // toast on top
        topToast = (RelativeLayout) rootView.findViewById(R.id.toastOnTop);
        topToast.setVisibility(View.GONE);
        topToast.setOnClickListener(this);

        // toast on bottom
        bottomToast = (RelativeLayout) rootView.findViewById(R.id.toastOnBottom);
        bottomToast.setVisibility(View.GONE);
        bottomToast.setOnClickListener(this);
    }

    /**
     * Consumes move gestures on any view it is set on, returning true only for ACTION_MOVE; other
     * actions fall through to the view's normal handling.
     */
    public boolean onTouch(View v, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            return true;
        }

        return false;
    }

    /**
     * xx is a scroll state. In the idle case the header follows the list: it is hidden by its full
     * height once row 0 is off screen, otherwise it is lifted by how far row 0 has scrolled, e.g.
     * row 0 with top -30 gives translationY -30. In any other state the header is pushed down off
     * screen and then, if the last adapter row is visible, raised to fit the part of that row that
     * shows.
     */
    public void updateHeader(AbsListView listView, int xx)
    {
        if (header == null)
        {
            return;
        }

        if (xx == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        {
            if (listView.getFirstVisiblePosition() > 0)
            {
                header.setTranslationY(-header.getHeight());
            }
            else
            {
                Integer offset = headerOffset(listView);
                header.setTranslationY(-offset);
            }
        }
        else
        {
            // Before layout the height is 0, so a fixed 1000-pixel shift keeps the header out of
            // view.
            if (header.getHeight() == 0)
            {
                // header not ready
                header.setTranslationY(1000);
            }
            else
            {
                // set it off screen
                header.setTranslationY(header.getHeight());
            }

            // With fewer than two rows visible, the header stays pushed off screen.
            Integer last = listView.getLastVisiblePosition();
            if (last < 1)
            {
                return;
            }

            // lid is the adapter's row count; when the last visible position is lid - 1, its child
            // index is lid - 1 minus the first visible position, e.g. 20 rows with row 15 first
            // gives child 4.
            Integer lid = adapter.getCount();

            // check last item is visible
            if (last == (lid - 1))
            {
                // check if the item is not completely visible
                View footer = listView.getChildAt((lid - 1) - listView.getFirstVisiblePosition());
                Rect rect = new Rect();
                footer.getGlobalVisibleRect(rect);

                // The visible height of that last row sets the header shift: with a 100-pixel
                // header and 40 pixels of row showing, the header moves down 60; if more than 100
                // pixels show, it sits at 0.
                if (rect.height() > header.getHeight())
                {
                    header.setTranslationY(0);
                }
                else
                {
                    int off = (header.getHeight() - rect.height());
                    header.setTranslationY(off);
                }
            }
        }
    }

    public void onScrollState(int activeScrollState)
    {

    }

    /**
     * onScroll passes SCROLL_STATE_IDLE, so on each scroll callback the header takes the
     * follow-the-first-row branch of updateHeader.
     */
    class ScrollListener implements AbsListView.OnScrollListener
    {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // update item at top
            if (header != null)
            {
                updateHeader(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        }

        /**
         * Only the fragment's own ListView updates the direction and toasts; onScrollState runs on
         * every state change whether toasts are enabled or not.
         */
        public void onScrollStateChanged(AbsListView arg0, int activeScrollState)
        {
            AppUtils.logDebug("SCROLL:  Change " + activeScrollState);

            if (toastsEnabled)
            {
                ListView lisView = getListView();
                if (arg0.getId() == lisView.getId())
                {
                    // read first visible position
                    final int currentFirstVisibleItem = lisView.getFirstVisiblePosition();

                    // compare scrolling mode and choose scrolling mode accordingly
                    if (currentFirstVisibleItem > lastFirstPosition)
                    {
                        scrollingDown = false;
                    }
                    else if (currentFirstVisibleItem < lastFirstPosition)
                    {
                        scrollingDown = true;
                    }

                    // keep last first visible position to compare with current
                    lastFirstPosition = currentFirstVisibleItem;

                    // update toasts
                    updateToasts();
                }
            }

            onScrollState(activeScrollState);
        }
    }

    /**
     * Requires setPanels to have been called first.
     */
    public void showContent()
    {
        progressPanel.setVisibility(View.GONE);
        contentPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Only stores the adapter; clearing adapterReady makes the next onHide attach it to the list.
     */
    public void setAdapter(ListDataAdapter adapter)
    {
        adapterReady = false;
        this.adapter = adapter;
    }

    /**
     * Only position 0 yields an offset, namely how far its top has moved above the list, e.g. top
     * -25 gives 25; any other first row, or an empty list, gives 0.
     */
    public int headerOffset(AbsListView listView)
    {
        View view = listView.getChildAt(0);

        if(view == null)
            return 0;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = view.getTop();
        int headerHeight = 0;

        if (firstVisiblePosition == 0)
        {
            headerHeight = -top;
        }

        return headerHeight;
    }

    /**
     * Selects the row targetPosition returns and hides the toasts, since the target has just been
     * brought into view.
     */
    public void scrollToTarget()
    {
        if ((getListView() != null) && (adapter != null))
        {
            int last = targetPosition();
            getListView().setSelection(last);

            if (toastsEnabled)
            {
                hideToasts();
            }
        }
    }

    /**
     * Row the toasts point at and scrollToTarget selects; 0 unless a subclass overrides it.
     */
    public int targetPosition()
    {
        return 0;
    }

    /**
     * Acts only when both toast bars exist, i.e. after initToasts; a missing text view is skipped.
     */
    public void setToastTexts(String topMessage, String bottomMessage)
    {
        if ((topToast != null) && (bottomToast != null))
        {
            TextView topToastText = (TextView) topToast.findViewById(R.id.toastOnTopText);
            TextView bottomToastText = (TextView) bottomToast.findViewById(R.id.toastOnBottomText);

            if (topToastText != null)
            {
                topToastText.setText(topMessage);
            }

            if (bottomToastText != null)
            {
                bottomToastText.setText(bottomMessage);
            }
        }
    }

    public void setPanels(LinearLayout contentPanel, RelativeLayout progressPanel)
    {
        this.progressPanel = progressPanel;
        this.contentPanel = contentPanel;
    }

    /**
     * The top toast shows only when the first visible position exceeds itemCount(). Otherwise the
     * bottom toast shows while the last visible row is above the target, e.g. target 12 with row 8
     * last; once the target is reached, both hide.
     */
    public void updateToasts()
    {
        if (toastsEnabled)
        {
            int last = getListView().getLastVisiblePosition();
            int first = getListView().getFirstVisiblePosition();
            int count = itemCount();

            // check pinned to last
            if (first > count)
            {
                topToast.setVisibility(View.VISIBLE);
                bottomToast.setVisibility(View.GONE);
            }
            else
            {
                int viewable = last;

                if (viewable < targetPosition())
                {
                    topToast.setVisibility(View.GONE);
                    bottomToast.setVisibility(View.VISIBLE);
                }
                else
                {
                    hideToasts();
                }
            }
        }
    }

    /**
     * 0 while no adapter is set.
     */
    public int itemCount()
    {
        if (adapter != null)
        {
            return adapter.getCount();
        }

        return 0;
    }

    /**
     * Hides the bars first, because hideToasts does nothing once toastsEnabled is false.
     */
    public void disableToasts()
    {
        if(toastsEnabled)
        {
            hideToasts();
        }

        toastsEnabled = false;
    }

    /**
     * Listeners are installed after super, so the ListView already exists.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    /**
     * Each click first goes to the adapter and sends the view id to the callback; only then do the
     * retry button and the toast bars get their own handling.
     */
    public void onClick(View v)
    {
        if (adapter != null)
        {
            adapter.onClick(v);
        }

        if (callback != null)
        {
            callback.setIndex(v.getId());
        }

        int id = v.getId();

        if (id == R.id.messageAction)
        {
            // The adapter's pending flag is cleared before it is asked to retry.
            adapter.pending = false;
            adapter.retry();
        }
        else if (id == R.id.toastOnBottom || id == R.id.toastOnTop)
        {
            scrollToTarget();
        }
    }

    public void onItemClick(AdapterView l, View v, int position, long id)
    {

    }

    /**
     * Shows the error panel: the fixed error title, the given text as description and a retry
     * button wired to onClick, while the progress bar and the list are hidden. Nothing happens if
     * the layout has no message view.
     */
    public void setTitle(String error)
    {
        RelativeLayout message = (RelativeLayout) rootView.findViewById(R.id.message);

        if(message != null)
        {
            TextView title = (TextView) message.findViewById(R.id.messageTitle);
            TextView desc = (TextView) message.findViewById(R.id.messageDesc);

            Button retry = (Button) message.findViewById(R.id.messageAction);
            retry.setOnClickListener(this);

            // set title & message
            title.setText(R.string.error_title);
            desc.setText(error);
            retry.setText(R.string.dialog_retry);

            // show error
            message.setVisibility(View.VISIBLE);

            // hide progress bar
            ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            // hide list view
            getListView().setVisibility(View.GONE);
        }
    }

    /**
     * Passes teardown on to the adapter's onDataChanged hook.
     */
    public void destroy()
    {
        if (adapter != null)
        {
            adapter.onDataChanged();
        }
    }

    @Override
    public void onReselected()
    {

    }

    public void onSelected()
    {
        resumed = true;
    }

    @Override
    public void refresh()
    {
    }

    public boolean isCurrent()
    {
        // True only while selected and while the fragment that DayTabAdapter.peekInstance()
        // reports as selected is the same object as callback.
        return resumed && (DayTabAdapter.peekInstance().getSelectedFragment() == callback);
    }

    @Override
    public void setIndex(int index)
    {
        if (callback != null)
        {
            callback.setIndex(index);
        }
    }

    public void setTabType(Enum type)
    {

    }

    /**
     * MessageHandler calls this for MSG_LOADING; it hides any error panel and shows the progress
     * bar, leaving the list's visibility as it is.
     */
    public void onShow()
    {
        // hide message view
        RelativeLayout message = (RelativeLayout) rootView.findViewById(R.id.message);

        if(message != null)
        {
            message.setVisibility(View.GONE);
        }

        // show progress
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        if(progressBar != null)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MessageHandler calls this for MSG_DATA_READY, and adapter must be set. The adapter is
     * attached once per setAdapter and refreshed without recomputing its items; then the list is
     * shown, the progress bar hidden and the target row selected.
     */
    public void onHide()
    {
        if(!adapterReady)
        {
            setListAdapter(adapter);
            adapterReady = true;

            adapter.refreshItems(false);
        }

        getListView().setVisibility(View.VISIBLE);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        if(progressBar != null)
            progressBar.setVisibility(View.GONE);

        scrollToTarget();
    }

    public void onUnselected()
    {
        resumed = false;
    }

    public void setListener(TabCallback listener)
    {
        this.callback = listener;
    }
}
