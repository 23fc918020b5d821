/*
 * Wraps one competition as a group that collects its matches. The constructor builds the header
 * text, sets it as the placeholder together with the icon, and attaches the country flag when a
 * country is present. accepts then admits only matches whose competition id equals the stored
 * competition's id.
 */
package app.ads;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.torravio.f24.data.model.CompetitionData;
import com.torravio.f24.data.model.MatchData;

import app.list.section.Competition;

public class CompetitionItem extends AdPlacementGroup {

    public CompetitionData competition;

    public CompetitionItem(CompetitionData pCompetition, int iconRes) {
        super();

        String name = pCompetition.name;
        // The country short name is put in front when there is one. With short name "ENG" and name
        // "Premier League" the label is "ENG Premier League"; without a country or short name it
        // is just the name.
        if (pCompetition.country != null && pCompetition.country.sname != null) {
            name = pCompetition.country.sname + " " + pCompetition.name;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setPlaceholder(pCompetition.id, builder, iconRes);
        if (pCompetition.country != null) {
            placeholderItem.setImageUrl(pCompetition.country.getFlag());
        }
        competition = pCompetition;
    }

    public CompetitionItem(CompetitionData competition, int iconRes, int style) {
        this(competition, iconRes);
        addFlags(style);
    }

    @Override
    public boolean accepts(Competition item) {
        MatchData match = (MatchData) item;
        if (match != null && match.competition != null && match.competition.id == competition.id) {
            return true;
        }
        return false;
    }
}
