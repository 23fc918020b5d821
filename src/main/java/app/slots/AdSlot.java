package app.slots;

import app.list.section.BaseSection;
import app.list.section.Competition;

/**
 * List section that stands for one ad placement, named by its tag. It holds no rows of its own.
 */
public class AdSlot extends BaseSection {

    public String placement;

    public AdSlot(String placement) {
        this.placement = placement;
    }

    /** The items handed to the sections around it are not its rows. */
    @Override
    public boolean accepts(Competition item) {
        return false;
    }
}
