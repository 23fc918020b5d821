/*
 * Builds list rows by choosing one of three row holders from the adapter's view type: 2 for team
 * rows shown in the mode given to the constructor, 3 for rows whose layout is the item's id, and 0
 * for headers. createView reuses a recycled view when its tag holds a holder of the right class
 * and setup. Otherwise it inflates a new view, wires it up and stores the holder as its tag, and
 * then it binds the item. Row buttons and the row itself send clicks to the adapter, with the
 * bound item stored as the tag of each clickable view.
 */
package ui.competitions;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.TeamData;

import app.state.AppServices;

import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;

import app.list.section.Competition;
import app.list.section.PlaceholderItem;

public class CompetitionItemDelegate implements Adapter {

    /**
     * Mode handed to every new type 2 holder. Mode 2 shows the notification layout, and any other
     * value shows the favourite layout.
     */
    int viewType;

    public CompetitionItemDelegate(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public View createView(ContextAdapter list, LayoutInflater inflater,
                        final int position, View convertView, ViewGroup parent, Object item) {

        // The type comes from the adapter, so the item passed in must match it: a TeamData for 2,
        // a Competition for 3 and a PlaceholderItem for 0.
        int type = list.getItemViewType(position);

        RowHolder holder = null;

        if (convertView != null) {

            // A recycled view whose tag holds another holder class is dropped, because the failed
            // cast is caught below and convertView is cleared.
            try {
                switch (type) {
                case 2: {
                    holder = (CompetitionRowHolder) convertView.getTag();
                    // A type 2 holder keeps the mode it was created with, so a view bound in
                    // another mode is rebuilt.
                    if(this.viewType != ((CompetitionRowHolder) holder).mode){
                        convertView = null;
                    }
                }
                    break;
                // A recycled type 3 view is discarded when the new item names a different layout
                // id, because the holder keeps the id it was created with.
                case 3: {
                    holder = (LayoutIdHolder) convertView.getTag();
                    if(((LayoutIdHolder) holder).layoutId != ((Competition) item).id){
                        convertView = null;
                    }
                }
                    break;
                case 0: {
                    holder = (MatchesHeaderHolder) convertView.getTag();
                }
                    break;
                }
            } catch (Exception ex) {
                convertView = null;
            }

        } else {
            holder = null;
        }

        // A new view is inflated by its holder, wired to the adapter in initViews, and tagged with
        // the holder so that the next recycle can find it.
        if (convertView == null) {
            switch (type) {
            case 2: {
                    holder = new CompetitionRowHolder(this.viewType);
            }
                break;
            case 3: {
                holder = new LayoutIdHolder(item);
            }
                break;
            case 0: {
                holder = new MatchesHeaderHolder();
            }
                break;
            }

            convertView = holder.createView(inflater);

            holder.initViews(convertView, list);

            convertView.setTag(holder);
        }

        // Binding runs for reused and new views alike, so bind must reset anything a previous item
        // may have changed.
        if (holder != null) {
            holder.bind(list, item, position);
        }
        return convertView;
    }

    private static class CompetitionRowHolder implements RowHolder {

        int mode;

        public CompetitionRowHolder(int mode){
            this.mode = mode;
        }
        RelativeLayout rowLayout;
        Button selectionIcon;
        Button notificationIcon;
        Button favoriteIcon;
        TextView competitionName;
        TextView countryName;

        SimpleDraweeView countryFlagApp;
        SimpleDraweeView countryFlag;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            // A null item leaves the row showing whatever it was last bound to.
            TeamData tData = (TeamData) item;
            if (tData != null) {
                String compName = tData.fitName;
                competitionName.setText(compName);
                // The flags are cleared when no URL is present, so a recycled row without a flag
                // does not keep showing the previous row's image.
                if(tData.country != null && tData.country.getFlag() != null){
                    countryFlagApp.setImageURI(Uri.parse(tData.country.getFlag()));
                    countryFlag.setImageURI(Uri.parse(tData.country.getFlag()));
                } else {
                    countryFlagApp.setImageURI((Uri) null);
                    countryFlag.setImageURI((Uri) null);
                }

                CountryData country = tData.country;
                if (country != null) {
                    countryName.setText(country.name);
                } else {
                    countryName.setText("");
                }

                selectionIcon.setTag(item);
                // Mode 2 shows the country flag and a notification button whose icon reflects
                // whether notifications are enabled for the team id. It hides the selection and
                // favourite buttons and the app flag.
                if(this.mode == 2){
                    rowLayout.setTag(item);
                    selectionIcon.setVisibility(View.GONE);
                    countryFlag.setVisibility(View.VISIBLE);
                    countryFlagApp.setVisibility(View.GONE);

                    //here we need to setAlpha for Colors and also pass the color alpha
                    competitionName.setTextColor(competitionName.getTextColors().withAlpha(255));
                    // withAlpha(255) makes the text fully opaque; the country name colour is reset
                    // only when a country is present.
                    if (tData.country != null) {
                        countryName.setTextColor(countryName.getTextColors().withAlpha(255));

                    }

                    notificationIcon.setVisibility(View.VISIBLE);
                    boolean hasNotifs = AppServices.getInstance().getNotificationsManager()
                            .isTeamEnabled(tData.id);
                    if (hasNotifs) {
                        notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_on_20);
                    } else {
                        notificationIcon.setBackgroundResource(R.drawable.ico_row_notif_off_20);
                    }
                    notificationIcon.setTag(item);

                    favoriteIcon.setVisibility(View.GONE);
                }else {
                    rowLayout.setTag(item);
                    selectionIcon.setVisibility(View.VISIBLE);
                    countryFlag.setVisibility(View.GONE);
                    countryFlagApp.setVisibility(View.VISIBLE);

                    boolean isFav = tData.isFavorite();
                    if (isFav) {
                        selectionIcon.setBackgroundResource(R.drawable.ico_row_fav_on_20);
                    } else {
                        selectionIcon.setBackgroundResource(R.drawable.ico_row_fav_off_20);
                    }

                    competitionName.setTextColor(competitionName.getTextColors().withAlpha(255));
                    if (tData.country != null) {
                        countryName.setTextColor(countryName.getTextColors().withAlpha(255));
                    }
                    notificationIcon.setVisibility(View.GONE);
                    favoriteIcon.setVisibility(View.GONE);
                }


            }
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {

            rowLayout = (RelativeLayout) view.findViewById(R.id.competitionRow);
            selectionIcon = (Button) view.findViewById(R.id.compsFilterSelectionIcon);
            notificationIcon = (Button) view.findViewById(R.id.compsFilterNotificationIcon);
            favoriteIcon = (Button) view.findViewById(R.id.compsFilterFavoriteIcon);
            competitionName = (TextView) view.findViewById(R.id.compsFilterCompName);
            countryName = (TextView) view.findViewById(R.id.compsFilterCountryName);

            countryFlagApp = (SimpleDraweeView) view.findViewById(R.id.countryFlagApp);
            countryFlag = (SimpleDraweeView) view.findViewById(R.id.countryFlag);

            // The adapter is cast to View.OnClickListener, so it must implement that interface;
            // the favourite button gets no listener here.
            selectionIcon.setOnClickListener((View.OnClickListener) adapter);
            notificationIcon.setOnClickListener((View.OnClickListener) adapter);
            rowLayout.setOnClickListener((View.OnClickListener) adapter);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.comps_filter_row, null);
        }
    }

    private static class MatchesHeaderHolder implements RowHolder {

        TextView headerText;
        ImageView flagIcon;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            PlaceholderItem ph = (PlaceholderItem) item;
            if (ph.text != null) {
                headerText.setText(ph.text);
            }
            // A positive count is used as a drawable resource id for the flag, and zero hides the
            // flag. A negative value leaves the flag as it was, and nothing here makes the flag
            // visible again.
            if(ph.count > 0) {
                flagIcon.setBackgroundResource(ph.count);
            }else if(ph.count == 0) {
                flagIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {
            headerText = (TextView) view.findViewById(R.id.matchesListHeaderText);
            flagIcon = (ImageView) view.findViewById(R.id.countryFlag);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.matches_list_header_competitions, null);
        }
    }

    private static class LayoutIdHolder implements RowHolder {
        int layoutId;

        public LayoutIdHolder(Object item) {
            // The Competition id is taken as a layout resource id that createView inflates, so it
            // must name a layout.
            layoutId = ((Competition) item).id;
        }

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            //no data binding....just hold the layout id
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {
        }

        @Override
        public View createView(LayoutInflater inflater) {
            //the item's id is used as the layout resource id
            return inflater.inflate(layoutId, null);
        }
    }
}
