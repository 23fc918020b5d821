/*
 * Base list adapter that holds its context, that same context as an Activity (so ctx must be an
 * Activity or the constructor throws), and a LayoutInflater.
 */
package app.listing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class ContextAdapter extends BaseAdapter
{
    public Context _ctx;

    protected LayoutInflater inflater;

    public Activity activity;

    public ContextAdapter(Context ctx)
    {
        _ctx = ctx;
        activity = (Activity) ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
