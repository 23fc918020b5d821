/*
 * Runs the full-time prediction card of one match. The constructor picks input mode or result
 * summary, a button click sends the chosen outcome to the match loader, and savePrediction later
 * stores it and switches to the summary. The mode is held in predictionState.showResult, which
 * this class only sets to true after construction. savePrediction, refresh and onClick lock on
 * matchData.
 */
package app.match.details;

import android.view.View;

import app.core.AppHolder;
import app.list.section.BaseSection;
import app.state.AppServices;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Statistics.MatchPredictions;

import app.ads.UserPredictions;

public class FullTimeSection extends BaseSection implements PredictionSection {
  MatchData matchData;
  PredictionItemFactory predictionState;

  public FullTimeSection(MatchData matchData) {
    super();
    this.matchData = matchData;
    UserPredictions userPredictions = AppServices.getInstance().getUserPredictions();

    // Input mode needs two things: no stored full-time prediction and a match that has not
    // started. Example: a started match the user never predicted still opens as a summary, because
    // the second test fails.
    if (!userPredictions.hasPrediction(this.matchData.id,
      MatchPredictions.PREDICTION_FT) && !this.matchData.isStarted()) {
      setPlaceholder(-100, AppHolder.resources.getString(R.string.match_details_header_prediction_ft),
        0);

      this.predictionState = new PredictionItemFactory(false, MatchPredictions.PREDICTION_FT);
    } else {
      setPlaceholder(-100, AppHolder.resources.getString(R.string.match_details_header_prediction_ft_summary),
        0);

      this.predictionState = new PredictionItemFactory(true, MatchPredictions.PREDICTION_FT);
    }

    setAdapter(this.predictionState);
  }

  public void savePrediction(String prediction) {
    synchronized (this.matchData) {
      // The header and mode switch to the summary before the pick is stored, so they change even
      // if storing throws.
      setPlaceholder(-100, AppHolder.resources.getString(R.string.match_details_header_prediction_ft_summary),
        0);

      this.predictionState.showResult = true;
      AppServices.getInstance().getUserPredictions().addPrediction(this.matchData.id, matchData.start_date,
        MatchPredictions.PREDICTION_FT, prediction);
      AppServices.getInstance().getMatchLoader().requestMatchPredictions(this.matchData.id);
    }
  }

  /**
   * Forces summary mode without storing a pick. Returns true only when it changed the mode, and
   * false if the summary was already showing. Predictions are fetched only when none are loaded
   * yet.
   */
  public boolean lockPrediction() {
    if (!predictionState.showResult) {
      if (matchData.predictions == null) {
        AppServices.getInstance().getMatchLoader().requestMatchPredictions(this.matchData.id);
      }

      setPlaceholder(-100, AppHolder.resources.getString(R.string.match_details_header_prediction_ft_summary),
        0);

      this.predictionState.showResult = true;

      return true;
    }

    return false;
  }

  @Override
  public void refresh(boolean varied) {
    synchronized (this.matchData) {
      // With varied set, the match item is always reinserted. Otherwise it is reinserted only
      // before the match starts.
      if (varied) {
        insertItem(this.matchData);
      } else if (!this.matchData.isStarted()) {
        insertItem(this.matchData);
      }
    }
  }

  @Override
  public boolean onClick(View v) {
    synchronized (this.matchData) {
      UserPredictions userPredictions = AppServices.getInstance().getUserPredictions();

      // This repeats the constructor's test, because a prediction may have been stored since the
      // card was built.
      if (!userPredictions.hasPrediction(this.matchData.id, MatchPredictions.PREDICTION_FT)
        && !this.matchData.isStarted()) {

        // Button mapping: predictionH sends h, predictionX sends d, predictionG sends g.
        if (v.getId() == R.id.predictionH) {
          AppServices.getInstance().getMatchLoader().requestPredictions(this.matchData.id,
                  MatchPredictions.PREDICTION_FT, "h");
        }

        if (v.getId() == R.id.predictionX) {
          AppServices.getInstance().getMatchLoader().requestPredictions(this.matchData.id,
                  MatchPredictions.PREDICTION_FT, "d");
        }

        if (v.getId() == R.id.predictionG) {
          AppServices.getInstance().getMatchLoader().requestPredictions(this.matchData.id,
                  MatchPredictions.PREDICTION_FT, "g");
        }

        // True is returned while the card is eligible, even if the view id matched no button.
        // False means a prediction exists or the match has started.
        return true;
      }

      return false;
    }
  }
}
