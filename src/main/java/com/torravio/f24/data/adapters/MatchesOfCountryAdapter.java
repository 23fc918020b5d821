/*
 * Shows the matches of a single country, chosen through setCountryId, which rebuilds the grouped
 * list at once.
 */
package com.torravio.f24.data.adapters;

import android.content.Context;

import com.torravio.f24.app.F24;
import com.torravio.f24.data.IdArrayList;
import com.torravio.f24.data.objects.DataCountry;

import java.util.ArrayList;

public class MatchesOfCountryAdapter extends FilteredMatchesAdapter {
	private String countryId;

	public MatchesOfCountryAdapter(Context c) {
		super(c);

		// Both filters are forced on after the parent has loaded the saved values, so this list
		// starts out showing every match of the country.
		showFinished = true;
		showScheduled = true;
	}

	public void setCountryId(String id) {
		countryId = id;
		updateList();
	}
	public String getCountryId() {
		return countryId;
	}
	
	@Override
	protected ArrayList<String> getMatchList() {
		ArrayList<String> matches = new IdArrayList();

		// Any exception, such as a null country result, is swallowed and an empty list is
		// returned.
		try {
			DataCountry c = F24.dataManager.getCountry(countryId);
			matches.addAll(c.getMatches());
		}
		catch(Exception e) { }

		return matches;
	}
}
