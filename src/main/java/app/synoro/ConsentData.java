package app.synoro;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import network.HttpClientFactory;

import com.smartadserver.android.library.coresdkdisplay.util.ccpastring.SCSCcpaString;
import com.smartadserver.android.library.coresdkdisplay.util.gppstring.SCSGppString;
import com.smartadserver.android.library.coresdkdisplay.util.tcfstring.SCSTcfString;

import java.lang.ref.WeakReference;

import logging.LogWriter;

/**
 * Holds the user identifiers and reads the privacy consent strings
 * stored in the default SharedPreferences.
 */
public class ConsentData {

    private String advertisingId;
    private IdSource idSource;
    private String customId;
    private String userId;
    private LegacyIdSource legacyIdSource;

    /**
     * Maps one to one onto IdSource, and any unmatched value maps to UNKNOWN.
     */
    public enum LegacyIdSource {
        UNKNOWN,
        ADVERTISING_ID,
        CUSTOM_ID;

        public IdSource convertToNewType()
        {
            switch (this) {
                case ADVERTISING_ID:
                    return IdSource.ADVERTISING_ID;
                case CUSTOM_ID:
                    return IdSource.CUSTOM_ID;
                default:
                case UNKNOWN:
                    return IdSource.UNKNOWN;
            }
        }
    }

    /**
     * Held weakly so this object does not keep the context alive. Once it is collected, the
     * getters return null and isLimitAdTracking returns false.
     */
    private WeakReference contextRef = null;

    /**
     * the constructor preload adid and userid
     * @param context the context, held weakly
     * @param customId custom id, may be null
     */
    public ConsentData(Context context, String customId) {
        contextRef = new WeakReference(context);
        this.customId = customId;
        advertisingId = HttpClientFactory.getAdvertisingId(context);

        // User ID exceptional value when no IDs are available
        userId = "0000000000000000";

        // if no custom id is set, we use the advertising id
        if (customId == null) {
            //use adid if possible, else use 00000000
            if (advertisingId != null && advertisingId.length() > 0) {
                idSource = IdSource.ADVERTISING_ID;
                legacyIdSource = LegacyIdSource.ADVERTISING_ID;
                userId = advertisingId;
            } else {
                idSource = IdSource.UNKNOWN;
                legacyIdSource = LegacyIdSource.UNKNOWN;
            }
        } else {
            // if custom id is set, we use it as user id
            idSource = IdSource.CUSTOM_ID;
            legacyIdSource = LegacyIdSource.CUSTOM_ID;
            userId = customId;
        }
    }

    //region CMP related methods

    /**
     * Checks the GPP string, then the TCF string, then the gdprApplies preference
     *
     * @return the result of the first available check
     */
    public final boolean isConsentRequired() {
        Context context = (Context) contextRef.get();
        // First, check the GPP string
        SCSGppString gppString = getGppString();
        // The GPP check applies only when f() holds. A WrongCMPImplementationException is logged
        // and the check falls through to TCF.
        if (gppString != null && gppString.f()) {
            try {
                return gppString.a(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                LogWriter.getInstance().warning(e.getMessage()+"");
            }
        }
        // then check the TCF string
        SCSTcfString tcfString = getTcfString();
        if (tcfString != null) {
            try {
                // When a TCF string exists its answer is final, and an exception gives false.
                return tcfString.a(context);
            } catch (SCSGppString.WrongCMPImplementationException ignored) {
                return false;
            }
        }
        // and finally check the gdprApplies preference
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads -1 when the key is absent.
        int gdpr = prefs.getInt("IABTCF_gdprApplies", -1);
        return gdpr == 1;
    }

    /**
     * Checks in the SharedPreferences if required purpose are allowed by the user
     *
     * @return <code>true</code> if the required IABGPP purposes allowed by the user
     * <code>false</code> otherwise
     */
    public boolean isGppConsentGranted() {
        // Stays true when there is no GPP string, when f() is false, or when the check throws.
        boolean gppConsentGranted = true;
        Context context = (Context) contextRef.get();
        SCSGppString gppString = getGppString();
        if (gppString != null && gppString.f()) {
            try {
                gppConsentGranted = gppString.b(context);
            } catch (SCSGppString.WrongCMPImplementationException e) {
                LogWriter.getInstance().warning(e.getMessage()+"");
            }
        }

        return gppConsentGranted;
    }

    /**
     * Get Advertising Id
     *
     * @return the advertising id string if exists or null
     */
    public String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * Get the CCPA String
     *
     * @return the CCPA string in  the SharedPreferences if exists or null
     */
    public SCSCcpaString getCcpaString() {
        Context context = (Context) contextRef.get();
        SCSCcpaString ccpaString = null;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String ccpaStringValue = prefs.getString("IABUSPrivacy_String", null);
            if (ccpaStringValue != null) {
                ccpaString = new SCSCcpaString(ccpaStringValue);
            }
        }
        return ccpaString;
    }

    /**
     * Get Custom Id
     *
     * @return the custom id string if exists or null
     */
    public String getCustomId() {
        return customId;
    }

    /**
     * Get the GPP string
     *
     * @return the GPP string in  the SharedPreferences if exists or null
     */

    public SCSGppString getGppString() {
        Context context = (Context) contextRef.get();
        SCSGppString gppString = null;
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Remains -1 when neither the string nor the int form can be read.
            int gppStringSpecVersion = -1;
            try {
              // Integer.valueOf(null) and non-numeric text throw NumberFormatException, and a
              // value stored as an int makes getString throw ClassCastException. Either way getInt
              // is tried next.
              gppStringSpecVersion = Integer.valueOf(prefs.getString("IABGPP_HDR_Version", null));
            } catch(Exception ignored){
              // not a valid string value, trying the value stored as an int
              try {
                gppStringSpecVersion = prefs.getInt("IABGPP_HDR_Version", -1);
              } catch(Exception keepGoing){

              }
            }
            String gppStringValue = prefs.getString("IABGPP_HDR_GppString", null);
            String gppSid = prefs.getString("IABGPP_GppSID", null);
            // Both the string and the SID are required. The version is passed as -1 when it is
            // unknown.
            if (gppStringValue != null && gppSid != null) {
                gppString = new SCSGppString(gppStringValue, gppSid, gppStringSpecVersion);
            }
        }
        return gppString;
    }

    public IdSource getIdSource() {
        return idSource;
    }

    /**
     * Get the TCF string
     *
     * @return the TCF string in  the SharedPreferences if exists or null
     */
    public SCSTcfString getTcfString() {
        SCSTcfString tcString = null;

        Context context = (Context) contextRef.get();
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String tcfStringValue = prefs.getString("IABTCF_TCString", null);
            // The newer key takes precedence. The older key is read only when the newer one is
            // absent.
            if (tcfStringValue == null) {
                // fall back to the older consent string key
                tcfStringValue = prefs.getString("IABConsent_ConsentString", null);
            }
            if (tcfStringValue != null) {
                tcString = new SCSTcfString(tcfStringValue, false);
            }
        }

        return tcString;
    }

    /**
     * Get Limit Ad Tracking status
     *
     * @return Limit Ad Tracking status value
     */
    public boolean isLimitAdTracking() {
        boolean limitAdTracking = false;
        Context context = (Context) contextRef.get();
        if (context != null) {
            limitAdTracking = HttpClientFactory.getLimitAdTracking(context);
        }
        return limitAdTracking;
    }

    //endregion
}
