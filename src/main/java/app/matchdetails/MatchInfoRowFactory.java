/*
 * Builds and recycles the rows of a match's info section: section headers and one row with the
 * start time and date. createView takes the view type from the adapter, where type 2 means the
 * info row and any other type a header. It reuses the holder in a recycled view's tag when its
 * class matches, and otherwise inflates a new view and stores a new holder as its tag before
 * binding the item.
 */
package app.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

import app.core.AppHolder;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;
import app.list.section.PlaceholderItem;

public class MatchInfoRowFactory implements Adapter
{
    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item)
    {
        int type = adapter.getItemViewType(position);
        RowHolder row = null;

        if(convertView != null)
        {
            try
            {
                // A tag of the other holder class throws ClassCastException; the catch clears
                // convertView so the next block inflates a view of the needed kind.
                if (type == 2)
                    row = (MatchInfoRowHolder) convertView.getTag();
                else
                    row = (InfoHeaderHolder) convertView.getTag();
            }
            catch (Exception e)
            {
                if (type == 2)
                    row = new MatchInfoRowHolder();
                else
                    row = new InfoHeaderHolder();
                convertView = null;
            }
        }

        if(convertView == null)
        {
            if (type == 2)
                row = new MatchInfoRowHolder();
            else
                row = new InfoHeaderHolder();

            // initViews runs on the new view before it is tagged, so the holder's fields are set
            // before bind uses them.
            convertView = row.createView(inflater);
            row.initViews(convertView, adapter);
            convertView.setTag(row);
        }

        if(row != null)
            row.bind(adapter, item, position);

        return convertView;
    }

    /**
     * row with the match start time and date
     */
    private static class MatchInfoRowHolder implements RowHolder
    {
        TextView hourText;
        TextView dateText;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position)
        {
            MatchData match = (MatchData) item;
            // The hour line is the start-at string, a space, then the start time from
            // getStartTime; the date line holds getStartDate alone.
            hourText.setText(AppHolder.resources.getString(R.string.match_details_info_start_at) + " " + match.getStartTime());
            dateText.setText(match.getStartDate());
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter)
        {
            this.hourText = (TextView) convertView.findViewById(R.id.detailsMatchInfoHour);
            this.dateText = (TextView) convertView.findViewById(R.id.detailsMatchInfoDate);
        }

        @Override
        public View createView(LayoutInflater inflater)
        {
            View row = inflater.inflate(R.layout.match_details_info, null);
            return row;
        }
    }

    /**
     * section header row
     */
    private static class InfoHeaderHolder implements RowHolder
    {
        TextView headerName;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position)
        {
            PlaceholderItem ph = (PlaceholderItem) item;
            String txt = ph.text;

            // A null header text keeps the view's current text.
            if(txt != null)
                this.headerName.setText(txt);
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            this.headerName = (TextView) convertView.findViewById(R.id.mdHeaderName);
        }

        @Override
        public View createView(LayoutInflater inflater)
        {
            // Headers use the shared match details header layout with its mdHeaderName view.
            View root = inflater.inflate(R.layout.match_details_header, null);
            return root;
        }
    }
}
