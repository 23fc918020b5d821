/*
 * Turns each NotificationTopic of one event set into a notifications_row row and flips that
 * topic's flag when its row is tapped, then redraws the list. The constructor used sets the mode.
 * The three-argument one leaves id at 0, which onItemClick reads as the defaults screen. The
 * four-argument one loads the stored mask of one item. The adapter is both the list's data source
 * and its item click listener, so the host has to register it in both roles for taps to work.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravio.f24.R;

import app.ads.NotificationEventSet;
import app.ads.NotificationTopic;
import app.ads.NotificationsManager;
import app.state.AppServices;

/**
 * The rows of NotificationActivity: one row a flag of the event set (its icon, its name and a check
 * box that shows whether it is on), over the stored default mask of the notification type (type 0
 * matches, 1 teams, 2 competitions) or over the mask of one item of that type. A tap turns the flag
 * over; on the defaults screen it also subscribes or unsubscribes the flag's topic of that type.
 */
public class NotificationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Every adapter method reads this set's items list, so a new set assigned here only shows
     * after notifyDataSetChanged.
     */
    public NotificationEventSet eventSet;
    private final LayoutInflater inflater;
    private final int type;
    /**
     * 0 marks the defaults screen, and onItemClick chooses between toggle(type) and setEnabled by
     * this value.
     */
    private final int id;

    public NotificationAdapter(Context context, LayoutInflater inflater, int type) {
        this.inflater = inflater;
        this.type = type;
        this.id = 0;
        // The defaults set starts from mask 0 and no map, and the type is applied to it
        // afterwards.
        eventSet = new NotificationEventSet(0, null, 0);
        eventSet.applySoundType(type);
    }

    public NotificationAdapter(Context context, LayoutInflater inflater, int type, int id) {
        this.inflater = inflater;
        this.type = type;
        this.id = id;
        NotificationsManager notifications = AppServices.getInstance().getNotificationsManager();
        // A match also shows the flags its teams and competition bring (key 0 of the map).
        eventSet = new NotificationEventSet(notifications.getNotifications(type, id, true),
                type == 0 ? notifications.getMatchMaskMap(id) : null, 0);
    }

    @Override
    public int getCount() {
        return eventSet.items.size();
    }

    @Override
    public Object getItem(int position) {
        return eventSet.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The flag's mask serves as the row id, so two items with the same mask share an id.
        return eventSet.items.get(position).mask;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, but its icon, name and check box are bound again on every
        // call, so no row keeps an earlier position's state.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.notifications_row, parent, false);
        NotificationTopic item = eventSet.items.get(position);
        // NotificationEventSet keeps the flag's icon in id and its name in type.
        ((ImageView) row.findViewById(R.id.notificationIcon)).setImageResource(item.id);
        ((TextView) row.findViewById(R.id.notificationName)).setText(item.type);
        ((CheckBox) row.findViewById(R.id.notificationCheck)).setChecked(item.enabled);
        return row;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        NotificationTopic item = eventSet.items.get(position);
        // On the defaults screen the flip goes through toggle with the type. On an item screen
        // only the local flag is inverted, e.g. true becomes false.
        if (id == 0) {
            item.toggle(type);
        } else {
            item.setEnabled(!item.enabled);
        }
        // Redraws the check boxes from the changed flags.
        notifyDataSetChanged();
    }
}
