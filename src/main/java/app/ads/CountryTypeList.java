/*
 * Keeps one group per country for either competitions or teams, chosen by the constructor's type.
 * It uses CountryGroup for TYPE_COMPETITION and TeamListGroup for TYPE_TEAM, each with a
 * CompetitionAdapter of that type. addCountry finds the sorted position by reading each group's
 * first item as its country, and insertCountry records the group in itemsById. playingOnly is
 * stored for groups created later, and setPlayingOnly also pushes it to existing groups by
 * toggling the today flag, setting the enabled state and rebuilding each group.
 */
package app.ads;

import com.torravio.f24.data.model.CountryData;
import com.torravio.f24.data.model.ListFilter;

import app.list.section.BaseSection;
import app.list.section.Competition;
import app.list.section.CompositeSection;
import ui.competitions.CompetitionAdapter;

import java.util.HashMap;
import java.util.Iterator;

public class CountryTypeList extends CompositeSection {

    /**
     * CountryGroup and HomeList compare against these type codes too. A type that matches neither
     * makes insertCountry and setPlayingOnly do nothing.
     */
    public static int TYPE_COMPETITION = 0;
    public static int TYPE_TEAM = 1;

    HashMap itemsById;
    int type;
    boolean playingOnly;

    public CountryTypeList(int type) {
        super();
        this.type = type;
        playingOnly = false;
        itemsById = new HashMap();
    }

    @Override
    public int compareItems(Competition item1, Competition item2) {
        return ((CountryData) item1).compareTo((CountryData) item2);
    }

    void insertCountry(int pos, CountryData data) {
        if (type == TYPE_COMPETITION) {
            BaseSection group = new CountryGroup(data, new CompetitionAdapter(type));
            // In playing-only mode a new competition group starts disabled with the today flag
            // set. CountryGroup.matchesFlags and insertItem enable it again once items arrive.
            if (playingOnly == true) {
                group.setEnabled(false);
                group.addFlags(ListFilter.FILTER_TODAY);
            } else {
                group.setEnabled(true);
            }
            if (pos == -1) {
                addChild(group);
            } else {
                insertChild(pos, group);
            }
            itemsById.put(data.id, group);
        }

        if (type == TYPE_TEAM) {
            BaseSection group = new TeamListGroup(data, new CompetitionAdapter(type));
            if (playingOnly == true) {
                group.setEnabled(false);
                group.addFlags(ListFilter.FILTER_TODAY);
            } else {
                group.setEnabled(true);
            }
            if (pos == -1) {
                addChild(group);
            } else {
                insertChild(pos, group);
            }
            itemsById.put(data.id, group);
        }
    }

    public void addCountry(CountryData data) {
        int insertPos = 0;

        Iterator i = getChildren().iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            Object child = i.next();
            CountryData country = null;

            if (type == TYPE_COMPETITION) {
                // Each group's first item is taken as its country; a null is skipped but still
                // advances insertPos. Example: groups A and C exist and B is new. A sorts lower,
                // so insertPos becomes 1; C sorts higher, so B is inserted at 1. A matching id
                // returns without inserting.
                country = (CountryData) ((CountryGroup) child).getItemAt(0);
            }
            if (type == TYPE_TEAM) {
                country = (CountryData) ((TeamListGroup) child).getItemAt(0);
            }
            if (country != null) {
                if (country.id == data.id) {
                    return;
                }
                if (compareItems(data, country) < 0) {
                    insertCountry(insertPos, data);
                    return;
                }
            }
            insertPos++;
        } while (true);

        insertCountry(-1, data);
    }

    public void setPlayingOnly(boolean playingOnly) {
        // Stored first so that groups created later by insertCountry start in the same mode.
        this.playingOnly = playingOnly;
        if (type == TYPE_COMPETITION) {
            Iterator i = getChildren().iterator();
            do {
                if (!i.hasNext()) {
                    break;
                }
                CountryGroup group = (CountryGroup) i.next();
                if (!playingOnly) {
                    group.setEnabled(true);
                    group.clearFlag(ListFilter.FILTER_TODAY);
                    group.rebuild();
                } else {
                    // In playing-only mode a group stays enabled only if its country plays today.
                    // rebuild follows each flag change.
                    CountryData country = (CountryData) group.getItemAt(0);
                    if (country.isPlayingToday()) {
                        group.setEnabled(true);
                    } else {
                        group.setEnabled(false);
                    }
                    group.addFlags(ListFilter.FILTER_TODAY);
                    group.rebuild();
                }
            } while (true);
        }

        if (type == TYPE_TEAM) {
            Iterator i = getChildren().iterator();
            do {
                if (!i.hasNext()) {
                    break;
                }
                // Same steps as the competition branch, applied to TeamListGroup children.
                TeamListGroup group = (TeamListGroup) i.next();
                if (!playingOnly) {
                    group.setEnabled(true);
                    group.clearFlag(ListFilter.FILTER_TODAY);
                    group.rebuild();
                } else {
                    CountryData country = (CountryData) group.getItemAt(0);
                    if (country.isPlayingToday()) {
                        group.setEnabled(true);
                    } else {
                        group.setEnabled(false);
                    }
                    group.addFlags(ListFilter.FILTER_TODAY);
                    group.rebuild();
                }
            } while (true);
        }
    }

    @Override
    public boolean accepts(Competition item) {
        return true;
    }

    @Override
    public void insertItem(Competition item) {
        super.insertItem(item);
    }
}
