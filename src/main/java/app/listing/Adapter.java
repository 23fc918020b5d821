/*
 * Contract for building or reusing a list item view for one position and its data object.
 */
package app.listing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface Adapter {
    View createView(ContextAdapter context, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object object);
}
