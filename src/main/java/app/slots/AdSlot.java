package app.slots;

import app.list.section.BaseSection;

/**
 * List section that stands for one ad placement, named by its tag. It holds no rows of its own.
 */
public class AdSlot extends BaseSection {

    public String placement;

    public AdSlot(String placement) {
        this.placement = placement;
    }
}
