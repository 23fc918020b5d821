/*
 * Builds and recycles list rows for head-to-head match listings. createView reads the row's view
 * type from the adapter and reuses the holder stored in a recycled view's tag when its class fits.
 * Otherwise it inflates a fresh view through the holder's createView and initViews, then stores
 * the holder as the view's tag. Types 0 and 1 become header holders, with type 1 using the footer
 * layout, and type 2 becomes a match row; the chosen holder then binds the item at that position.
 */
package app.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchData;

import display.ResultInfo;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;
import app.list.section.PlaceholderItem;

public class HeadToHeadRowFactory implements Adapter
{
    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item)
    {
        int type = adapter.getItemViewType(position);
        RowHolder row = null;

        if(convertView != null)
        {
            // A recycled view whose tag is a holder of another class throws ClassCastException
            // here; clearing convertView makes the block below inflate a new view of the right
            // kind instead of binding to the wrong one.
            try
            {
                if(type == 0 || type == 1)
                    row = (HeadToHeadHeaderHolder) convertView.getTag();
                else if (type == 2)
                    row = (HeadToHeadRowHolder) convertView.getTag();
            }
            catch (Exception e)
            {
                convertView = null;
            }
        }

        if(convertView == null)
        {
            if(type == 0)
                row = new HeadToHeadHeaderHolder();
            else if(type == 1)
                row = new HeadToHeadHeaderHolder(R.layout.match_list_footer);
            else if (type == 2)
                row = new HeadToHeadRowHolder();

            // Order matters: initViews looks up child views in the inflated tree, and the tag set
            // afterwards is what the cast above reads on the next reuse.
            convertView = row.createView(inflater);
            row.initViews(convertView, adapter);
            convertView.setTag(row);
        }

        if(row != null)
            row.bind(adapter, item, position);

        return convertView;
    }

    public class HeadToHeadRowHolder implements RowHolder
    {
        TextView homeName;
        TextView guestName;
        TextView dateText;
        TextView resultText;

        @Override
        public void bind(ContextAdapter adapter, Object item, int position) {
            MatchData match = (MatchData) item;
            homeName.setText(match.teamHome.fitName);
            guestName.setText(match.teamGuest.fitName);

            ResultInfo result = match.getResult();
            resultText.setText(result.text);
            // The date line reads as the start date, then " - ", then the competition name.
            dateText.setText(match.getStartDate() + " - " + match.competition.name);
        }

        @Override
        public View createView(LayoutInflater inflater)
        {
            View row = inflater.inflate(R.layout.matches_h2h_row, null);
            return row;
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter)
        {
            this.homeName = (TextView) convertView.findViewById(R.id.teamHome);
            this.guestName = (TextView) convertView.findViewById(R.id.teamGuest);
            this.resultText = (TextView) convertView.findViewById(R.id.result);
            this.dateText = (TextView) convertView.findViewById(R.id.competition);
        }
    }

    /**
     * header or footer row, optionally with a custom layout
     */
    private static class HeadToHeadHeaderHolder implements RowHolder
    {
        TextView headerName;

        /**
         * 0 selects the default header layout; the second constructor stores a layout resource
         * such as the footer's, which createView uses whenever it is positive.
         */
        int layoutRes = 0;

        public HeadToHeadHeaderHolder() {
            super();
        }

        public HeadToHeadHeaderHolder(int res) {
            super();
            layoutRes = res;
        }

        @Override
        public void bind(ContextAdapter adapter, Object item, int position)
        {
            PlaceholderItem ph = (PlaceholderItem) item;
            String txt = ph.text;

            // A null text leaves whatever the view already shows.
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
            View root = null;

            if(layoutRes > 0) {
                root = inflater.inflate(layoutRes, null);
            }
            else
            {
                root = inflater.inflate(R.layout.match_details_header, null);
            }

            return root;
        }
    }
}
