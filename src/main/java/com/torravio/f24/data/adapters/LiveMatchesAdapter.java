/*
 * Feeds the parent's filtering and grouping with the data manager's live match ids; the user's
 * saved filters and grouping still apply.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;

import com.torravio.f24.app.F24;

import java.util.ArrayList;

public class LiveMatchesAdapter extends FilteredMatchesAdapter {

	public LiveMatchesAdapter(Context c) {
		super(c);
	}

	@Override
	protected ArrayList<String> getMatchList() {
		return F24.dataManager.getLiveMatchesIdListCopy();
	}

}
