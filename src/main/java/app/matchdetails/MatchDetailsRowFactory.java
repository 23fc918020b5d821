/*
 * Turns match-statistics list items into row views: plain header rows, and for view type 2 a row
 * chosen by the Competition id (1 under/over bars, 2 last five results, 3 league table).
 * createView reuses the holder kept in a recycled view's tag when its kind fits; otherwise it
 * inflates a new layout, lets the holder look up its child views once, and stores the holder as
 * the tag before binding the item. Each stats holder casts the item to Competition and reads the
 * MatchData kept in its object, while headers read a PlaceholderItem. The adapter passed in also
 * acts as the click listener for the rows. The under/over bars share the factory's barWidth, which
 * is measured after the first layout and reused by later binds.
 */
package app.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listing.ContextAdapter;
import app.listing.Adapter;
import list.RowHolder;
import app.list.section.Competition;
import app.list.section.PlaceholderItem;
import display.ResultInfo;
import app.util.AppUtils;
import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;
import com.torravio.f24.data.model.Statistics.UnderOver;
import com.torravio.f24.data.model.TeamStandingInfo;

public class MatchDetailsRowFactory implements Adapter {

    // measured width of the under/over bars, 0 until the first bar has been laid out
    public int barWidth = 0;

    /**
     * Sets the fill view's width to a share of barWidth and makes it visible. Multiplying before
     * dividing keeps integer precision: 33 percent of 250 gives 8250 / 100 = 82 px, where dividing
     * first would give 0. Callers pass truncated percentages, so 66.7 arrives as 66.
     */
    public void setBarWidth(View barFill, int percent, int barWidth) {
        int width = percent * barWidth / 100;
        ViewGroup.LayoutParams params = barFill.getLayoutParams();
        params.width = width;
        barFill.setLayoutParams(params);
        barFill.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses and binds the holder for one row. A view type other than 2 always gets a header
     * holder. For type 2, the Competition id picks the holder, so the item must be a Competition.
     */
    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup container, Object item) {
        int viewType = adapter.getItemViewType(position);
        RowHolder holder = null;
        // Casting the tag throws ClassCastException when the recycled view was built for another
        // row kind, such as a table row handed back for an under/over item. The catch then clears
        // both, so a fresh view is inflated below.
        try {
            if (convertView != null) {
                if (viewType != 2) {
                    holder = (HeaderHolder) convertView.getTag();
                } else {
                    Competition competition = (Competition) item;
                    if (competition.id == 1) {
                        holder = (OverUnderHolder) convertView.getTag();
                    } else if (competition.id == 2) {
                        holder = (LastResultsHolder) convertView.getTag();
                    } else if (competition.id == 3) {
                        holder = (TableHolder) convertView.getTag();
                    }
                }
            }
        } catch (Exception ex) {
            convertView = null;
            holder = null;
        }

        // The holder inflates its own layout, and initViews caches the child views before setTag,
        // so later reuse of this view skips the lookups.
        if (convertView == null) {
            if (viewType == 2) {
                Competition competition = (Competition) item;
                if (competition.id == 1) {
                    holder = new OverUnderHolder();
                } else if (competition.id == 2) {
                    holder = new LastResultsHolder();
                } else if (competition.id == 3) {
                    holder = new TableHolder();
                }
            } else {
                holder = new HeaderHolder();
            }
            convertView = holder.createView(inflater);
            holder.initViews(convertView, adapter);
            convertView.setTag(holder);
        }

        // When holder is null, as for a reused row whose Competition id is not 1, 2 or 3, binding
        // is skipped and the view is returned as it was.
        if (holder != null) {
            holder.bind(adapter, item, position);
        }
        return convertView;
    }

    /**
     * Header row that shows the PlaceholderItem text, with a tap icon and click handling only when
     * the placeholder's count is positive.
     */
    class HeaderHolder implements RowHolder {

        RelativeLayout headerRow;
        TextView headerName;
        ImageView headerTap;

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.match_details_header, null);
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            headerRow = (RelativeLayout) convertView.findViewById(R.id.headerRow);
            headerName = (TextView) convertView.findViewById(R.id.mdHeaderName);
            headerTap = (ImageView) convertView.findViewById(R.id.headerTap);
        }

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            PlaceholderItem placeholder = (PlaceholderItem) item;
            // A null text leaves whatever text the recycled view already shows.
            if (placeholder.text != null) {
                headerName.setText(placeholder.text);
            }

            if (placeholder.count > 0) {
                // The adapter itself is the click listener, so it must implement
                // View.OnClickListener or this cast throws.
                headerRow.setOnClickListener((View.OnClickListener) adapter);
                headerTap.setVisibility(View.VISIBLE);
            } else {
                headerTap.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Row with five result cells per team, where each cell's text and colour come from the match's
     * ResultInfo for one result string.
     */
    private static class LastResultsHolder implements RowHolder {

        LinearLayout resultsHomeLayout;
        LinearLayout resultsGuestLayout;
        LinearLayout resultsGuestClickLayout;

        TextView homeResult1;
        TextView homeResult2;
        TextView homeResult3;
        TextView homeResult4;
        TextView homeResult5;

        TextView guestResult1;
        TextView guestResult2;
        TextView guestResult3;
        TextView guestResult4;
        TextView guestResult5;

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.stats_last_results, null);
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            resultsHomeLayout = (LinearLayout) convertView.findViewById(R.id.MatchDetailsLastResultsHome);
            resultsGuestLayout = (LinearLayout) convertView.findViewById(R.id.MatchDetailsLastResultsGuest);
            resultsGuestClickLayout = (LinearLayout) convertView.findViewById(R.id.MatchDetailsLastResultsGuest);

            homeResult1 = (TextView) convertView.findViewById(R.id.statsLrH1);
            homeResult2 = (TextView) convertView.findViewById(R.id.statsLrH2);
            homeResult3 = (TextView) convertView.findViewById(R.id.statsLrH3);
            homeResult4 = (TextView) convertView.findViewById(R.id.statsLrH4);
            homeResult5 = (TextView) convertView.findViewById(R.id.statsLrH5);

            guestResult1 = (TextView) convertView.findViewById(R.id.statsLrG1);
            guestResult2 = (TextView) convertView.findViewById(R.id.statsLrG2);
            guestResult3 = (TextView) convertView.findViewById(R.id.statsLrG3);
            guestResult4 = (TextView) convertView.findViewById(R.id.statsLrG4);
            guestResult5 = (TextView) convertView.findViewById(R.id.statsLrG5);
        }

        /**
         * Fills the home cells and then the guest cells, in list order. A list shorter than five
         * is padded with "N": three results fill cells 1 to 3, and cells 4 and 5 get "N". Entries
         * past the fifth reach bindResult with an index above 5 and are dropped there. A null list
         * leaves that team's cells as they were.
         */
        @Override
        public void bind(final ContextAdapter adapter, Object item, int position) {
            Competition competition = (Competition) item;
            MatchData match = (MatchData) competition.object;

            // All three layouts forward clicks to the adapter, which must implement
            // View.OnClickListener.
            resultsHomeLayout.setOnClickListener((View.OnClickListener) adapter);
            resultsGuestLayout.setOnClickListener((View.OnClickListener) adapter);
            resultsGuestClickLayout.setOnClickListener((View.OnClickListener) adapter);


            int resultIndex = 1;
            if (match.teamHome.last_results != null) {
                for (String result : match.teamHome.last_results) {
                    bindResult(match, result, resultIndex, 1);
                    resultIndex++;
                }
                while (resultIndex <= 5) {
                    bindResult(match, "N", resultIndex, 1);
                    resultIndex++;
                }
            }

            // The counter restarts so the guest results also fill cells 1 to 5.
            resultIndex = 1;
            if (match.teamGuest.last_results != null) {
                for (String result : match.teamGuest.last_results) {
                    bindResult(match, result, resultIndex, 2);
                    resultIndex++;
                }

                while (resultIndex <= 5) {
                    bindResult(match, "N", resultIndex, 2);
                    resultIndex++;
                }
            }

        }

        /**
         * Maps the pair (resultIndex, teamId) to one cell: teamId 1 selects the home cell and any
         * other value the guest cell. An index outside 1 to 5 matches no case, so textview stays
         * null and nothing is drawn. statsResultInfo is still called before the switch in that
         * case.
         */
        public void bindResult(MatchData match, String text, int resultIndex, int teamId) {
            ResultInfo resultInfo = match.statsResultInfo(text);
            TextView textview = null;

            switch (resultIndex) {
                case 1:
                    if (teamId == 1) {
                        textview = homeResult1;
                    } else {
                        textview = guestResult1;
                    }
                    break;
                case 2:
                    if (teamId == 1) {
                        textview = homeResult2;
                    } else {
                        textview = guestResult2;
                    }
                    break;
                case 3:
                    if (teamId == 1) {
                        textview = homeResult3;
                    } else {
                        textview = guestResult3;
                    }
                    break;
                case 4:
                    if (teamId == 1) {
                        textview = homeResult4;
                    } else {
                        textview = guestResult4;
                    }
                    break;
                case 5:
                    if (teamId == 1) {
                        textview = homeResult5;
                    } else {
                        textview = guestResult5;
                    }
                    break;
            }
            if (textview != null) {
                textview.setText(resultInfo.text);
                AppUtils.applyBackground(textview, resultInfo.color, resultInfo.color, true);
            }
        }
    }

    /**
     * League-table row that compares both teams' standings in the match's league, with the
     * better-placed team in the upper slot. The home and guest field names refer to these two
     * slots, not to the teams.
     */
    private static class TableHolder implements RowHolder {

        RelativeLayout tableLayout;

        TableInfoHolder homeInfo;
        TableInfoHolder guestInfo;

        TextView homeTeamName;
        TextView guestTeamName;
        TextView homePosition;
        TextView guestPosition;
        View homeInfoView;
        View guestInfoView;
        View teamsSpacer;

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.stats_table, null);
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            tableLayout = (RelativeLayout) convertView.findViewById(R.id.MatchDetailsTable);

            homeTeamName = (TextView) convertView.findViewById(R.id.statsTableNameH);
            guestTeamName = (TextView) convertView.findViewById(R.id.statsTableNameG);
            homePosition = (TextView) convertView.findViewById(R.id.statsTablePositionH);
            guestPosition = (TextView) convertView.findViewById(R.id.statsTablePositionG);

            homeInfoView = convertView.findViewById(R.id.statsTableInfoH);
            guestInfoView = convertView.findViewById(R.id.statsTableInfoG);

            teamsSpacer = convertView.findViewById(R.id.statsTableTeamsSpacer);

            // Each info holder looks up its counters inside its own info view, so the same ids
            // resolve separately for the upper and the lower slot.
            homeInfo = new TableInfoHolder(homeInfoView);
            guestInfo = new TableInfoHolder(guestInfoView);
        }

        /**
         * The item's object must be a MatchData. getTable(league_id) may return null for a team
         * that has no standing, and that slot then shows dashes.
         */
        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            Competition competition = (Competition) item;
            MatchData match = (MatchData) competition.object;

            tableLayout.setOnClickListener((View.OnClickListener) adapter);

            TeamStandingInfo homeTeam = match.teamHome.getTable(match.league_id);
            TeamStandingInfo guestTeam = match.teamGuest.getTable(match.league_id);

            // reorder tables so the team with the better place is shown first
            int homePlace = homeTeam == null ? -1 : homeTeam.place;
            // A missing standing becomes -1 for home and -2 for guest. With both missing, -1 < -2
            // fails, so the else branch swaps and the difference is 1, which hides the spacer.
            // Home 4 and guest 9: home stays on top and the difference is 5. Home 6 and guest 5:
            // guest moves up and the difference is 1. Equal places also take the swap branch.
            int guestPlace = guestTeam == null ? -2 : guestTeam.place;
            int placeDifference = 0;
            if (homePlace < guestPlace) {
                placeDifference = guestPlace - homePlace;
                homeTeamName.setText(match.teamHome.fitName);
                guestTeamName.setText(match.teamGuest.fitName);
            } else {
                placeDifference = homePlace - guestPlace;
                homeTeamName.setText(match.teamGuest.fitName);
                guestTeamName.setText(match.teamHome.fitName);
                // Swapping the standings keeps each slot's numbers with the team name shown in
                // that slot.
                TeamStandingInfo heap = homeTeam;
                homeTeam = guestTeam;
                guestTeam = heap;
            }

            // adjust layout (hide spacer if one team is directly under another)
            if (placeDifference == 1) {
                teamsSpacer.setVisibility(View.GONE);
            } else {
                teamsSpacer.setVisibility(View.VISIBLE);
            }

            // After the swap, homeTeam holds the upper slot's standing; a null one shows a dash
            // for the position and for every counter.
            if (homeTeam == null) {
                homePosition.setText("-");
                homeInfo.showEmpty();
            } else {
                homePosition.setText(String.valueOf(homeTeam.place));
                int color = homeTeam.getPositionColor();
                AppUtils.applyBackground(homePosition, color, R.color.greyishTwo, false);
                homeInfo.bindTable(homeTeam);
            }

            if (guestTeam == null) {
                guestPosition.setText("-");
                guestInfo.showEmpty();
            } else {
                guestPosition.setText(String.valueOf(guestTeam.place));
                int color = guestTeam.getPositionColor();
                AppUtils.applyBackground(guestPosition, color, R.color.greyishTwo, false);
                guestInfo.bindTable(guestTeam);
            }
        }

        /**
         * Holds the six counter views of one team's table info block.
         */
        class TableInfoHolder {

            TextView playedView;
            TextView wonView;
            TextView drawnView;
            TextView lostView;
            TextView goalsView;
            TextView pointsView;

            public TableInfoHolder(View view) {
                playedView = (TextView) view.findViewById(R.id.tableInfoPlayed);
                wonView = (TextView) view.findViewById(R.id.tableInfoWon);
                drawnView = (TextView) view.findViewById(R.id.tableInfoDrawn);
                lostView = (TextView) view.findViewById(R.id.tableInfoLost);
                goalsView = (TextView) view.findViewById(R.id.tableInfoGoal);
                pointsView = (TextView) view.findViewById(R.id.tableInfoPoints);
            }

            public void showEmpty() {
                playedView.setText("-");
                wonView.setText("-");
                drawnView.setText("-");
                lostView.setText("-");
                goalsView.setText("-");
                pointsView.setText("-");
            }

            /**
             * Writes the standing's counters as text, with goals read as forward:against, so 12
             * scored and 7 conceded shows "12:7". Each field is turned into text through toString,
             * so every field must be non-null.
             */
            public void bindTable(TeamStandingInfo viewData) {
                Integer playes = viewData.games_played;
                Integer won = viewData.record_wins;
                Integer drawn = viewData.record_drawn;
                Integer lost = viewData.record_losses;
                Integer goalsForward = viewData.goals_forward;
                Integer goalsAgainst = viewData.goals_against;
                Integer points = viewData.points;

                // show text
                playedView.setText(playes.toString());
                wonView.setText(won.toString());
                drawnView.setText(drawn.toString());
                lostView.setText(lost.toString());
                goalsView.setText(goalsForward.toString() + ":" + goalsAgainst.toString());
                pointsView.setText(points.toString());
            }
        }
    }

    /**
     * Row with over and under counts, percentages and proportional bars for both teams. It is a
     * non-static inner class, so its bars can read and write the factory's barWidth.
     */
    class OverUnderHolder implements RowHolder {

        TextView overNumberHome;
        TextView overPercentHome;
        View overBarHome;
        View overBarFillHome;

        TextView overNumberGuest;
        TextView overPercentGuest;
        View overBarGuest;
        View overBarFillGuest;

        TextView underNumberHome;
        TextView underPercentHome;
        View underBarHome;
        View underBarFillHome;

        TextView underNumberGuest;
        TextView underPercentGuest;
        View underBarGuest;
        View underBarFillGuest;

        TextView overUnderTeamHome;
        TextView overUnderTeamGuest;

        @Override
        public View createView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.stats_under_over, null);
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            overNumberHome = (TextView) convertView.findViewById(R.id.statsOverNumberH);
            overNumberGuest = (TextView) convertView.findViewById(R.id.statsOverNumberG);
            overPercentHome = (TextView) convertView.findViewById(R.id.statsOverPercentageH);
            overBarHome = (View) convertView.findViewById(R.id.statsOverBarH);
            overBarFillHome = (View) convertView.findViewById(R.id.statsOverBarFillH);
            overPercentGuest = (TextView) convertView.findViewById(R.id.statsOverPercentageG);
            overBarGuest = (View) convertView.findViewById(R.id.statsOverBarG);
            overBarFillGuest = (View) convertView.findViewById(R.id.statsOverBarFillG);

            underNumberHome = (TextView) convertView.findViewById(R.id.statsUnderNumberH);
            underNumberGuest = (TextView) convertView.findViewById(R.id.statsUnderNumberG);
            underPercentHome = (TextView) convertView.findViewById(R.id.statsUnderPercentageH);
            underBarHome = (View) convertView.findViewById(R.id.statsUnderBarH);
            underBarFillHome = (View) convertView.findViewById(R.id.statsUnderBarFillH);
            underPercentGuest = (TextView) convertView.findViewById(R.id.statsUnderPercentageG);
            underBarGuest = (View) convertView.findViewById(R.id.statsUnderBarG);
            underBarFillGuest = (View) convertView.findViewById(R.id.statsUnderBarFillG);

            overUnderTeamHome = (TextView) convertView.findViewById(R.id.statsUnderOverTeamH);
            overUnderTeamGuest = (TextView) convertView.findViewById(R.id.statsUnderOverTeamG);
        }

        /**
         * Home and guest are handled separately, and a null under_over leaves that team's cells
         * untouched. Percentages are a share of games played: 7 over in 10 games gives 70.0, shown
         * as "70.0%", with a bar fill of 70 percent. String.format uses the default locale, so the
         * decimal separator can differ.
         */
        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            Competition competition = (Competition) item;
            MatchData match = (MatchData) competition.object;

            UnderOver homeStats = match.teamHome.under_over;
            if (homeStats != null) {
                // The 100.0F makes this a float division: 2 over in 3 games gives 66.666..., which
                // prints as "66.7%" and is truncated to 66 for the bar.
                Float overPercent = homeStats.over * 100.0F / homeStats.games;
                Float underPercent = homeStats.under * 100.0F / homeStats.games;

                Integer overHome = match.teamHome.under_over.over;
                overNumberHome.setText(overHome.toString());
                Integer underHome = match.teamHome.under_over.under;
                underNumberHome.setText(underHome.toString());

                overPercentHome.setText(String.format("%.1f", overPercent) + "%");
                underPercentHome.setText(String.format("%.1f", underPercent) + "%");
                // Until a bar has been measured, filling is deferred with View.post so it runs
                // later on the UI thread, when the bar can have a width. Once barWidth is known,
                // the fill is set at once. All four bars use that one width.
                if (barWidth == 0) {
                    // bars width is not set
                    overBarHome.post(new BarFillTask(overPercent.intValue(), overBarHome, overBarFillHome));
                    underBarHome.post(new BarFillTask(underPercent.intValue(), underBarHome, underBarFillHome));
                } else {
                    setBarWidth(overBarFillHome, overPercent.intValue(), barWidth);
                    setBarWidth(underBarFillHome, underPercent.intValue(), barWidth);
                }
            }

            UnderOver guestStats = match.teamGuest.under_over;
            if (match.teamGuest.under_over != null) {
                Float overPercent = guestStats.over * 100.0F / guestStats.games;
                Float underPercent = guestStats.under * 100.0F / guestStats.games;

                Integer overGuest = match.teamGuest.under_over.over;
                overNumberGuest.setText(overGuest.toString());
                Integer undergGest = match.teamGuest.under_over.under;
                underNumberGuest.setText(undergGest.toString());

                overPercentGuest.setText(String.format("%.1f", overPercent) + "%");
                underPercentGuest.setText(String.format("%.1f", underPercent) + "%");
                if (barWidth == 0) {
                    // bars width is not set
                    overBarGuest.post(new BarFillTask(overPercent.intValue(), overBarGuest, overBarFillGuest));
                    underBarGuest.post(new BarFillTask(underPercent.intValue(), underBarGuest, underBarFillGuest));
                } else {
                    setBarWidth(overBarFillGuest, overPercent.intValue(), barWidth);
                    setBarWidth(underBarFillGuest, underPercent.intValue(), barWidth);
                }
            }

            // Team names are set even when a team has no under/over data.
            overUnderTeamHome.setText(match.teamHome.fitName);
            overUnderTeamGuest.setText(match.teamGuest.fitName);
        }

        /**
         * Deferred fill for one bar. It reads the bar's laid-out width, stores it in the factory's
         * barWidth for later binds, and sizes the fill from it.
         */
        class BarFillTask implements Runnable {

            int percent;
            View bar;
            View barFill;

            public BarFillTask(int percent, View bar, View barFill) {
                this.percent = percent;
                this.bar = bar;
                this.barFill = barFill;
            }

            @Override
            public void run() {
                // Removes any other pending posting of this same task from the bar's queue.
                bar.removeCallbacks(this);
                int width = bar.getWidth();
                // This value is shared by every holder of this factory. A measured width of 0
                // keeps later binds on the deferred path.
                barWidth = width;
                setBarWidth(barFill, percent, width);
            }
        }
    }
}
