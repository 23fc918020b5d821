/*
 * Builds and recycles the rows of a match's action list, each either a section header or one
 * action drawn on the home or guest side. createView takes the view type from the adapter: type 2
 * gets an action row and every other type a header. A recycled view is reused only when its tag
 * casts to the holder class that type needs. Otherwise a holder and view are made fresh and the
 * holder is stored as the view's tag, and in both cases the holder then binds the item.
 */
package app.matchdetails;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torravio.f24.R;
import com.torravio.f24.data.model.MatchAction;

import label.ActionLabel;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;
import app.list.section.PlaceholderItem;

public class MatchActionRowFactory implements Adapter
{
    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item)
    {
        int type = adapter.getItemViewType(position);
        RowHolder row = null;

        if(convertView != null)
        {
            // A tag of the other holder class throws ClassCastException; the catch drops the
            // recycled view so a matching one is inflated below.
            try
            {
                if (type == 2) row = (ActionRowHolder) convertView.getTag();
                else row = (HeaderHolder) convertView.getTag();
            }
            catch (Exception e)
            {
                if (type == 2) row = new ActionRowHolder();
                else row = new HeaderHolder();
                convertView = null;
            }
        }

        if(convertView == null)
        {
            if (type == 2) row = new ActionRowHolder();
            else row = new HeaderHolder();

            // initViews must run on the freshly inflated view before the tag is set, since bind
            // relies on the child views it finds.
            convertView = row.createView(inflater);
            row.initViews(convertView, adapter);
            convertView.setTag(row);
        }

        if(row != null)
            row.bind(adapter, item, position);

        return convertView;
    }

    /**
     * row showing a match action on the home or guest side
     */
    private static class ActionRowHolder implements RowHolder
    {
        /**
         * Each side has a minute, name and icon; bind shows one side's trio and hides the other's.
         */
        TextView homeMinute;
        TextView homeName;
        ImageView homeIcon;
        TextView awayMinute;
        TextView awayName;
        ImageView awayIcon;

        public ActionRowHolder()
        {
            super();
        }

        @Override
        public void bind(ContextAdapter adapter, Object item, int position)
        {
            MatchAction action = (MatchAction) item;
            // team_offensive picks the side: 1 fills and shows the home views, 2 fills and shows
            // the guest views.
            ActionLabel name = action.getName();

            if(action.team_offensive == 1)
            {
                homeName.setText(name.text);
                homeName.setTextColor(name.color);
                homeMinute.setText(action.getMinute());
                homeIcon.setBackgroundResource(action.getIconResourceId());

                // Visibility is set on both sides every time because a recycled row may last have
                // shown an action for the other team.
                homeMinute.setVisibility(View.VISIBLE);
                homeName.setVisibility(View.VISIBLE);
                homeIcon.setVisibility(View.VISIBLE);

                awayMinute.setVisibility(View.GONE);
                awayName.setVisibility(View.GONE);
                awayIcon.setVisibility(View.GONE);
            }
            else if(action.team_offensive == 2)
            {
                awayName.setText(name.text);
                awayName.setTextColor(name.color);
                awayMinute.setText(action.getMinute());
                awayIcon.setBackgroundResource(action.getIconResourceId());

                homeMinute.setVisibility(View.GONE);
                homeName.setVisibility(View.GONE);
                homeIcon.setVisibility(View.GONE);

                awayMinute.setVisibility(View.VISIBLE);
                awayName.setVisibility(View.VISIBLE);
                awayIcon.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter)
        {
            // The H ids belong to the home side and the G ids to the guest side; bind reads these
            // fields directly, so initViews must run before any bind.
            this.homeMinute = (TextView) convertView.findViewById(R.id.mdMinuteH);
            this.homeName = (TextView) convertView.findViewById(R.id.mdActionNameH);
            this.homeIcon = (ImageView) convertView.findViewById(R.id.mdActionIconH);
            this.awayMinute = (TextView) convertView.findViewById(R.id.mdMinuteG);
            this.awayName = (TextView) convertView.findViewById(R.id.mdActionNameG);
            this.awayIcon = (ImageView) convertView.findViewById(R.id.mdActionIconG);
        }

        @Override
        public View createView(LayoutInflater inflater)
        {
            View row = inflater.inflate(R.layout.match_details_action_row, null);
            return row;
        }
    }

    /**
     * section header row
     */
    private static class HeaderHolder implements RowHolder
    {
        TextView headerName;

        public HeaderHolder()
        {
            super();
        }

        @Override
        public void bind(ContextAdapter adapter, Object item, int position)
        {
            PlaceholderItem ph = (PlaceholderItem) item;
            String txt = ph.text;

            // A null header text leaves the current text in place.
            if (txt != null)
                this.headerName.setText(txt);
        }

        @Override
        public void initViews(View convertView, ContextAdapter adapter) {
            this.headerName = (TextView) convertView.findViewById(R.id.mdHeaderName);
        }

        @Override
        public View createView(LayoutInflater inflater)
        {
            // Headers share the match details header layout, whose mdHeaderName view initViews
            // looks up.
            View row = inflater.inflate(R.layout.match_details_header, null);
            return row;
        }
    }
}
