/*
 * Contract for a row type: build its view from an inflater, fill that view for an adapter, and
 * react to item events with an action code.
 */
package app.listing;

import android.view.LayoutInflater;
import android.view.View;

public interface ItemRenderer
{
    View createView(LayoutInflater inflater);

    void bindView(View view, ContextAdapter adapter);

    public abstract void onItemEvent(ContextAdapter adapter, Object onClickListener, int actionCode);
}
