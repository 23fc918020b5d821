/*
 * Draws legend rows: view type 2 gets a colour swatch with a description, and every other type
 * gets the static legend header. A recycled view is reused when its tag holds the holder class
 * that its type needs. A tag of the other class throws ClassCastException, which is caught so that
 * a fresh view is inflated and tagged instead.
 */
package competition.table;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;
import app.util.AppUtils;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;

public class LegendViewFactory implements Adapter {
	@Override
	public View createView(ContextAdapter viewAdapter, LayoutInflater inflater,
			int position, View convertView, ViewGroup parent, Object object) {

		int type = viewAdapter.getItemViewType(position);
		RowHolder holder = null;

		// A recycled view with a null tag passes the cast and leaves holder null, so it is
		// returned without binding.
		if (convertView != null) {
			try {
				if (type == 2)
					holder = (LegendHeaderHolder.LegendItemHolder) convertView.getTag();
				else
					holder = (LegendHeaderHolder) convertView.getTag();
			} catch (Exception e) {
				convertView = null;
			}
		}
		if (convertView == null) {
			if (type == 2)
				holder = new LegendHeaderHolder.LegendItemHolder();
			else
				holder = new LegendHeaderHolder();

			convertView = holder.createView(inflater);
			holder.initViews(convertView, viewAdapter);
			convertView.setTag(holder);
		}
		if (holder != null)
			holder.bind(viewAdapter, object, position);

		return convertView;
	}

	private static class LegendHeaderHolder implements RowHolder {

		/**
		 * The header shows no data, so bind and initViews do nothing and only the layout is
		 * inflated.
		 */
		@Override
		public void bind(ContextAdapter viewAdapter, Object object, int position) {

		}

		@Override
		public void initViews(View v, ContextAdapter viewAdapter) {

		}

		@Override
		public View createView(LayoutInflater inflater) {

			return inflater.inflate(R.layout.competition_table_legend_header, null);
		}

		private static class LegendItemHolder implements RowHolder {

			TextView positionView;
			TextView descriptionView;

			public LegendItemHolder() {

			}

			@Override
			public void bind(ContextAdapter viewAdapter, Object object, int position) {

				PositionLegendItem item = (PositionLegendItem) object;
				descriptionView.setText(item.name);
				// applyBackground gets the entry's colour together with R.color.greyishTwo to tint
				// the swatch.
				AppUtils.applyBackground(positionView, item.color, R.color.greyishTwo, false);
			}

			@Override
			public void initViews(View v, ContextAdapter viewAdapter) {

				positionView = (TextView) v.findViewById(R.id.tablePositionId);
				descriptionView = (TextView) v.findViewById(R.id.tablePositionDescription);
			}

			@Override
			public View createView(LayoutInflater inflater) {

				return inflater.inflate(R.layout.competition_table_legend, null);
			}
		}
	}
}
