package ads.bidding;

/**
 * Enum that represent available states of an Ad
 */

public enum AdState {
    /**
     * Possible ad states; the enum defines no transitions between them.
     */
    NOT_AVAILABLE,
    LOADING,
    READY,
    SHOWING,
    EXPIRED
}
