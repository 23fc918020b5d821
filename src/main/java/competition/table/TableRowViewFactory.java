/*
 * Draws the rows of a league table section by view type: 1 is a separator, 2 is a team's standing,
 * and any other type is the league header. Views are recycled as in LegendViewFactory, and a fresh
 * one is built when the stored holder is of the wrong class. The header's name area sends clicks
 * to the list adapter, and the position stored on it lets CompetitionTableTabs find the tapped
 * section. Team rows show place, name and six stat columns from TeamStandingInfo.
 */
package competition.table;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torravio.f24.R;
import com.torravio.f24.data.model.TeamData;
import com.torravio.f24.data.model.TeamStandingInfo;
import app.list.section.BaseSection;
import app.list.section.PlaceholderItem;
import app.util.AppUtils;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;
import app.state.AppServices;

public class TableRowViewFactory implements Adapter {

	@Override
	public View createView(ContextAdapter viewAdapter, LayoutInflater inflater,
			int position, View convertView, ViewGroup parent, Object object) {

		// Each type value must always map to the same holder class, or every recycled view of that
		// type is thrown away and rebuilt.
		int type = viewAdapter.getItemViewType(position);
		RowHolder holder = null;

		if (convertView != null) {
			try {
				if (type == 1)
					holder = (SeparatorHolder) convertView.getTag();
				else if (type == 2)
					holder = (LeagueHeaderHolder.TeamRowHolder) convertView.getTag();
				else
					holder = (LeagueHeaderHolder) convertView.getTag();
			} catch (Exception e) {
				convertView = null;
			}
		}
		if (convertView == null) {
			if (type == 1)
				holder = new SeparatorHolder();
			else if (type == 2)
				holder = new LeagueHeaderHolder.TeamRowHolder();
			else
				holder = new LeagueHeaderHolder();

			convertView = holder.createView(inflater);
			holder.initViews(convertView, viewAdapter);
			convertView.setTag(holder);
		}
		if (holder != null)
			holder.bind(viewAdapter, object, position);

		return convertView;
	}

	private static class LeagueHeaderHolder implements RowHolder {

		LinearLayout leagueNameLayout;
		TextView nameView;
		SimpleDraweeView flagView;
		LinearLayout headerLayout;

		@Override
		public void bind(ContextAdapter viewAdapter, Object object, int position) {
			PlaceholderItem item = (PlaceholderItem) object;

			// CompetitionTableTabs.onClick reads this position back to find the section under the
			// header.
			leagueNameLayout.setTag(position);

			// A null text leaves the recycled view's earlier name in place.
			if (item.text != null)
				nameView.setText(item.text);

			if (item.getType() == PlaceholderItem.TYPE_IMAGE) {
				item.loadImage(flagView);
			} else if (item.getType() == PlaceholderItem.TYPE_BADGE) {
				// For badges, count is used as a drawable resource id, not as a number.
				flagView.setBackgroundResource(item.count);
			}
			
			// the column header is hidden while the section shows no rows
			BaseSection section = (BaseSection) item.getTag();
			// A header without a section tag counts as expanded and keeps the column header
			// visible.
			if(section != null && section.limit == 0)
			{
				headerLayout.setVisibility(View.GONE);
			}
			else
			{
				headerLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void initViews(View v, ContextAdapter viewAdapter) {

			nameView = (TextView) v.findViewById(R.id.leagueName);
			flagView = (SimpleDraweeView) v.findViewById(R.id.countryFlag);
			headerLayout = (LinearLayout) v.findViewById(R.id.tableHeader);
			leagueNameLayout = (LinearLayout) v.findViewById(R.id.tableLeagueName);
			// The list adapter must implement View.OnClickListener, or this cast throws. With
			// CompetitionTableTabs, the tap reaches its onClick.
			leagueNameLayout.setOnClickListener((View.OnClickListener) viewAdapter);
		}

		@Override
		public View createView(LayoutInflater inflater) {

			return inflater.inflate(R.layout.competition_table_header, null);
		}

		private static class TeamRowHolder implements RowHolder {

			TextView teamNameView;
			TextView placeView;
			View statsLayout;
			StatsInfoHolder statsInfo;

			public TeamRowHolder() {

			}

			@Override
			public void bind(ContextAdapter viewAdapter, Object object, int position) {
				TeamStandingInfo standing = (TeamStandingInfo) object;
				// The team must be loaded in the file manager; its fitName is shown as the row
				// label.
				TeamData team = AppServices.getInstance().getFileManager().getTeam(standing.team_id);

				teamNameView.setText(team.fitName);
				Integer nmb = standing.place;

				placeView.setText(nmb.toString());
				// Ranked positions get a circle tinted with the position colour. Other rows get a
				// transparent background, so a recycled row drops an earlier circle.
				if(standing.position_rank > 0)
				{
					placeView.setBackgroundResource(R.drawable.z_circle);
					int color = standing.getPositionColor();					
					AppUtils.applyBackground(placeView, color, R.color.greyishTwo, false);
				}
				else
				{
					placeView.setBackgroundColor(Color.TRANSPARENT);
				}

				statsInfo.bindStats(standing);
			}

			@Override
			public void initViews(View v, ContextAdapter viewAdapter) {

				teamNameView = (TextView) v.findViewById(R.id.statsTableNameH);
				placeView = (TextView) v.findViewById(R.id.statsTablePositionH);
				statsLayout = v.findViewById(R.id.statsTableInfoH);
				statsInfo = new StatsInfoHolder(statsLayout);
			}

			@Override
			public View createView(LayoutInflater inflater) {

				return inflater.inflate(R.layout.competition_team_table, null);
			}

			/**
			 * Caches the six stat views of one row, so bindStats does no view lookups.
			 */
			class StatsInfoHolder {

				TextView playedView;
				TextView winsView;
				TextView drawnView;
				TextView lostView;
				TextView goalsView;
				TextView pointsView;

				public StatsInfoHolder(View v) {

					playedView = (TextView) v.findViewById(R.id.tableInfoPlayed);
					winsView = (TextView) v.findViewById(R.id.tableInfoWon);
					drawnView = (TextView) v.findViewById(R.id.tableInfoDrawn);
					lostView = (TextView) v.findViewById(R.id.tableInfoLost);
					goalsView = (TextView) v.findViewById(R.id.tableInfoGoal);
					pointsView = (TextView) v.findViewById(R.id.tableInfoPoints);
				}

				public void bindStats(TeamStandingInfo standing) {
					Integer played = standing.games_played;
					Integer wins = standing.record_wins;
					Integer drawn = standing.record_drawn;
					Integer lost = standing.record_losses;
					Integer goalsF = standing.goals_forward;
					Integer goalsA = standing.goals_against;
					Integer points = standing.points;

					playedView.setText(played.toString());
					winsView.setText(wins.toString());
					drawnView.setText(drawn.toString());
					lostView.setText(lost.toString());
					// Goals show as for:against, e.g. 34 scored and 12 conceded give "34:12".
					goalsView.setText(goalsF.toString() + ":" + goalsA.toString());
					pointsView.setText(points.toString());
				}
			}
		}
	}

	private static class SeparatorHolder implements RowHolder {

		@Override
		public void bind(ContextAdapter viewAdapter, Object object, int position) {

		}

		@Override
		public void initViews(View v, ContextAdapter viewAdapter) {

		}

		@Override
		public View createView(LayoutInflater inflater) {

			// Separators carry no data, so only the layout is inflated.
			return inflater.inflate(R.layout.competition_table_separator, null);
		}
	}
}
