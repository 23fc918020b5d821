package network;

import config.Constants;

import java.util.List;

/**
 * provides some static default values and settings
 */
abstract public class Defaults {

    // region Member Variables

    public static final List defaultList = null;
    /**
     * The list default above is null, not an empty list.
     */
    public static final Constants.DefaultMode defaultState = Constants.DefaultMode.NONE;

    // endregion

}
