/*
 * Builds and recycles the rows of the description section. View type 2 gets a description row with
 * expandable text, and every other type gets the section's header row. A recycled view is reused
 * only when its tag holds the matching holder class; otherwise a new view and holder are made.
 * Each holder inflates its layout, caches child views in initViews and fills them in bind.
 */
package app.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;
import app.list.section.PlaceholderItem;

public class MatchDetailsViewFactory implements Adapter {

    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View view, ViewGroup viewGorup, Object item) {
        RowHolder holder = null;
        int type = adapter.getItemViewType(position);
        // If the recycled tag cannot be cast to the holder this type needs, the view is dropped so
        // the block below inflates a fresh one.
        if (view != null) {
            try {
                if (type == 2)
                    holder = (DescriptionHolder) view.getTag();
                else
                    holder = (HeaderHolder) view.getTag();
            } catch (Exception e) {
                if (type == 2)
                    holder = new DescriptionHolder();
                else
                    holder = new HeaderHolder();
                view = null;
            }
        }
        if (view == null) {
            if (type == 2)
                holder = new DescriptionHolder();
            else
                holder = new HeaderHolder();
            // The holder is stored as the view tag, which is how the cast above finds it on reuse.
            view = holder.createView(inflater);
            holder.initViews(view, adapter);
            view.setTag(holder);
        }
        if (holder != null) {
            holder.bind(adapter, item, position);
        }
        return view;
    }

    private static class DescriptionHolder implements RowHolder {

        TextView description;
        LinearLayout container;
        ImageButton expandButton;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {

            // Listeners are reattached on every bind because the row may be recycled. Any
            // exception, including a failed adapter cast, is swallowed and leaves the row as it
            // was.
            MatchData data = (MatchData) item;

            try {
                final MatchDetailsAdapter detailsAdapter = (MatchDetailsAdapter) adapter;
                if (data.getDescription() != null) {
                    // dirty keeps an expanded description open across rebinds; a collapsed state
                    // is not reapplied here.
                    if (detailsAdapter != null && detailsAdapter.dirty) {
                        description.setMaxLines(Integer.MAX_VALUE);
                    }

                    container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // More than 4 lines counts as expanded, so a click collapses to 4 and
                            // clears dirty; otherwise it expands fully and sets dirty. E.g. from
                            // Integer.MAX_VALUE a click gives 4 lines.
                            if (description.getMaxLines() > 4) {
                                description.setMaxLines(4);
                                detailsAdapter.dirty = false;
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drop_down);
                            } else {
                                description.setMaxLines(Integer.MAX_VALUE);
                                detailsAdapter.dirty = true;
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drow_up);
                            }
                        }
                    });

                    expandButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle as the container click, except dirty is not updated, so
                            // the adapter does not record this state.
                            if (description.getMaxLines() > 4) {
                                description.setMaxLines(4);
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drop_down);
                            } else {
                                description.setMaxLines(Integer.MAX_VALUE);
                                expandButton.setBackgroundResource(R.drawable.icon_arrow_drow_up);
                            }
                        }
                    });

                    description.setText(data.getDescription());
                }
            } catch (Exception e) {

            }
        }


        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            description = (TextView) convertView.findViewById(R.id.match_description);
            expandButton = (ImageButton) convertView.findViewById(R.id.expand_button);
            container = (LinearLayout) convertView.findViewById(R.id.description_container);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.match_description2, null);
            return v;
        }

    }

    private static class HeaderHolder implements RowHolder {

        TextView headerName;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            // A null placeholder text leaves whatever the recycled row showed before.
            PlaceholderItem data = (PlaceholderItem) item;
            if (data.text != null) {
                headerName.setText(data.text);
            }
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            headerName = (TextView) convertView.findViewById(R.id.mdHeaderName);
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View v = inflater.inflate(R.layout.match_details_header, null);
            return v;
        }

    }
}
