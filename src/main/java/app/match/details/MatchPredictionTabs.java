/*
 * Holds the three prediction sections of one match (full time, over/under, goal/no goal) and shows
 * one at a time as this composite's only child. The footer arrows cycle FT, UO, NG and wrap
 * around, keeping the footer renderer's dot index 0, 1, 2 in step. Other clicks go to the visible
 * section. currentSection must be set before refresh or onClick runs, which the constructor
 * ensures by selecting FT first.
 */
package app.match.details;

import android.view.View;

import app.core.AppHolder;
import app.list.section.CompositeSection;
import app.listing.Adapter;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Statistics.MatchPredictions;

import java.util.ArrayList;
import java.util.Iterator;

public class MatchPredictionTabs extends CompositeSection {
  volatile FullTimeSection fullTimeSection;
  volatile MatchPredictionSection overUnderSection;
  volatile GoalNoGoalSection goalNoGoalSection;

  /**
   * After construction this is always one of the three sections. It is volatile, so reads outside
   * the selectPredictionType lock see the latest choice.
   */
  volatile PredictionSection currentSection;
  volatile MatchData matchData;
  public int predictionType;

  MatchFooterRenderer footerRenderer;
  ArrayList observers;

  public MatchPredictionTabs(MatchData matchData) {
    this.matchData = matchData;

    footerRenderer = new MatchFooterRenderer(0);
    setAdapter(footerRenderer);

    fullTimeSection = new FullTimeSection(matchData);
    overUnderSection = new MatchPredictionSection(matchData);
    goalNoGoalSection = new GoalNoGoalSection(matchData);

    // Must come before refresh, which dereferences currentSection.
    selectPredictionType(MatchPredictions.PREDICTION_FT);
    refresh(true);
    setFooterWithAdapter(AppHolder.resources.getString(R.string.match_details_footer_h2h), 0, footerRenderer);
  }

  /**
   * Over/under is saved through vote instead of savePrediction. An unknown type is ignored.
   */
  public void savePrediction(int type, String prediction) {
    if (type == MatchPredictions.PREDICTION_FT) {
      this.fullTimeSection.savePrediction(prediction);
    } else if (type == MatchPredictions.PREDICTION_UO) {
      this.overUnderSection.vote(prediction);
    } else if (type == MatchPredictions.PREDICTION_NG) {
      this.goalNoGoalSection.savePrediction(prediction);
    }
  }

  public void reapplyPredictionType() {
    selectPredictionType(predictionType);
  }

  public void selectPredictionType(int type) {
    synchronized (this) {
      // Children are cleared first. An unrecognized type therefore shows no section, still records
      // predictionType and keeps the previous currentSection.
      clearChildren();

      if (type == MatchPredictions.PREDICTION_FT) {
        addChild(this.fullTimeSection);
        currentSection = fullTimeSection;
      } else if (type == MatchPredictions.PREDICTION_UO) {
        addChild(this.overUnderSection);
        currentSection = overUnderSection;
      } else if (type == MatchPredictions.PREDICTION_NG) {
        addChild(this.goalNoGoalSection);
        currentSection = goalNoGoalSection;
      }

      predictionType = type;

      if (observers != null && observers.size() > 0) {
        for (Iterator it = observers.iterator(); it.hasNext(); ) {
          it.next();
          // a registered observer ends the call with a NullPointerException
          throw null;
        }
      }
    }
  }

  @Override
  public ArrayList flatten() {
    return super.flatten();
  }

  /**
   * Example: from FT this selects UO and lights dot 1. From NG it wraps to FT and lights dot 0.
   */
  public void selectNextPrediction() {
    if (currentSection == fullTimeSection) {
      selectPredictionType(MatchPredictions.PREDICTION_UO);
      footerRenderer.setSelectedTab(1);
    } else if (currentSection == overUnderSection) {
      selectPredictionType(MatchPredictions.PREDICTION_NG);
      footerRenderer.setSelectedTab(2);
    } else if (currentSection == goalNoGoalSection) {
      selectPredictionType(MatchPredictions.PREDICTION_FT);
      footerRenderer.setSelectedTab(0);
    }

    // A varied refresh makes the full-time and goal/no-goal sections reinsert their match item
    // even after the match has started.
    currentSection.refresh(true);
  }

  public void refresh(boolean varied) {
    currentSection.refresh(varied);
  }

  /**
   * Drops the odds header row (view type 0 of the footer renderer), as when the match odds fail.
   */
  public void removeOdds() {
    hasHeader = false;
  }

  public void selectPreviousPrediction() {
    if (currentSection == fullTimeSection) {
      selectPredictionType(MatchPredictions.PREDICTION_NG);
      footerRenderer.setSelectedTab(2);
    } else if (currentSection == overUnderSection) {
      selectPredictionType(MatchPredictions.PREDICTION_FT);
      footerRenderer.setSelectedTab(0);
    } else if (currentSection == goalNoGoalSection) {
      selectPredictionType(MatchPredictions.PREDICTION_UO);
      footerRenderer.setSelectedTab(1);
    }

    currentSection.refresh(true);
  }

  /**
   * The result of each individual call is ignored, and true is always returned. Over/under is
   * switched through activateVoting.
   */
  public boolean lockAllPredictions() {
    this.fullTimeSection.lockPrediction();
    this.overUnderSection.activateVoting();
    this.goalNoGoalSection.lockPrediction();

    return true;
  }

  @Override
  public Adapter getAdapterAt(int index) {
    return super.getAdapterAt(index);
  }

  /**
   * Arrow clicks return false after switching. Any other view is delegated, and the section's
   * result is returned.
   */
  public boolean onClick(View v) {
    if (v.getId() == R.id.rightButton) {
      selectNextPrediction();
    } else if (v.getId() == R.id.leftButton){
      selectPreviousPrediction();
    } else {
      return this.currentSection.onClick(v);
    }

    return false;
  }

  @Override
  public ArrayList getEntries() {
    return super.getEntries();
  }
}
