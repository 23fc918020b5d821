/*
 * Lists a country's matches by reusing LiveMatchesVC with a country-specific adapter. The title
 * always shows the name of the adapter's country.
 */
package com.torravio.f24.ui;

import com.torravio.f24.app.F24;
import com.torravio.f24.data.adapters.MatchesOfCountryAdapter;
import com.torravio.f24.data.objects.DataCountry;

public class MatchesOfCountryVC extends LiveMatchesVC
{
    public MatchesOfCountryVC(MatchesOfCountryAdapter adapter)
    {
        super(adapter);
        String countryId = adapter.getCountryId();
        DataCountry country = F24.dataManager.getCountry(countryId);
        // The setTitle override below looks the name up again.
        setTitle(country.name);
    }

    @Override
    public void setTitle(String title)
    {
        // Ignores the given title. With no adapter or no country id it sets no title; otherwise it
        // shows the country's name.
        MatchesOfCountryAdapter countryAdapter = (MatchesOfCountryAdapter)adapter;

        if (countryAdapter == null || countryAdapter.getCountryId() == null)
            return;

        String countryId = countryAdapter.getCountryId();
        DataCountry country = F24.dataManager.getCountry(countryId);
        super.setTitle(country.name);
    }
}
