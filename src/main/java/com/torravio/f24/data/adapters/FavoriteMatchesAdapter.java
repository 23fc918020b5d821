/*
 * Reuses the filtered match list for favorites. Its match ids come from the favorites manager, it
 * sets showFinished and showScheduled to true, and league header checkboxes show as checked when
 * favoritesManager.leageHasALeastOneFavorite reports true for that league.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torravio.f24.app.F24;

import java.util.ArrayList;

public class FavoriteMatchesAdapter extends FilteredMatchesAdapter {

    public FavoriteMatchesAdapter(Context c) {
        super(c);
        
        this.showFinished = true;
        this.showScheduled = true;

        final AbstractMatchesListAdapter adapter = this;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				try {
	                adapter.onMessage(msg);
				} catch (Throwable t) {
				}
            }
        };
    }

    @Override
    protected void onMessage(Message msg) {
        // Codes 2001 and 2002 rebuild the list through updateList and then redraw; every other
        // code goes to the superclass handling.
        if (msg.what == 2001 || msg.what == 2002) {
            updateList();
            notifyDataSetChanged();
        } else {
            super.onMessage(msg);
        }
    }

    @Override
    protected boolean isFavoriteEnabledForLeagueId(String leagueId) {
        return F24.favoritesManager.leageHasALeastOneFavorite(leagueId);
    }

	@Override
	protected ArrayList<String> getMatchList() {
        return F24.favoritesManager.getMatchesListCopy();
    }
}
