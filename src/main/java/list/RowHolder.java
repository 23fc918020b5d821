/*
 * A caller creates a row's view once, calls initViews once to cache its child views, then calls
 * bind for each item with its list index.
 */
package list;

import android.view.LayoutInflater;
import android.view.View;

import app.listing.ContextAdapter;

/**
 * One row of a list: inflates its view, looks up the child views once, then binds an item to them.
 */
public interface RowHolder {

    View createView(LayoutInflater inflater);

    void initViews(View view, ContextAdapter adapter);

    void bind(ContextAdapter adapter, Object item, int index);
}
