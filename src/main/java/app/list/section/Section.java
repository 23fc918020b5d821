package app.list.section;

import java.util.ArrayList;

import app.listing.Adapter;

/**
 * Operations shared by leaf and composite sections, so a composite can count, flatten, route items
 * to and map row positions for its children alike.
 */
public interface Section {
    public abstract int getItemCount();

    public abstract void removeItem(Competition item);

    public abstract ArrayList flatten();

    public abstract void clear();

    public abstract Adapter getAdapterAt(int position);

    public abstract int getType();

    public abstract int getMyId();

    public abstract void collapse();

    public abstract boolean accepts(Competition item);

    public abstract long indexOf(int position);

    public abstract void insertItem(Competition item);

    public abstract ArrayList getEntries();
}
