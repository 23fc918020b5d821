/*
 * Keeps a rolling list of match events taken from data updates and shows only the enabled kinds.
 * Each data message with new actions prepends them to allEventsList with a time 15000 past the
 * current timestamp. A self-repeating 5001 message every 5000 deactivates expired events, and
 * updateList copies the events that pass the goal, card and period filters into eventsList, which
 * backs the rows. The three filter flags persist in a DataStore, and release must be called to
 * stop the timer and leave the data manager.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.DataUpdated;
import com.torravio.f24.data.objects.DataAction;
import com.torravio.f24.data.objects.DataMatch;
import com.libs.utils.DataStore;
import com.libs.utils.TimeUtils;
import com.libs.utils.Utils;

import java.util.ArrayList;

public class EventsAdapter extends BaseAdapter {
    /**
     * Filtered copy of allEventsList that getCount, getItem and getView read; only updateList
     * rebuilds it.
     */
    protected ArrayList<DataAction> eventsList;
    /**
     * Holds every accepted event, newest first. Every access goes through a synchronized block on
     * this list.
     */
    protected ArrayList<DataAction> allEventsList;
    protected boolean showGoals;
    protected boolean showCards;
    protected boolean showPeriod;

    protected LayoutInflater inflater;
    DataStore userStore;
    private Handler handler;

    public EventsAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        allEventsList = new ArrayList<DataAction>();
        eventsList = new ArrayList<DataAction>();

        // The store name is a fixed prefix plus the runtime class's canonical name, so subclasses
        // keep separate filter settings. Each flag defaults to true when unset.
        userStore = new DataStore("Futbol24_" + this.getClass().getCanonicalName());
        showGoals = userStore.getBool("show_goals", true);
        showCards = userStore.getBool("show_cards", true);
        showPeriod = userStore.getBool("show_period", true);

        final EventsAdapter adapter = this;
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				try {
	                adapter.onMessage(msg);
				} catch (Throwable t) {
				}
            }
        };

        // Starts the periodic tick. Each 5001 message schedules the next one, so the timer keeps
        // running until release removes the pending message.
        Utils.sendMessageDelayed(handler, 5001, 5000);
        F24.dataManager.addMessageHandler(handler);
    }

    /** Called when the screen showing this list is gone: stops the timer and leaves the manager. */
    public void release() {
        F24.dataManager.removeMessageHandler(handler);
        handler.removeMessages(5001);
    }

    protected void onMessage(Message msg) {
        if (msg.what == 2000) {
            // Code 2000 carries a DataUpdated in obj, and only its new actions are used here.
            DataUpdated dataUpdated = (DataUpdated) msg.obj;

            ArrayList<DataAction> newActions = dataUpdated.getNewActions();
            if (newActions.size() > 0) {
                long now = TimeUtils.getCurrentTimestamp();

                synchronized (allEventsList) {
                    // Expired events are deactivated before the new ones are added, so the new
                    // ones stay active.
                    deactiveOldEvents();
                    for (DataAction a : newActions) {
                        // Actions missing either team name are skipped. Each kept action is
                        // inserted at index 0 in loop order, so new actions [a, b] leave the list
                        // as [b, a, older events].
                        if (!Utils.isStringEmpty(a.teamH) && !Utils.isStringEmpty(a.teamG)) {
                            // Active window: an event added when now is T stays active until the
                            // first tick after T + 15000.
                            a.time = now + 15000L;
                            allEventsList.add(0, a); // Insert first on list
                        }
                    }
                }

                updateList();
            }
        } else if (msg.what == 5001) {
            // The list is rebuilt only when some event has expired. Already deactivated events
            // still count, so once any event has expired, every tick rebuilds the list.
            if (deactiveOldEvents()) {
                updateList();
            }

            Utils.sendMessageDelayed(handler, 5001, 5000);
        }
    }

    /**
     * Returns true when at least one event's time is behind the current timestamp, whether or not
     * that event was already deactivated.
     */
    protected boolean deactiveOldEvents() {
        synchronized (allEventsList) {
            boolean changed = false;
            long now = TimeUtils.getCurrentTimestamp();

            for (DataAction da : allEventsList) {
                if (now > da.time) {
                    da.deactivate();
                    changed = true;
                }
            }
            return changed;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // No event row is clickable.
        return false;
    }

    protected final void updateList() {
        synchronized (allEventsList) {
            eventsList.clear();

            for (DataAction a : allEventsList) {
                // An event is kept when any of its categories is enabled; for example, an event
                // that is both a goal and a card event shows if either flag is on.
                boolean showEvent = (a.isGoalEvent() && showGoals)
                        || (a.isCardEvent() && showCards)
                        || (a.isPeriodEvent() && showPeriod);
                if (showEvent) {
                    eventsList.add(a);
                }
            }
        }
        // notifyDataSetChanged runs outside the lock, after eventsList has been fully rebuilt.
        notifyDataSetChanged();
    }

    public void reloadData() {
        updateList();
    }

    /**
     * Each setter saves its flag right away and rebuilds the shown list; the matching getters only
     * read the field.
     */
    public void setShowGoals(boolean show) {
        this.showGoals = show;
        userStore.setBool("show_goals", showGoals);
        updateList();
    }

    public boolean getShowGoals() {
        return showGoals;
    }

    public void setShowCards(boolean show) {
        this.showCards = show;
        userStore.setBool("show_cards", showCards);
        updateList();
    }

    public boolean getShowCards() {
        return showCards;
    }

    public void setShowPeriod(boolean show) {
        this.showPeriod = show;
        userStore.setBool("show_period", showPeriod);
        updateList();
    }

    public boolean getShowPeriod() {
        return showPeriod;
    }

    /**
     * Drops every stored event, active or not, then refreshes the shown list.
     */
    public void clearAllEvents() {
        synchronized (allEventsList) {
            allEventsList.clear();
        }
        updateList();
    }

    @Override
    public int getCount() {
        return eventsList.size();
    }

    @Override
    public DataAction getItem(int pos) {
        return eventsList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        class MyTag {
            TextView teamH, teamG, score, status;
            ImageView eventsH, eventsG;
            RelativeLayout scoresBox;
        }

        MyTag holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_event, null);

            holder = new MyTag();
            holder.teamH = (TextView) convertView.findViewById(R.id.teamH);
            holder.teamG = (TextView) convertView.findViewById(R.id.teamG);
            holder.status = (TextView) convertView.findViewById(R.id.status);
            holder.score = (TextView) convertView.findViewById(R.id.score);
            holder.scoresBox = (RelativeLayout) convertView.findViewById(R.id.scoresBox);
            holder.eventsH = (ImageView) convertView.findViewById(R.id.eventsH);
            holder.eventsG = (ImageView) convertView.findViewById(R.id.eventsG);
            convertView.setTag(holder);
        } else {
            holder = (MyTag) convertView.getTag();
        }

        DataAction e = getItem(position);
        // The match is looked up only to decide which side's icon view gets the event icon.
        DataMatch m = F24.dataManager.getMatch(e.matchId);

        holder.teamH.setText(e.teamH);
        holder.teamG.setText(e.teamG);

        holder.scoresBox.setVisibility(View.VISIBLE);

        // Active events get an orange box with white text, inactive ones a clear box with black
        // text. Both branches set every color because views are recycled.
        if (e.isActive()) {
            holder.scoresBox.setBackgroundColor(Utils.getColor(R.color.orange));
            holder.status.setTextColor(Utils.getColor(R.color.white));
            holder.score.setTextColor(Utils.getColor(R.color.white));
        } else {
            holder.scoresBox.setBackgroundColor(Utils.getColor(R.color.clear));
            holder.status.setTextColor(Utils.getColor(R.color.black));
            holder.score.setTextColor(Utils.getColor(R.color.black));
        }

        String statusText = null;
        int iconEvent = 0;
        // Types 4, 8, 32 and 16 each pick an icon; 1 and 2 pick the status text "HT" or "FT"; any
        // other type shows neither.
        switch (e.getType()) {
            case 4:
                iconEvent = R.drawable.ico_goal;
                break;
            case 8:
                iconEvent = R.drawable.ico_goal_cancelled;
                break;
            case 32:
                iconEvent = R.drawable.ico_yellow_card;
                break;
            case 16:
                iconEvent = R.drawable.ico_red_card;
                break;
            case 1:
                statusText = "HT";
                break;
            case 2:
                statusText = "FT";
                break;
            default:
                break;
        }

        holder.score.setText(e.scoreH + " - " + e.scoreG);
        if (Utils.isStringEmpty(statusText)) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(statusText);
        }

        // Both icons are cleared first. For the status-only types iconEvent stays 0, so both stay
        // empty.
        holder.eventsG.setImageResource(0);
        holder.eventsH.setImageResource(0);

        if (e.teamId != null) { // Ponerlo delante del marcador
            // The icon goes on the home side when teamId equals the home team's id, and on the
            // away side otherwise.
            if (e.teamId.equals(m.getTeamH().id)) {
                holder.eventsH.setImageResource(iconEvent);
            } else {
                holder.eventsG.setImageResource(iconEvent);
            }
        }

        return convertView;
    }
}
