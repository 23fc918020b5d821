/*
 * Shows an under/over 2.5 prediction block in a match-details list. It picks a voting header or a
 * summary header depending on whether the user already voted or the match has started. The
 * constructor chooses the starting mode and hands a PredictionItemFactory to the list as its
 * adapter. vote and activateVoting later set that factory's shared showResult flag so rows built
 * afterwards show results. onClick turns taps on the home and guest buttons into prediction
 * requests, refresh adds the match row, and vote, refresh and onClick all lock on matchData.
 */
package app.match.details;

import android.view.View;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Statistics.MatchPredictions;

import app.core.AppHolder;
import app.state.AppServices;
import app.list.section.BaseSection;

public class MatchPredictionSection extends BaseSection implements PredictionSection {

    MatchData matchData;

    PredictionItemFactory predictionFactory;

    public MatchPredictionSection(final MatchData matchData) {
        this.matchData = matchData;
        // Voting mode is used only when no under/over prediction is stored for this match id and
        // the match has not started; otherwise the summary header and result layout are used.
        if (!AppServices.getInstance().getUserPredictions().hasPrediction(this.matchData.id, MatchPredictions.PREDICTION_UO) && !matchData.isStarted()) {
            setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_prediction_uo), 0);
            predictionFactory = new PredictionItemFactory(false, MatchPredictions.PREDICTION_UO);
        } else {
            setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_prediction_uo_summary), 0);
            predictionFactory = new PredictionItemFactory(true, MatchPredictions.PREDICTION_UO);
        }
        // The factory stays in a field because vote and activateVoting later set its showResult
        // flag, which rows created afterwards read.
        setAdapter(predictionFactory);
    }

    public void vote(String vote) {
        synchronized (matchData) {
            setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_prediction_uo_summary), 0);
            predictionFactory.showResult = true;
            // The vote is stored locally, with the start date, before fresh counts are requested,
            // so the rebuilt row can highlight the user's choice through getVote.
            AppServices.getInstance().getUserPredictions().addPrediction(matchData.id, matchData.start_date, MatchPredictions.PREDICTION_UO, vote);
            AppServices.getInstance().getMatchLoader().requestMatchPredictions(matchData.id);
        }
    }

    public boolean activateVoting() {
        boolean voting = false;
        // Returns true only while the factory is still in voting mode; after the first successful
        // call it returns false. The row is removed when no counts are loaded yet.
        if (!predictionFactory.showResult) {
            voting = true;
            if (matchData.predictions == null) {
                removeItem(matchData);
            }
            setPlaceholder(-100, AppHolder.appContext.getString(R.string.match_details_header_prediction_uo_summary), 0);
            predictionFactory.showResult = true;
        }
        return voting;
    }

    @Override
    public void refresh(boolean refresh) {
        synchronized (matchData) {
            // With refresh false, the row is added only for a match that has not started.
            if (refresh) {
                insertItem(matchData);
            } else if (!matchData.isStarted()) {
                insertItem(matchData);
            }
        }
    }

    @Override
    public boolean onClick(View view) {
        synchronized (matchData) {
            // Taps are consumed only while voting is open, under the same condition as in the
            // constructor; false is returned otherwise so the caller can handle the click.
            if (!AppServices.getInstance().getUserPredictions().hasPrediction(matchData.id, MatchPredictions.PREDICTION_UO) && !matchData.isStarted()) {
                // The home button sends "u" (under) and the guest button sends "o" (over).
                if (view.getId() == R.id.predictionH) {
                    AppServices.getInstance().getMatchLoader().requestPredictions(matchData.id, MatchPredictions.PREDICTION_UO, "u");
                }

                if (view.getId() == R.id.predictionX) {
                }

                if (view.getId() == R.id.predictionG) {
                    AppServices.getInstance().getMatchLoader().requestPredictions(matchData.id, MatchPredictions.PREDICTION_UO, "o");
                }
                return true;
            }
            return false;
        }
    }
}
