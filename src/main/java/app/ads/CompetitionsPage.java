/*
 * Builds a list section with two tabs: a favorites tab of competitions at position 0 and a
 * competitions tab at position 1, each with its own CompetitionAdapter. It also manages an
 * optional "main" AdSlot placed ahead of them. Text search is pushed to both tabs, which are then
 * rebuilt.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.ListFilter;

import app.slots.AdSlot;
import ui.competitions.CompetitionAdapter;
import app.list.section.CompositeSection;
import app.list.section.Section;
import app.util.AppUtils;

public class CompetitionsPage extends CompositeSection
{
	public FavoriteItem favoritesTab;
	public CountryGroup competitionsTab;
	AdSlot mainPage = null;

	public CompetitionsPage() {

		favoritesTab = new FavoriteItem(CountryTypeList.TYPE_COMPETITION,
										AppUtils.getString(R.string.menu_favorites),
										new CompetitionAdapter(1));

		competitionsTab = new CountryGroup("Competitions", new CompetitionAdapter(1));

		competitionsTab.addFlags(256);
		competitionsTab.setEnabled(true);

		insertChild(0, favoritesTab);
		insertChild(1, competitionsTab);
	}

	public void showMainPage(){

		// The slot is created once and reused, so repeated calls put it at the top at most once.
		if (mainPage == null) {
			mainPage = new AdSlot("main");
		}

		if (getChildren().get(0) == mainPage){
			return;
		}

		insertChild(0, mainPage);
	}

	public void setMainPage(boolean on_off){
		// Appends a new slot at the end on each call, whatever on_off is. This slot is separate
		// from the one held in mainPage, so removeMainPage does not remove it.
		Section slot = new AdSlot("main");
		addChild(slot);
	}

	public void removeMainPage(){

		// Removes the slot only while it is the first child. If other children have been inserted
		// ahead of it, it stays.
		if (getChildren().get(0) == mainPage){
			removeChild(mainPage);
		}
	}

	public void filterByText(String text){

		favoritesTab.addFlagData(ListFilter.FILTER_SEARCH, text);
		competitionsTab.addFlagData(ListFilter.FILTER_SEARCH, text);

		favoritesTab.rebuild();
		competitionsTab.rebuild();
	}
}
