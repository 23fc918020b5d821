/*
 * A section whose header is its only row: limit 0 keeps content rows out, and accepts refuses
 * every item. Its adapter ignores convertView and inflates a new row on each call, so the space's
 * visibility is always set on a fresh view. Whether the space shows is read from the ad manager at
 * bind time, not stored in the section.
 */
package app.slots;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torravio.f24.R;

import app.list.section.BaseSection;
import app.list.section.Competition;
import app.listing.Adapter;
import app.listing.ContextAdapter;
import app.state.AppServices;

/**
 * List section that stands for one ad placement, named by its tag. Its one row, the header of a
 * collapsed section, is a layout row (view type 3, the layout named by the item's id): the blank
 * space that the placement's ad view lies over, as tall as that view while the campaign has an ad
 * for the placement and of no height otherwise.
 */
public class AdSlot extends BaseSection {

    /**
     * Read each time a row is bound, so changing it changes which placement the next row checks.
     */
    public String placement;

    public AdSlot(String placement) {
        this.placement = placement;
        Competition space = new Competition();
        space.id = R.layout.ad_slot_row;
        setHeaderAt(space, 3);
        limit = 0;
        // The adapter belongs to this section and is used only for its header row.
        setAdapter(new Adapter() {
            @Override
            public View createView(ContextAdapter list, LayoutInflater inflater, int position, View convertView, ViewGroup parent, Object item) {
                View row = inflater.inflate(((Competition) item).id, null);
                row.findViewById(R.id.adSlotSpace).setVisibility(
                        AppServices.getInstance().getAdManager().hasType(AdSlot.this.placement) ? View.VISIBLE : View.GONE);
                return row;
            }
        });
    }

    /** The items handed to the sections around it are not its rows. */
    @Override
    public boolean accepts(Competition item) {
        // Returning false for every item keeps the section at its single header row.
        return false;
    }
}
