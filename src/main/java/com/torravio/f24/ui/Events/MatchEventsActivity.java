/*
 * A screen that lists match events through MatchEventAdapter. Three toolbar toggles filter the
 * events by goals, cards and period. setupViews reads each toggle's saved preference (on by
 * default), turns the results into ListFilter flags and builds the adapter once with them. Each
 * toggle click then flips one flag and rebuilds the list. closeEvents, reached from the close
 * button or the back key, saves the three toggle states back to preferences. It then removes this
 * screen's buttons from the shared ToolbarManager and finishes with RESULT_OK.
 */
package com.torravio.f24.ui.Events;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torravio.f24.R;
import com.torravio.f24.data.model.ListFilter;

import app.matchevents.MatchEventAdapter;
import app.tabs.SelectableTab;
import ui.button.ToolbarButton;
import ui.button.ToolbarManager;
import app.util.AppUtils;

public class MatchEventsActivity extends AppCompatActivity implements SelectableTab,View.OnClickListener
{
    /**
     * Created once in setupViews. Every callback that touches it assumes setupViews has already
     * run.
     */
    MatchEventAdapter adapter = null;
    TextView emptyView;
    TextView suggestionView;

    @Override public void setTabType(Enum type)
    {
        // The tab type is ignored, and a forced refresh of the items is the only effect.
        this.adapter.refreshItems(true);
    }

    @Override public void setTitle(String title) { }
    @Override public void refresh() { }
    @Override public void setIndex(int index) { }
    public void onOrientationChanged(int orientation) { }
    @Override public void onSelected() { }
    @Override public void onUnselected() { }
    @Override public void onReselected() { }
    @Override public void onShow() { }
    /**
     * Hiding also forces a refresh of the items.
     */
    @Override public void onHide() {
        this.adapter.refreshItems(true);
    }
    @Override public void destroy() { }

    @Override
    public void onClick(View view)
    {
        // The button is looked up for every click but used only by the three toggle cases. The
        // remove-all case never touches it.
        ToolbarButton btn = ToolbarManager.getInstance().getButton(view.getId());

        switch (view.getId()) {

            case R.id.eventsClose:
                // The adapter is notified before closeEvents saves filter states and finishes the
                // activity.
                this.adapter.onDataChanged();
                closeEvents();
                break;

            case R.id.eventsGoalsShown:
                // Toggling first and then reading the state makes state > 0 mean the filter is now
                // on, and the flag is added or cleared to match.
                btn.toggleState();

                if (btn.getState() > 0)
                    this.adapter.events.addFlags(ListFilter.FILTER_EVENTS_GOAL);
                else
                    this.adapter.events.clearFlag(ListFilter.FILTER_EVENTS_GOAL);

                // The flag change only takes effect after this sequence: rebuild the filter, reset
                // the adapter's sources, then force a refresh. Each toggle case repeats it.
                this.adapter.events.rebuild();
                this.adapter.resetSources();
                this.adapter.refreshItems(true);

                // Run after the refresh, so the item count it checks already reflects the new
                // flags.
                this.updateEmptyState();
                break;

            case R.id.eventsCardsShown:
                btn.toggleState();
                if (btn.getState() > 0)
                    this.adapter.events.addFlags(ListFilter.FILTER_EVENTS_CARD);
                else
                    this.adapter.events.clearFlag(ListFilter.FILTER_EVENTS_CARD);

                this.adapter.events.rebuild();
                this.adapter.resetSources();
                this.adapter.refreshItems(true);

                this.updateEmptyState();
                break;

            case R.id.eventsPeriodShown:
                btn.toggleState();
                if (btn.getState() > 0)
                    this.adapter.events.addFlags(ListFilter.FILTER_EVENTS_TIME);
                else
                    this.adapter.events.clearFlag(ListFilter.FILTER_EVENTS_TIME);

                this.adapter.events.rebuild();
                this.adapter.resetSources();
                this.adapter.refreshItems(true);

                this.updateEmptyState();
                break;

            case R.id.eventsRemoveAll:
                // Clears sources without rebuilding the filter. The empty state is then rechecked
                // against the current count.
                this.adapter.clearSources();
                this.updateEmptyState();
                break;
        }
    }


    /**
     * -------------------------------------------------------------------------------------------------
     * activity
     * -------------------------------------------------------------------------------------------------
     */

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Defaults to false, so without the extra the popular-competitions flag is not set.
        boolean showPopular = getIntent().getBooleanExtra("showPopular", false);

        this.setupViews(showPopular);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (event.KEYCODE_BACK == keyCode) {
            // closeEvents saves state and calls finish, and the back press is then still handed to
            // the superclass. The event is reported as consumed.
            this.closeEvents();
            super.onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * -------------------------------------------------------------------------------------------------
     * helpers
     * -------------------------------------------------------------------------------------------------
     */

    public void setupViews(boolean showPopular)
    {
        setContentView(R.layout.match_events_view);
        // Starts from the popular-competitions flag or from 0, and each active toggle ORs its own
        // flag in.
        int flags = showPopular ? ListFilter.FILTER_POPULAR_COMPS : 0;

        View toolbar = findViewById(R.id.toolbar);

        // E.g. if no preference was ever saved, all three toggles default to on, and the flags
        // include card, goal and time.
        if (this.initToggleButton(toolbar, "eventsCardsShown", R.id.eventsCardsShown, R.drawable.ico_nav_cards_on, R.drawable.ico_nav_cards_off))
            flags |= ListFilter.FILTER_EVENTS_CARD;

        if (this.initToggleButton(toolbar, "eventsGoalsShown", R.id.eventsGoalsShown, R.drawable.ico_nav_goals_on, R.drawable.ico_nav_goals_off))
            flags |= ListFilter.FILTER_EVENTS_GOAL;

        if (this.initToggleButton(toolbar, "eventsPeriodShown", R.id.eventsPeriodShown, R.drawable.ico_nav_time_on, R.drawable.ico_nav_time_off))
            flags |= ListFilter.FILTER_EVENTS_TIME;

        // The close button is registered with zero icon resources and routes its clicks to
        // onClick.
        ToolbarManager.getInstance().createButton(toolbar, R.id.eventsClose, 0, 0, 0, this);

        Button removeAll = (Button) this.findViewById(R.id.eventsRemoveAll);
        // The null check lets the layout leave out the remove-all button.
        if (removeAll != null)
            removeAll.setOnClickListener(this);

        this.emptyView = (TextView) this.findViewById(R.id.eventsEmpty);
        this.suggestionView = (TextView) this.findViewById(R.id.eventsSuggestion);

        ListView list = (ListView) this.findViewById(R.id.list);

        // Only the first setupViews call creates the adapter, so its initial flags come from this
        // first read of preferences.
        if (this.adapter == null) {
            this.adapter = new MatchEventAdapter(this, this, flags);
            list.setAdapter(this.adapter);
            list.setOnItemClickListener(this.adapter);
        }

        this.updateEmptyState();
    }

    private boolean initToggleButton(View toolbar, String tag, int buttonId, int onIcon, int offIcon)
    {
        ToolbarButton btn = ToolbarManager.getInstance().createButton(toolbar, buttonId, onIcon, offIcon, 0, this);

        // Only a stored 0 makes a toggle inactive. A missing preference reads as 1, and any other
        // value counts as on.
        if (0 == AppUtils.getIntPref(tag, 1)) {
            btn.setInactiveState();
            return false;
        }

        btn.setActiveState();
        return true;
    }

    private void persistFilter(String tag, int buttonId)
    {
        ToolbarButton btn = ToolbarManager.getInstance().getButton(buttonId);
        // Stores the raw button state. initToggleButton later treats any nonzero value as on.
        AppUtils.putIntPref(tag, btn.getState());
    }

    public void closeEvents()
    {
        // States are saved before the buttons are removed, because persistFilter looks each button
        // up through the manager.
        this.persistFilter("eventsGoalsShown", R.id.eventsGoalsShown);
        this.persistFilter("eventsCardsShown", R.id.eventsCardsShown);
        this.persistFilter("eventsPeriodShown", R.id.eventsPeriodShown);

        ToolbarManager.getInstance().removeButton(R.id.eventsClose);
        ToolbarManager.getInstance().removeButton(R.id.eventsCardsShown);
        ToolbarManager.getInstance().removeButton(R.id.eventsGoalsShown);
        ToolbarManager.getInstance().removeButton(R.id.eventsPeriodShown);

        // Returns the launching intent unchanged as the result.
        this.setResult(Activity.RESULT_OK, this.getIntent());
        finish();
    }

    private void updateEmptyState()
    {
        if (this.adapter.events.getItemCount() == 0) {
            // The suggestion appears only when the list is empty and none of the goal, card or
            // period filters is set.
            this.emptyView.setVisibility(View.VISIBLE);

            // 0x38: goals, cards and period filters
            if ((this.adapter.events.getFlags() & (ListFilter.FILTER_EVENTS_GOAL | ListFilter.FILTER_EVENTS_CARD | ListFilter.FILTER_EVENTS_TIME)) == 0)
                this.suggestionView.setVisibility(View.VISIBLE);
            else
                this.suggestionView.setVisibility(View.GONE);
        }
        else {
            // A non-empty list hides both messages.
            this.emptyView.setVisibility(View.GONE);
            this.suggestionView.setVisibility(View.GONE);
        }
    }
}
