/*
 * Builds a fresh row view for country and competition items and hands every other item type to a
 * CompetitionItemDelegate created with the same mode. Country rows are tagged with their position.
 * Competition rows, and their two mark icons, are tagged with the CompetitionData itself. All of
 * them share the list adapter as their click listener, so it tells clicks apart by view and tag.
 */
package ui.competitions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.CountryData;

import app.listing.Adapter;
import app.listing.ContextAdapter;
import app.state.AppServices;

/**
 * Rows of the explorers' lists: a country that heads its group (the row carries its list
 * position), and a competition with its favourite mark, or in mode 2 (the favourites) its
 * notification mark, as team rows have them. Teams, section headers and layout rows are
 * CompetitionItemDelegate's. Clicks go to the list adapter.
 */
public class CompetitionAdapter implements Adapter {

    int mode;
    CompetitionItemDelegate rows;

    public CompetitionAdapter(int mode) {
        this.mode = mode;
        rows = new CompetitionItemDelegate(mode);
    }

    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item) {
        // The list adapter must also implement View.OnClickListener; otherwise this cast throws
        // ClassCastException.
        View.OnClickListener listener = (View.OnClickListener) adapter;

        if (item instanceof CountryData) {
            // convertView is not reused: every call inflates a new row, and the null parent means
            // no layout params come from the list.
            View row = inflater.inflate(R.layout.explore_country_row, null);
            ((TextView) row.findViewById(R.id.exploreCountryName)).setText(((CountryData) item).name);
            // The click handler reads the list position back from this tag.
            row.setTag(position);
            row.setOnClickListener(listener);
            return row;
        }

        if (item instanceof CompetitionData) {
            CompetitionData competition = (CompetitionData) item;
            View row = inflater.inflate(R.layout.comps_filter_row, null);
            ((TextView) row.findViewById(R.id.compsFilterCompName)).setText(competition.name);
            // A competition without a country keeps the layout's own country text.
            if (competition.country != null) {
                ((TextView) row.findViewById(R.id.compsFilterCountryName)).setText(competition.country.name);
            }

            View favorite = row.findViewById(R.id.compsFilterSelectionIcon);
            View notification = row.findViewById(R.id.compsFilterNotificationIcon);
            // The separate favourite icon is always hidden; the selection icon shows the favourite
            // state instead.
            row.findViewById(R.id.compsFilterFavoriteIcon).setVisibility(View.GONE);
            // Exactly one mark is visible. For example, mode 2 shows the notification icon and
            // hides the selection icon, and any other mode does the opposite.
            favorite.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
            notification.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
            // Both icons reflect the state at the moment the row is built. A later change shows
            // only once the row is built again.
            favorite.setBackgroundResource(competition.isFavorite() ? R.drawable.ico_row_fav_on_20 : R.drawable.ico_row_fav_off_20);
            notification.setBackgroundResource(AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(competition.id)
                    ? R.drawable.ico_row_notif_on_20 : R.drawable.ico_row_notif_off_20);

            // The row itself is competitionRow.
            for (View v : new View[]{row, favorite, notification}) {
                // All three views carry the same competition, so the shared listener gets the data
                // from any of them and uses the view itself to decide which action applies.
                v.setTag(competition);
                v.setOnClickListener(listener);
            }
            return row;
        }

        // Teams, headers and layout rows are built by the delegate, which receives the unchanged
        // arguments.
        return rows.createView(adapter, inflater, position, convertView, parent, item);
    }
}
