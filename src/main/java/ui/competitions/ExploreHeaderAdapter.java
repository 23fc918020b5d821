/*
 * Builds the header rows of the explore lists. createView reuses a recycled row when its tag is a
 * header holder, or else inflates explore_list_header, and binds the row's text from a
 * PlaceholderItem. The nested HeaderHolder keeps the name view it looked up once, so a reused row
 * binds without another lookup.
 */
package ui.competitions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.R;

import app.listing.Adapter;
import app.listing.ContextAdapter;
import list.RowHolder;
import app.list.section.PlaceholderItem;
import app.util.AppUtils;

public class ExploreHeaderAdapter implements Adapter
{
    @Override
    public View createView(ContextAdapter adapter, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item) {


        int type = adapter.getItemViewType(position);

        RowHolder holder = null;

        // Type 2 rows never read the recycled view's tag; a non-null convertView of type 2 keeps a
        // null holder, is returned as given and is not bound.
        if ((convertView!=null) && (type != 2) )
        {
            try {
                // A tag that is not a HeaderHolder throws ClassCastException; the catch drops the
                // view so a new one is inflated below.
                holder = (HeaderHolder) convertView.getTag();
            }
            catch(Exception e)
            {
                holder = null;
                convertView = null;
            }
        }

        if (convertView == null)
        {
            // every type, type 2 included, gets a fresh holder here
            holder = new HeaderHolder();
            // The holder inflates the row and is kept as the view's tag.
            convertView = holder.createView(inflater);
            holder.initViews(convertView,adapter);
            convertView.setTag(holder);
        }

        if (holder != null) holder.bind(adapter,item,position);

        return convertView;
    }

    private static class HeaderHolder implements RowHolder
    {

        TextView nameView;

        @Override
        public View createView(LayoutInflater inflater) {
            View v = null;
            // No parent is passed, so the row is not attached here; the list attaches the returned
            // view.
            v = inflater.inflate(R.layout.explore_list_header, null);
            return v;
        }

        @Override
        public void initViews(View view, ContextAdapter adapter) {
            nameView        = (TextView) view.findViewById(R.id.exploreHeaderName);
        }

        /**
         * An item that is not a PlaceholderItem throws ClassCastException, which is logged; in
         * that case, or with null text, the row keeps whatever text it had, which shows on reused
         * rows.
         */
        @Override
        public void bind(ContextAdapter adapter, Object item, int pos) {

            try
            {
                String name;

                name = ((PlaceholderItem) item).text;
                if (name != null) {
                    nameView.setText(name);
                }
            }
            catch(Exception e)
            {
                AppUtils.logDebug(e.toString());
            }



        }
    }
}
