package com.unity3d.scar.adapter.common;

/**
 * Error raised by the GMA adapter
 */
public class b_2 extends m_2 {
    @Override
    public String getDomain() {
        return "GMA";
    }

    /**
     * Create an Error
     *
     * @param error Error code
     */
    public b_2(c_2 error, Object... customData) {
        super(error, null, customData);
    }

    /**
     * Create an Error With custom Message
     *
     * @param error   Error code
     * @param message custom message describing the errors
     */
    public b_2(c_2 error, String message, Object... customData) {
        super(error, message, customData);
    }

    /**
     * Create an Error due to Unsupported Feature
     *
     * @param item Unsupported Flagged item description
     * @return new Error
     */
    public static b_2 b(String item) {
        // Unsupported-feature errors carry no custom data, only the message.
        return new b_2(c_2.SCAR_UNSUPPORTED, item, new Object[0]);
    }

    /**
     * Create a Load Error
     *
     * @param info    requested ad
     * @param message Error message
     * @return new Error
     */
    public static b_2 c(b5.c_2 info, String message) {
        // Custom data order is info.c(), info.d(), then the message; the show error uses the same
        // order.
        return new b_2(c_2.INTERNAL_LOAD_ERROR, message, new Object[]{info.c(), info.d(), message});
    }

    /**
     * Create a Show Error
     *
     * @param info    requested ad
     * @param message Error message
     * @return new Error
     */
    public static b_2 d(b5.c_2 info, String message) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, message, new Object[]{info.c(), info.d(), message});
    }

    /**
     * Create error when generating signals
     *
     * @param message Error message
     * @return new Error
     */
    public static b_2 e(String message) {
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, message, new Object[]{message});
    }

    /**
     * Create error when there's no ad
     *
     * @param placementId Id of the ad placement generating the error
     * @param adUnitId Ad unit id
     * @param message Error message
     * @return new Error
     */
    public static b_2 f(String placementId, String adUnitId, String message) {
        // Placement id comes first here, then ad unit id, then message.
        return new b_2(c_2.NO_AD_ERROR, message, new Object[]{placementId, adUnitId, message});
    }

    /**
     * Create error when the requested Ad is not loaded
     * @param info the ad trying to show
     * @return new Error
     */
    public static b_2 a(b5.c_2 info) {
        // The message names the placement by info.c(), e.g. "Cannot show ad that is not loaded for
        // placement p1".
        String message = String.format("Cannot show ad that is not loaded for placement %s", info.c());
        return new b_2(c_2.AD_NOT_LOADED_ERROR, message, new Object[]{info.c(), info.d(), message});
    }

    /**
     * Create error when there's no available query info
     * @param info the ad with missing query info
     * @return new Error
     */
    public static b_2 g(b5.c_2 info) {
        // Same data layout as the load error, under QUERY_NOT_FOUND_ERROR.
        String message = String.format("Missing queryInfoMetadata for ad %s", info.c());
        return new b_2(c_2.QUERY_NOT_FOUND_ERROR, message, new Object[]{info.c(), info.d(), message});
    }
}
