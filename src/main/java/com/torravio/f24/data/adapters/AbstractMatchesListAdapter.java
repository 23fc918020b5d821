/*
 * Turns a list of string keys into list rows: keys starting with "@" become header rows, and every
 * other key is looked up as a match and drawn as a match row. The data and favorites managers both
 * post to one handler that feeds onMessage, where code 2000 redraws the list; subclasses fill
 * idList and may extend onMessage. When favorites selection is on, checkboxes on match and
 * league-header rows write straight into the favorites manager. release must be called once the
 * list is no longer shown, so that both managers drop the handler.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.C;
import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.IdArrayList;
import com.torravio.f24.data.ads.AdsResource;
import com.torravio.f24.data.objects.DataCountry;
import com.torravio.f24.data.objects.DataLeague;
import com.torravio.f24.data.objects.DataMatch;
import com.torravio.f24.data.objects.DataTeam;
import com.torravio.f24.net.NetworkManager;
import com.torravio.f24.ui.view.MatchSmallIcons;
import com.torravio.f24.ui.view.TeamEventIcons;

public abstract class AbstractMatchesListAdapter extends BaseAdapter {
    /**
     * When true, rows show their favorite checkboxes and every row reports itself disabled;
     * setFavoritesSelectionEnabled also redraws.
     */
    protected boolean favoritesSelectionEnabled;
    protected IdArrayList idList; // Puede contener ID de partidos y texto para separador (precedido con @)

    protected LayoutInflater inflater;
    /**
     * One handler is registered with both managers and kept in this field so that release can
     * unregister the same instance.
     */
    private Handler handler;

    /**
     * Reads the league id that getView stored in the checkbox tag, then adds that league to
     * favorites or removes it. getView detaches this listener before calling setChecked, so
     * rebinding a recycled row does not trigger it.
     */
    private CompoundButton.OnCheckedChangeListener favoriteLeagueCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String leagueId = (String) buttonView.getTag();
            if (isChecked) {
                F24.favoritesManager.addLeague(leagueId);
            } else {
                F24.favoritesManager.removeLeague(leagueId);

            }
        }
    };
    /**
     * Works like the league listener, but reads the match id tag of a match row.
     */
    private CompoundButton.OnCheckedChangeListener favoriteCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String matchId = (String) buttonView.getTag();
            if (isChecked) {
                F24.favoritesManager.addMatch(matchId);
            } else {
                F24.favoritesManager.removeMatch(matchId);

            }
        }
    };

    public AbstractMatchesListAdapter(Context c) {
        AbstractMatchesListAdapter adapter = this;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        idList = new IdArrayList();

        // Any Throwable thrown by onMessage, including a subclass override, is caught and dropped,
        // so it never escapes handleMessage.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				try {
	                adapter.onMessage(msg);
				} catch (Throwable t) {
				}
            }
        };

        // Registered with both managers so their updates arrive through onMessage; release
        // unregisters it.
        F24.dataManager.addMessageHandler(handler);
        F24.favoritesManager.addMessageHandler(handler);
    }

    /** Called when the screen showing this list is gone: the managers let go of its handler. */
    public void release() {
        F24.dataManager.removeMessageHandler(handler);
        F24.favoritesManager.removeMessageHandler(handler);
    }

    /**
     * The base handling only redraws on code 2000; it ignores other codes and leaves them to
     * subclass overrides.
     */
    protected void onMessage(Message msg) {
        if (msg.what == 2000) {
            notifyDataSetChanged();
        }
    }

    public void setFavoritesSelectionEnabled(boolean value) {
        favoritesSelectionEnabled = value;
        notifyDataSetChanged();
    }

    public boolean isFavoriteSelectionEnabled() {
        return favoritesSelectionEnabled;
    }

    /**
     * The null guard returns false when a subclass has set idList to null.
     */
    public boolean containsId(String id) {
        if (idList != null) {
            return idList.contains(id);
        }

        return false;
    }

    @Override
    public int getCount() {
        return idList.size();
    }

    @Override
    public String getItem(int pos) {
        return idList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position doubles as the id, so an id does not follow its item when idList changes.
        return pos;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isFavoriteSelectionEnabled();
    }
    
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Keys starting with "@" are headers (type 1) and every other key is a match (type 0).
        // With getViewTypeCount returning 2, a recycled view always arrives with the layout it was
        // inflated for.
        return getItem(position).startsWith("@") ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // The view holder is stored in the row's tag. Only the fields for the row's own type are
        // filled; the others stay null.
        class MyTag {
            TextView time, teamH, teamG, score, allScores, status, countryH, countryG;
            TeamEventIcons eventsH, eventsG;
            RelativeLayout scoresBox, scoresBoxNotStarted;
            TextView headerText;
            ImageView headerImage;
            MatchSmallIcons smallIcons;
            CheckBox favoriteCheck;
        }
        MyTag holder;
        // A view is inflated only when none is recycled. Because recycling follows the view type,
        // a recycled view already has the matching holder.
        if (convertView == null) {
            holder = new MyTag();

            if (type == 0) {
                convertView = inflater.inflate(R.layout.list_item_match, null);
                holder.teamH = (TextView) convertView.findViewById(R.id.teamH);
                holder.countryH = (TextView) convertView.findViewById(R.id.countryH);
                holder.teamG = (TextView) convertView.findViewById(R.id.teamG);
                holder.countryG = (TextView) convertView.findViewById(R.id.countryG);
                holder.status = (TextView) convertView.findViewById(R.id.status);
                holder.score = (TextView) convertView.findViewById(R.id.score);
                holder.allScores = (TextView) convertView.findViewById(R.id.allScores);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.scoresBox = (RelativeLayout) convertView.findViewById(R.id.scoresBox);
                holder.scoresBoxNotStarted = (RelativeLayout) convertView.findViewById(R.id.scoresBoxNotStarted);
                holder.eventsH = (TeamEventIcons) convertView.findViewById(R.id.eventsH);
                holder.eventsG = (TeamEventIcons) convertView.findViewById(R.id.eventsG);
                holder.favoriteCheck = (CheckBox) convertView.findViewById(R.id.check_favorite);
                holder.smallIcons = (MatchSmallIcons) convertView.findViewById(R.id.smallIcons);
            } else {
                convertView = inflater.inflate(R.layout.list_item_header, null);
                holder.headerText = (TextView) convertView.findViewById(R.id.text);
                holder.headerImage = (ImageView) convertView.findViewById(R.id.image);
                holder.favoriteCheck = (CheckBox) convertView.findViewById(R.id.check_favorite);
            }
            convertView.setTag(holder);
        } else {
            holder = (MyTag) convertView.getTag();
        }

        if (type == 0) {
            // The key is looked up as a match, and the match's own country decides whether the
            // teams' countries are shown.
            DataMatch m = F24.dataManager.getMatch(getItem(position));
            DataCountry c = F24.dataManager.getCountry(m.countryId);
            DataTeam tH = m.getTeamH();
            DataTeam tG = m.getTeamG();

            holder.teamH.setText(tH.name);
            holder.teamG.setText(tG.name);
            holder.allScores.setTextColor(m.colorStage());
            // For a national country both team country labels are hidden. Otherwise each team's
            // country name is shown, or an empty label when that name is null.
            if (c.isNational()) {
                holder.countryH.setVisibility(View.GONE);
                holder.countryG.setVisibility(View.GONE);
            } else {
                holder.countryH.setVisibility(View.VISIBLE);
                holder.countryG.setVisibility(View.VISIBLE);

                DataCountry cH = F24.dataManager.getCountry(tH.countryId);
                DataCountry cG = F24.dataManager.getCountry(tG.countryId);

                holder.countryH.setText(cH.name != null ? cH.name : "");
                holder.countryG.setText(cG.name != null ? cG.name : "");
            }

            // A started match shows the score box with status, score and past scores. Any other
            // match shows only the not-started box, with scoresText in the time field.
            if (m.isStarted()) {
                holder.scoresBox.setVisibility(View.VISIBLE);
                holder.scoresBoxNotStarted.setVisibility(View.GONE);

                holder.scoresBox.setBackgroundColor(m.colorBox());
                holder.allScores.setText(m.pastScoresText());

                holder.status.setText(m.statusText());
                holder.status.setTextColor(m.colorStage());

                holder.score.setText(m.scoresText());
                holder.score.setTextColor(m.colorScores());
            } else {
                holder.scoresBoxNotStarted.setVisibility(View.VISIBLE);
                holder.scoresBox.setVisibility(View.GONE);

                holder.scoresBoxNotStarted.setBackgroundColor(m.colorBox());
                holder.time.setText(m.scoresText());
            }

            // The background is set in both branches because the view may be recycled from a row
            // in the other state.
            if (m.isEnded()) {
                convertView.setBackgroundResource(R.color.dark_white);
            } else {
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }

            holder.teamH.setTextColor(tH.colorTeamName());
            holder.teamG.setTextColor(tG.colorTeamName());

            holder.eventsG.setTeamId(m.teamGId, true);
            holder.eventsH.setTeamId(m.teamHId, false);

            // The bet image is looked up on every bind instead of being kept in the holder. It is
            // shown only when the ads manager returns a list resource for the match's providers
            // id.
            ImageView betImage = (ImageView) convertView.findViewById(R.id.match_bet_image);
            AdsResource listResource = F24.adsManager.getListResource(m.advProvidersId);
            if (listResource != null) {
                listResource.registerImageView(betImage);
                listResource.requestImageForView(betImage);
            }
            betImage.setVisibility(listResource != null ? View.VISIBLE : View.GONE);

            holder.smallIcons.setMatchId(m.id);

            // The listener is removed before setChecked, so loading the stored favorite state does
            // not write back an add or remove. The tag is set before the listener is reattached,
            // so it carries this row's match id.
            holder.favoriteCheck.setOnCheckedChangeListener(null);
            holder.favoriteCheck.setVisibility(favoritesSelectionEnabled ? View.VISIBLE : View.GONE);
            holder.favoriteCheck.setChecked(F24.favoritesManager.isMatchFavorite(m.id));
            holder.favoriteCheck.setTag(m.id);
            holder.favoriteCheck.setOnCheckedChangeListener(favoriteCheckListener);
        } else {
            String item = getItem(position);
            // Header keys resolve to a String, a DataCountry or a DataLeague; any other result
            // leaves the recycled view's text and image as they were.
            Object obj = F24.dataManager.getDataObject(item);

            // The checkbox is hidden and detached for every header first; only league headers turn
            // it back on.
            holder.favoriteCheck.setOnCheckedChangeListener(null);
            holder.favoriteCheck.setVisibility(View.GONE);

            if (obj instanceof String) {
                holder.headerText.setText((String) obj);
                holder.headerImage.setImageBitmap(null);
                holder.headerImage.setVisibility(View.GONE);
            } else if (obj instanceof DataCountry) {
                holder.headerText.setText("??????");
                holder.headerImage.setImageBitmap(null);
                holder.headerImage.setVisibility(View.GONE);
            } else if (obj instanceof DataLeague) {
                DataLeague l = (DataLeague) obj;
                DataCountry c = F24.dataManager.getCountry(l.countryId);

                // League header text is the league country's sname, a colon and a space, then the
                // league name. The image is cleared before the flag request so that a recycled row
                // does not keep the previous flag.
                holder.headerText.setText(c.sname + ": " + l.name);
                holder.headerImage.setImageBitmap(null);
                holder.headerImage.setVisibility(View.VISIBLE);

                holder.favoriteCheck.setOnCheckedChangeListener(null);
                holder.favoriteCheck.setVisibility(favoritesSelectionEnabled ? View.VISIBLE : View.GONE);
                holder.favoriteCheck.setChecked(isFavoriteEnabledForLeagueId(l.id));
                holder.favoriteCheck.setTag(l.id);
                holder.favoriteCheck.setOnCheckedChangeListener(favoriteLeagueCheckListener);

                // The flag size is chosen from the view's current width and height against
                // C.ui.country_flag_sizes; a view that has not been laid out yet reports 0 for
                // both.
                int imageSize = F24.getServerImageSize(holder.headerImage.getWidth(), holder.headerImage.getHeight(), C.ui.country_flag_sizes);

                NetworkManager.doGetCountryFlag(l.countryId, imageSize, holder.headerImage);
            }
        }

        return convertView;
    }

    /**
     * Hook that decides whether a league header's checkbox shows as checked. Here it asks whether
     * the league itself is a favorite; subclasses can substitute another test.
     */
    protected boolean isFavoriteEnabledForLeagueId(String leagueId) {
        return F24.favoritesManager.isLeagueFavorite(leagueId);
    }
}
