/*
 * List section that holds the match itself as an item under a "Description" placeholder. It is
 * drawn by MatchDetailsViewFactory and created with enabled set to false.
 */
package app.matchdetails;

import com.torravio.f24.data.model.MatchData;

import app.list.section.BaseSection;

class DescriptionSection extends BaseSection {

    public DescriptionSection(MatchData match) {
        super();
        setPlaceholder(-100, "Description", 0);
        MatchDetailsViewFactory factory = new MatchDetailsViewFactory();
        setAdapter(factory);
        enabled = false;
        insertItem(match);
    }
}
