package com.taltator.addapptr

import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes

/**
 * Instances of this class are used to configure display behavior of the Debug Screen invoked by the shake gesture.
 */
class AATKitDebugScreenConfiguration {
    /**
     * Displays or hides current package Id, i.e. the bundle identifier.
     */
    var showBundleId = true

    /**
     * Displays or hides information about the library's test mode status.
     */
    var showTestMode = true

    /**
     * Displays or hides information about all the loaded or loading placements.
     */
    var showLoadedAndLoadingAds = true

    /**
     * Displays or hides information about all the networks.
     */
    var showAvailableNetworks = true

    /**
     * Displays or hides information about all the disabled networks.
     */
    var showDisabledNetworks = true

    /**
     * Displays current defined removed network SDKs.
     */
    var showRemovedNetworkSDKs = true

    /**
     * Displays or hides information about all the networks that are not supported by AATKit.
     */
    var showUnsupportedNetworks = true

    /**
     * Displays or hides information about all the external SDKs used by AATKit.
     */
    var showExtraSDKs = true

    /**
     * Displays or hides information about user's GDPR Consent.
     */
    var showConsent = true

    /**
     * Displays or hides information about user's Advertising ID.
     */
    var showAdvertisingId = true

    /**
     * Determines the side that the Logo image will appear at on the screen.
     */
    internal var logoAlignment: AATKitShakeScreenLogoAlignment =
        AATKitShakeScreenLogoAlignment.Left

    /**
     * Displays or hides information about detected device's type and capabilities.
     */
    var showDeviceType = true

    /**
     * Returns app logo image as a `Drawable` or null if no logo image resource is used.
     */
    val appLogoDrawable: Drawable?

    /**
     * Returns app logo image as a `Bitmap` resource or null if no drawable resource is used.
     */
    @DrawableRes
    var appLogoFromResources: Int? = null
        /**
         * Only the resource-id constructor assigns this, so it stays null when the logo comes from
         * a Drawable.
         */
        private set

    /**
     * Returns set title for debug screen or null.
     */
    val title: String?

    /**
     * Creates instance of debug screen configuration.
     * @param appLogoDrawable This parameter specifies the Drawable to be used as debug screen app logo. It can be null if you don't wish the app logo to be shown in the debug screen.
     * @param title This parameter specifies the title string to be shown in debug screen. You can pass null if you don't wish the title string to be shown in the debug screen.
     */
    constructor(appLogoDrawable: Drawable?, title: String?) {
        // Drawable and title are fixed at construction; only the show flags and the logo resource
        // id change afterwards.
        this.appLogoDrawable = appLogoDrawable
        this.title = title
    }

    /**
     * Creates instance of debug screen configuration.
     * @param appLogoResId This parameter specifies the resource id of the bitmap resource to be used as debug screen app logo. Pass 0 if you don't wish the app logo to be shown inside the debug screen.
     * @param title This parameter specifies the title string to be shown in debug screen. You can pass null if you don't wish the title string to be shown in the debug screen.
     */
    constructor(@DrawableRes appLogoResId: Int, title: String?) : this(
        appLogoDrawable = null,
        title = title
    ) {
        // Assigned after delegation, so a resource-built instance always has a null
        // appLogoDrawable. A value of 0 is stored as 0, not null.
        this.appLogoFromResources = appLogoResId
    }

    /**
     * Determines available Logo alignments.
     */
    enum class AATKitShakeScreenLogoAlignment {
        /**
         * Logo image will be shown centered in the debug screen.
         */
        Center,

        /**
         * Logo image will be shown for left hand side respectfully in the debug screen.
         */
        Left,

        /**
         * Logo image will be shown for right hand side respectfully in the shake debug screen view.
         */
        Right
    }
}
