/*
 * List section titled with the localized events header string. Its rows are drawn by
 * MatchActionRowFactory and filled by MatchDetailsSet.refreshActions.
 */
package app.matchdetails;

import com.torravio.f24.R;

import app.core.AppHolder;
import app.list.section.BaseSection;

class EventsHeaderItem extends BaseSection {

    public EventsHeaderItem() {
        super();
        setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_events), 0);
        MatchActionRowFactory factory = new MatchActionRowFactory();
        setAdapter(factory);
    }

}
