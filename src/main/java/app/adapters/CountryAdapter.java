/*
 * Builds the rows of a list that groups competitions under their countries and picks the layout by
 * the item's class. Every clickable view gets the list adapter itself as its click listener. The
 * adapter handed in must therefore implement View.OnClickListener, and for country rows it must
 * also be a ListDataAdapter, or the casts fail. The drawn state is read from shared services when
 * each row is bound: the competition filter for selection, the notifications manager for the bell,
 * and the current CompositeSection for expansion.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.CountryData;

import app.list.section.BaseSection;
import app.list.section.Competition;
import app.list.section.CompositeSection;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import app.listing.ListDataAdapter;
import app.state.AppServices;

/**
 * Rows of the competitions filter's country list (CountryList): a CountryData header with the
 * expand area and the country's select-all control, and one row per CompetitionData with its
 * select, favourite and notification controls. Any other item is a static row whose id is its
 * layout. Clicks go to the list adapter; the country header area carries its list position, the
 * other controls carry their item.
 */
public class CountryAdapter implements Adapter {

    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object object) {
        // A ClassCastException here means the list adapter does not listen for clicks.
        View.OnClickListener listener = (View.OnClickListener) adapter;

        if (object instanceof CountryData) {
            CountryData country = (CountryData) object;
            // Inflated with no parent, so the layout params on the XML root are not applied.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.comps_filter_country_row, null);

            ((TextView) view.findViewById(R.id.countryFilterName)).setText(country.name);

            View header = view.findViewById(R.id.countryHeaderArea);
            // Only the header area carries the list position; the selection area and icon below
            // carry the CountryData.
            header.setTag(position);
            header.setOnClickListener(listener);

            // The minus icon shows while the country's group is expanded (no limit).
            boolean expanded = false;
            Object source = ((ListDataAdapter) adapter).getCurrentSource();
            if (source instanceof CompositeSection) {
                // The group is found by the country id. Only a limit of -1 counts as expanded, so
                // a missing group or any other limit shows the plus icon.
                BaseSection group = (BaseSection) ((CompositeSection) source).findChildById(country.id);
                expanded = group != null && group.limit == -1;
            }
            view.findViewById(R.id.matchesListCompetitionClose).setVisibility(expanded ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.matchesListCompetitionOpen).setVisibility(expanded ? View.GONE : View.VISIBLE);

            View area = view.findViewById(R.id.countryFilterSelectionArea);
            View icon = view.findViewById(R.id.countryFilterSelectionIcon);
            area.setTag(country);
            icon.setTag(country);
            area.setOnClickListener(listener);
            icon.setOnClickListener(listener);
            // The selected icon shows only when the country has no removed competition. A count of
            // 1 already shows it unselected.
            icon.setBackgroundResource(country.getRemovedCompetitionsCount() == 0
                    ? R.drawable.ico_filter_selected_20 : R.drawable.ico_filter_unselected_20);
            return view;
        }

        if (object instanceof CompetitionData) {
            CompetitionData competition = (CompetitionData) object;
            View view = convertView != null ? convertView : inflater.inflate(R.layout.comps_filter_row, null);

            ((TextView) view.findViewById(R.id.compsFilterCompName)).setText(competition.name);

            View area = view.findViewById(R.id.compsFilterSelectionArea);
            View selection = view.findViewById(R.id.compsFilterSelectionIcon);
            View favorite = view.findViewById(R.id.compsFilterFavoriteIcon);
            View notification = view.findViewById(R.id.compsFilterNotificationIcon);
            // All four controls carry the same competition, so the click handler has to tell them
            // apart by view id.
            for (View v : new View[]{area, selection, favorite, notification}) {
                v.setTag(competition);
                v.setOnClickListener(listener);
            }

            // The icon mapping is inverted: a competition that the filter removes shows the
            // unselected icon.
            selection.setBackgroundResource(AppServices.getInstance().getCompetitionFilter().isCompetitionFiltered(competition)
                    ? R.drawable.ico_filter_unselected_20 : R.drawable.ico_filter_selected_20);
            favorite.setBackgroundResource(competition.isFavorite() ? R.drawable.ico_fav_on_10 : R.drawable.ico_fav_off_10);
            notification.setBackgroundResource(AppServices.getInstance().getNotificationsManager().isCompetitionEnabled(competition.id)
                    ? R.drawable.ico_row_notif_on_20 : R.drawable.ico_row_notif_off_20);
            return view;
        }

        // Any other item must be a Competition whose id is a layout resource. A recycled view is
        // returned as it is, and its layout is not checked.
        return convertView != null ? convertView : inflater.inflate(((Competition) object).id, null);
    }
}
