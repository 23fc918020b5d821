/*
 * Builds the home list from a favourites section and a country list of the given type, placed at
 * indices 0 and 1. addCountry and setPlayingOnly are passed on to those sections, and
 * setFavoritesOnly disables the country list. showFavoritesSection and hideFavorites add or remove
 * one shared AdSlot at the top.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.CountryData;

import app.core.AppHolder;
import app.list.section.CompositeSection;
import app.list.section.Section;
import app.slots.AdSlot;
import app.util.AppUtils;
import ui.competitions.CompetitionAdapter;
import ui.competitions.CompetitionItemDelegate;
import ui.competitions.ExploreHeaderAdapter;

public class HomeList extends CompositeSection {

    public volatile CountryTypeList countryList;
    public volatile FavoriteItem favoritesList;
    /**
     * Created on first use by showFavoritesSection and then reused, so hideFavorites can recognise
     * the same object at index 0.
     */
    AdSlot favoritesSection = null;

    public HomeList(int type) {

        countryList = new CountryTypeList(type);
        // Competition lists use CompetitionAdapter. Any other type uses CompetitionItemDelegate.
        favoritesList = new FavoriteItem(type, AppUtils.getString(R.string.menu_favorites), type == CountryTypeList.TYPE_COMPETITION ? new CompetitionAdapter(2) : new CompetitionItemDelegate(2));

        // The country list gets a header placeholder with the explore-by-country text, which
        // ExploreHeaderAdapter draws.
        countryList.setPlaceholder(
                -100,
                AppHolder.resources.getString(R.string.explore_by_country), 0);
        countryList.setAdapter(new ExploreHeaderAdapter());

        insertChild(0, favoritesList);
        insertChild(1, countryList);
    }

    public void showFavoritesSection() {
        if (favoritesSection == null) {
            favoritesSection = new AdSlot("main");
        }
        // Only index 0 is checked: the slot is inserted unless it is already the first child.
        Section section = (Section) this.getChildren().get(0);
        //already at the top
        if (section == favoritesSection)
            return;

        insertChild(0, favoritesSection);
    }

    public void resetSections(boolean favoritesOnly) {
        addChild(new AdSlot("main"));
    }

    /**
     * With favoritesOnly the country list is left out and only the favourites show.
     */
    public void setFavoritesOnly(boolean favoritesOnly) {
        countryList.setEnabled(!favoritesOnly);
    }

    /**
     * The country group that shows the row at this list position (a country row carries its
     * position as its tag).
     */
    public Section getGroup(int position) {
        return findSectionAt(position);
    }

    public void addCountry(CountryData pCountry) {
        countryList.addCountry(pCountry);
    }

    public void hideFavorites() {
        // Removes the slot only when it is the first child. Otherwise, including when
        // favoritesSection is null, the children stay unchanged.
        Section section = (Section) this.getChildren().get(0);
        if (section == favoritesSection) {
            removeChild(favoritesSection);
        }
    }

    public void setPlayingOnly(boolean playingOnly) {
        // Both sections get the same setting, so favourites and countries filter together.
        if (playingOnly == true) {
            favoritesList.setPlayingOnly(true);
            countryList.setPlayingOnly(true);
        } else {
            favoritesList.setPlayingOnly(false);
            countryList.setPlayingOnly(false);
        }
    }
}
