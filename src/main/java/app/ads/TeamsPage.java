/*
 * Builds a list section with two tabs, like the competitions page but for teams: a favorites tab
 * of team type at position 0, and a teams tab at position 1 that also gets a progress-bar trailer
 * layout and the team type. A "main" AdSlot can be shown above them, and text search is applied to
 * both tabs before they are rebuilt.
 */
package app.ads;

import com.torravio.f24.R;
import com.torravio.f24.data.model.ListFilter;

import app.slots.AdSlot;
import app.list.section.CompositeSection;
import app.list.section.Section;
import ui.competitions.CompetitionItemDelegate;
import app.util.AppUtils;

public class TeamsPage extends CompositeSection
{
	public FavoriteItem favoritesTab;
	public CountryGroup teamsTab;
	AdSlot mainPage = null;

	public TeamsPage() {

		favoritesTab = new FavoriteItem(CountryTypeList.TYPE_TEAM,
										AppUtils.getString(R.string.menu_favorites),
										new CompetitionItemDelegate(1));

		teamsTab = new CountryGroup("Teams", new CompetitionItemDelegate(1));

		teamsTab.setTrailer(R.layout.gprogress_bar);
		teamsTab.setType(CountryTypeList.TYPE_TEAM);
		teamsTab.addFlags(256);
		teamsTab.setEnabled(true);

		insertChild(0, favoritesTab);
		insertChild(1, teamsTab);
	}

	public void showMainPage(){

		if (mainPage == null) {
			mainPage = new AdSlot("main");
		}

		if (getChildren().get(0) == mainPage){
			return;
		}

		insertChild(0, mainPage);
	}

	public void setMainPage(boolean on_off){
		// Appends a new slot at the end on each call, whatever on_off is. removeMainPage only
		// removes the slot held in mainPage, so it does not remove this one.
		Section slot = new AdSlot("main");
		addChild(slot);
	}

	public void removeMainPage(){

		if (getChildren().get(0) == mainPage){
			removeChild(mainPage);
		}
	}

	public void filterByText(String text){

		favoritesTab.addFlagData(ListFilter.FILTER_SEARCH, text);
		teamsTab.addFlagData(ListFilter.FILTER_SEARCH, text);

		favoritesTab.rebuild();
		teamsTab.rebuild();
	}
}
