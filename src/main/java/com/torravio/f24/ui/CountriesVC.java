/*
 * Lists countries from the data manager's shared countries adapter below the ad banner. Tapping a
 * country pushes a new screen that shows that country's matches onto the navigation stack.
 */
package com.torravio.f24.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torravio.f24.R;
import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.CountriesAdapter;
import com.torravio.f24.data.adapters.MatchesOfCountryAdapter;

public class CountriesVC extends AdsListViewController implements AdapterView.OnItemClickListener {

	protected ListView listView;
	protected CountriesAdapter adapter;

	public CountriesVC() {
		setTitle(R.string.Section_AllGames);

		adapter = F24.dataManager.getCountriesAdapter();
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
		// Position 0 is the banner header, so list position n maps to adapter item n-1; for
		// example, tapping position 3 reads item 2. Ids starting with "@" open nothing.
		if (position < 1) {
			return;
		}
		String id = (String) adapter.getItem(position-1);
		if (!id.startsWith("@")) {
			MatchesOfCountryAdapter adapter = new MatchesOfCountryAdapter(F24.instance);
			adapter.setCountryId(id);

			MatchesOfCountryVC matchesOfCountryVC = new MatchesOfCountryVC(adapter);
			navigationController.pushViewController(matchesOfCountryVC);
		}
	}

	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
		listView.invalidate();
	}

}
