/*
 * Builds rows for a prediction block: a header row showing placeholder text, and a prediction row
 * with home, draw and guest columns. The prediction row either offers voting buttons or shows vote
 * counts, percentages and filled arcs. createView makes a fresh holder on every call, inflates its
 * layout, looks up the views, tags the view with the holder and then binds the item. The
 * showResult flag and prediction type given to the factory choose the layout and labels. The same
 * three columns serve full-time, under/over and no-goal predictions, and the draw column is hidden
 * for under/over.
 */
package app.match.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torravio.f24.TorravioLibs.ui.gFilledArc;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Statistics.MatchPredictions;

import app.core.AppHolder;
import app.state.AppServices;
import app.listing.Adapter;
import list.RowHolder;
import app.listing.ContextAdapter;
import app.list.section.PlaceholderItem;
import app.util.AppUtils;

public class PredictionItemFactory implements Adapter {

    /**
     * Read only when a holder is created, so a change affects only rows built afterwards;
     * MatchPredictionSection sets it to true after a vote.
     */
    public boolean showResult;
    int predictionType;

    public PredictionItemFactory(boolean showResult,
                                 int predictionType) {
        this.showResult = showResult;
        this.predictionType = predictionType;
    }

    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object itemData) {
        RowHolder holder = null;
        // View type 2 is the prediction row; any other type is treated as a header, whose item
        // must be a PlaceholderItem.
        if (adapter.getItemViewType(position) == 2) {
            holder = new MatchPredictionHolder(showResult, predictionType);
        } else {
            holder = new HeaderHolder(showResult);
        }
        // convertView is never reused: a new holder and view are made on every call, so state such
        // as an orange arc colour cannot carry over from an earlier row.
        convertView = holder.createView(inflater);
        holder.initViews(convertView, adapter);
        convertView.setTag(holder);
        holder.bind(adapter, itemData, position);
        return convertView;
    }

    static class MatchPredictionHolder implements RowHolder {

        RelativeLayout thirdArea;

        boolean showResult;

        TextView teamHomeName, teamDrawName, teamGuestName;

        View homeButton, drawButton, guestButton;

        gFilledArc homeFill, drawFill, guestFill;

        TextView homeVotes, drawVotes, guestVotes;

        TextView homePercent, drawPercent, guestPercent;

        View homeBoxImage, drawBoxImage, guestBoxImage;

        View homeFilledArea, drawFilledArea, guestFilledArea;

        int predictionType;

        public MatchPredictionHolder(boolean showResult, int predictionType) {
            this.showResult = showResult;
            this.predictionType = predictionType;
        }
        @Override
        public void bind(ContextAdapter adapter, Object matchObject, int position) {
            // The item must be a MatchData. Full-time and no-goal rows take team names from
            // fitName, while under/over rows use fixed labels and an empty draw label.
            MatchData data = (MatchData) matchObject;
            //set team names
            teamHomeName.setTextColor(AppUtils.getColor(R.color.charcoal));
            teamDrawName.setTextColor(AppUtils.getColor(R.color.charcoal));
            teamGuestName.setTextColor(AppUtils.getColor(R.color.charcoal));
            if (predictionType == MatchPredictions.PREDICTION_FT) {
                teamHomeName.setText(data.teamHome.fitName);
                teamGuestName.setText(data.teamGuest.fitName);
            } else if (predictionType == MatchPredictions.PREDICTION_UO) {
                teamHomeName.setText("Under 2.5");
                teamDrawName.setText("");
                teamGuestName.setText("Over 2.5");
            } else if (predictionType == MatchPredictions.PREDICTION_NG) {
                teamHomeName.setText(data.teamHome.fitName);
                teamDrawName.setText("no goal");
                teamGuestName.setText(data.teamGuest.fitName);
            }

            //set tag
            homeButton.setTag(0);
            // Tags give each button its column index: 0 home, 1 draw, 2 guest.
            drawButton.setTag(1);
            guestButton.setTag(2);
            // Result mode fills in counts and percentages; voting mode only styles the boxes as
            // choices.
            if (showResult) {
                //visibility
                if (predictionType == MatchPredictions.PREDICTION_FT) {
                    drawButton.setVisibility(View.VISIBLE);
                } else if (predictionType == MatchPredictions.PREDICTION_UO) {
                    drawButton.setVisibility(View.GONE);
                } else if (predictionType == MatchPredictions.PREDICTION_NG) {
                    drawButton.setVisibility(View.VISIBLE);
                }

                //show summary
                if (data.predictions != null) {
                    // The draw count stays 0 for under/over, so its total is home plus guest only.
                    Integer votesHome = 0, votesDraw = 0, votesGuest = 0;
                    String votePrediction = AppServices.getInstance().getUserPredictions().getVote(data.id, predictionType);
                    int totalVotes = 0;
                    int selectedVote = -1; // -1 none, 1 h or u, 2 d or n, 3 g, o
                    // The stored vote string picks the highlighted column. For full-time, "h", "d"
                    // and "g" map to 1, 2 and 3, and the counts use index 1 for home, 0 for draw
                    // and 2 for guest.
                    if (predictionType == MatchPredictions.PREDICTION_FT) {
                        if (votePrediction != null) {
                            if (votePrediction.equals("h")) {
                                selectedVote = 1;
                            } else if (votePrediction.equals("g")) {
                                selectedVote = 3;
                            } else if (votePrediction.equals("d")) {
                                selectedVote = 2;
                            }
                        }
                        votesHome = data.predictions.get(MatchPredictions.PREDICTION_FT, 1);
                        votesDraw = data.predictions.get(MatchPredictions.PREDICTION_FT, 0);
                        votesGuest = data.predictions.get(MatchPredictions.PREDICTION_FT, 2);
                    } else if (predictionType == MatchPredictions.PREDICTION_UO) {
                        if (votePrediction != null) {
                            if (votePrediction.equals("u")) {
                                selectedVote = 1;
                            } else if (votePrediction.equals("o")) {
                                selectedVote = 3;
                            }
                        }
                        // For under/over, index 1 holds under votes and index 2 holds over votes;
                        // the votes "u" and "o" select columns 1 and 3.
                        votesHome = data.predictions.get(MatchPredictions.PREDICTION_UO, 1);
                        votesGuest = data.predictions.get(MatchPredictions.PREDICTION_UO, 2);
                    } else if (predictionType == MatchPredictions.PREDICTION_NG) {
                        if (votePrediction != null) {
                            if (votePrediction.equals("h")) {
                                selectedVote = 1;
                            } else if (votePrediction.equals("n")) {
                                selectedVote = 2;
                            } else if (votePrediction.equals("g")) {
                                selectedVote = 3;
                            }
                        }
                        votesHome = data.predictions.get(MatchPredictions.PREDICTION_NG, 1);
                        votesDraw = data.predictions.get(MatchPredictions.PREDICTION_NG, 0);
                        votesGuest = data.predictions.get(MatchPredictions.PREDICTION_NG, 2);
                    }
                    // Example: 3 under and 1 over give a total of 4, so percentHome is 75.0,
                    // percentGuest is 25.0 and percentDraw is 0.
                    totalVotes = votesHome + votesDraw + votesGuest;

                    // When the total is 0 the division yields NaN. NaN > 0 is false, so the text
                    // becomes "0%", and NaN.intValue() gives 0 for the arcs.
                    Float percentHome = (float)votesHome / (float)totalVotes*100;
                    Float percentDraw = (float)votesDraw / (float)totalVotes*100;
                    Float percentGuest = (float)votesGuest / (float)totalVotes*100;

                    // Positive values are shown with one decimal, e.g. 75.0 for three votes out of
                    // four.
                    homePercent.setText(percentHome > 0 ? String.format("%.1f", percentHome) : "0%");
                    drawPercent.setText(percentDraw > 0 ? String.format("%.1f", percentDraw) : "0%");
                    guestPercent.setText(percentGuest > 0 ? String.format("%.1f", percentGuest) : "0%");

                    // The arc takes the truncated percentage (75.0 becomes 75); only the column
                    // that matches the user's vote is coloured orange.
                    homeFill.setFillOffset(percentHome.intValue());
                    if (selectedVote == 1) {
                        homeFill.setColor_fill(R.color.orange);
                    }

                    drawFill.setFillOffset(percentDraw.intValue());
                    if (selectedVote == 2) {
                        drawFill.setColor_fill(R.color.orange);
                    }

                    guestFill.setFillOffset(percentGuest.intValue());
                    if (selectedVote == 3) {
                        guestFill.setColor_fill(R.color.orange);
                    }

                    homeFilledArea.setVisibility(View.VISIBLE);
                    drawFilledArea.setVisibility(View.VISIBLE);
                    guestFilledArea.setVisibility(View.VISIBLE);

                    AppUtils.applyBackground(homeFilledArea, R.color.whiteTwo, R.color.whiteTwo, true);
                    AppUtils.applyBackground(drawFilledArea, R.color.whiteTwo, R.color.whiteTwo, true);
                    AppUtils.applyBackground(guestFilledArea, R.color.whiteTwo, R.color.whiteTwo, true);

                    homeVotes.setText(votesHome.toString()+" "+AppHolder.appContext.getString(R.string.prediction_votes));
                    // Under/over has no draw column, so its vote label is blanked.
                    if (predictionType != MatchPredictions.PREDICTION_UO) {
                        drawVotes.setText(votesDraw.toString() + " " + AppHolder.appContext.getString(R.string.prediction_votes));
                    } else {
                        drawVotes.setText("");
                    }
                    guestVotes.setText(votesGuest.toString()+" "+AppHolder.appContext.getString(R.string.prediction_votes));
                } else {
                    // Result mode with no counts loaded yet shows dashes and zero votes in every
                    // column.
                    homePercent.setText("-");
                    drawPercent.setText("-");
                    guestPercent.setText("-");

                    homeVotes.setText("0 " + AppHolder.appContext.getString(R.string.prediction_votes));
                    drawVotes.setText("0 " + AppHolder.appContext.getString(R.string.prediction_votes));
                    guestVotes.setText("0 " + AppHolder.appContext.getString(R.string.prediction_votes));
                }
            } else {
                // Voting mode: the percent boxes turn grey and carry labels or icons for the
                // choices instead of numbers.
                homePercent.setTextColor(AppUtils.getColor(R.color.mediumGreyTwo));
                drawPercent.setTextColor(AppUtils.getColor(R.color.mediumGreyTwo));
                guestPercent.setTextColor(AppUtils.getColor(R.color.mediumGreyTwo));

                // Full-time shows "1" and "2" on the home and guest boxes with no icons, and
                // leaves the draw box text as the layout has it.
                if (predictionType == MatchPredictions.PREDICTION_FT) {
                    homePercent.setText("1");
                    drawPercent.setVisibility(View.VISIBLE);
                    guestPercent.setText("2");
                    homeBoxImage.setVisibility(View.GONE);
                    drawBoxImage.setVisibility(View.GONE);
                    guestBoxImage.setVisibility(View.GONE);
                } else if (predictionType == MatchPredictions.PREDICTION_UO) {
                    // Under/over hides the draw box and shows under and over arrow icons on the
                    // home and guest boxes.
                    homePercent.setText("");
                    drawPercent.setText("");
                    guestPercent.setText("");
                    drawPercent.setVisibility(View.GONE);
                    homeBoxImage.setVisibility(View.VISIBLE);
                    homeBoxImage.setBackgroundResource(R.drawable.icon_arrow_under);
                    drawBoxImage.setVisibility(View.GONE);
                    guestBoxImage.setVisibility(View.VISIBLE);
                    guestBoxImage.setBackgroundResource(R.drawable.icon_arrow_over);
                } else if (predictionType == MatchPredictions.PREDICTION_NG) {
                    // No-goal shows all three boxes, with a tick icon on the team columns and a
                    // none icon in the middle.
                    homePercent.setText("");
                    drawPercent.setText("");
                    guestPercent.setText("");
                    drawPercent.setVisibility(View.VISIBLE);
                    homeBoxImage.setVisibility(View.VISIBLE);
                    homeBoxImage.setBackgroundResource(R.drawable.icon_vote_tick);
                    drawBoxImage.setVisibility(View.VISIBLE);
                    drawBoxImage.setBackgroundResource(R.drawable.icon_vote_none);
                    guestBoxImage.setVisibility(View.VISIBLE);
                    guestBoxImage.setBackgroundResource(R.drawable.icon_vote_tick);
                }

                AppUtils.applyBackground(homePercent, R.color.whiteTwo, R.color.tuatara, true);
                AppUtils.applyBackground(drawPercent, R.color.whiteTwo, R.color.tuatara, true);
                AppUtils.applyBackground(guestPercent, R.color.whiteTwo, R.color.tuatara, true);
            }

        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {
            thirdArea = (RelativeLayout) view.findViewById(R.id.predictionThirdArea);
            teamHomeName = (TextView) view.findViewById(R.id.predictionTeamH);
            teamDrawName = (TextView) view.findViewById(R.id.predictionTeamX);
            teamGuestName = (TextView) view.findViewById(R.id.predictionTeamG);
            homeButton = view.findViewById(R.id.predictionH);
            drawButton = view.findViewById(R.id.predictionX);
            guestButton = view.findViewById(R.id.predictionG);
            // The adapter is cast to View.OnClickListener, so it must implement that interface or
            // the cast throws ClassCastException. These button ids are the ones
            // MatchPredictionSection.onClick checks.
            homeButton.setOnClickListener((View.OnClickListener) adapter);
            drawButton.setOnClickListener((View.OnClickListener) adapter);
            guestButton.setOnClickListener((View.OnClickListener) adapter);
            homeFill = (gFilledArc) view.findViewById(R.id.predictionHFill);
            drawFill = (gFilledArc) view.findViewById(R.id.predictionXFill);
            guestFill = (gFilledArc) view.findViewById(R.id.predictionGFill);
            homePercent = (TextView) view.findViewById(R.id.predictionHBox);
            drawPercent = (TextView) view.findViewById(R.id.predictionXBox);
            guestPercent = (TextView) view.findViewById(R.id.predictionGBox);
            homeBoxImage = view.findViewById(R.id.predictionHBoxImage);
            drawBoxImage = view.findViewById(R.id.predictionXBoxImage);
            guestBoxImage = view.findViewById(R.id.predictionGBoxImage);
            homeFilledArea = view.findViewById(R.id.filledAreaH);
            drawFilledArea = view.findViewById(R.id.filledAreaX);
            guestFilledArea = view.findViewById(R.id.filledAreaG);
            homeVotes = (TextView) view.findViewById(R.id.predictionTeamHVotes);
            drawVotes = (TextView) view.findViewById(R.id.predictionTeamXVotes);
            guestVotes = (TextView) view.findViewById(R.id.predictionTeamGVotes);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            // Result and voting modes inflate different layouts. Both must contain every id looked
            // up in initViews, because bind uses those views without null checks.
            return inflater.inflate(showResult ? R.layout.match_predictions_result : R.layout.match_predictions, null);
        }
    }

    private static class HeaderHolder implements RowHolder {
        boolean showResult;

        public HeaderHolder(boolean showResult) {
            this.showResult = showResult;
        }

        TextView headerName;

        @Override
        public void bind(ContextAdapter adapter, Object itemData, int position) {
            PlaceholderItem item = (PlaceholderItem) itemData;
            // Header text is set only when present; otherwise the layout's default text stays.
            if (item.text != null) {
                headerName.setText(item.text);
            }
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {
            headerName = (TextView) view.findViewById(R.id.mdHeaderName);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.match_details_header, null);
        }
    }

}
