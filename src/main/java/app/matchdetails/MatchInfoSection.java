/*
 * Builds the match-info section: a header with the info title, rendered by MatchInfoRowFactory,
 * whose single item is the match.
 */
package app.matchdetails;

import app.core.AppHolder;
import app.list.section.BaseSection;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

class MatchInfoSection extends BaseSection {

    public MatchInfoSection(MatchData data) {
        setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_info), 0);

        setAdapter(new MatchInfoRowFactory());

        insertItem(data);
    }
}
