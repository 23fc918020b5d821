/*
 * Keeps one CountryGroup per country in CountryData.compareTo order, each built with a
 * CountryAdapter, and records each group in countriesById. addCountry walks the groups to find the
 * first country that sorts after the new one. It returns early on a duplicate id and appends when
 * no country sorts after the new one.
 */
package app.ads;

import com.torravio.f24.data.model.CountryData;

import app.adapters.CountryAdapter;
import app.list.section.BaseSection;
import app.list.section.Competition;
import app.list.section.CompositeSection;

import java.util.HashMap;
import java.util.Iterator;

public class CountryList extends CompositeSection {

    HashMap countriesById;

    public CountryList() {
        super();
        countriesById = new HashMap();
    }

    @Override
    public int compareItems(Competition item1, Competition item2) {
        return ((CountryData) item1).compareTo((CountryData) item2);
    }

    void insertCountry(int pos, CountryData data) {
        BaseSection group = new CountryGroup(data, new CountryAdapter());
        group.setEnabled(true);
        // -1 means append after the last child; any other value is an insert index.
        if (pos == -1) {
            addChild(group);
        } else {
            insertChild(pos, group);
        }
        countriesById.put(data.id, group);
    }

    public void addCountry(CountryData data) {
        int insertPos = 0;

        Iterator i = getChildren().iterator();
        do {
            if (!i.hasNext()) {
                break;
            }
            // Every child is cast to CountryGroup. A group without a country is skipped but still
            // counts toward the index.
            CountryGroup group = (CountryGroup) i.next();
            CountryData country = group.getCountry();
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

    @Override
    public boolean accepts(Competition item) {
        return true;
    }

    @Override
    public void insertItem(Competition item) {
        super.insertItem(item);
    }
}
