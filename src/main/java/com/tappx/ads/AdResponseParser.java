/*
 * Parses an ad server reply into an AdResponse, and separately reads click data from response
 * headers. parseResponse accepts only replies whose type header equals typeBanner. It then decodes
 * the JSON body, takes the first entry of the ads array, and takes the first entry of that entry's
 * ad list. The format string of that creative picks one of three nested parsers. Every nested
 * parser extends BaseAdParser, which first builds the shared AdResponse (preview, refresh
 * interval, video settings) and can apply common per-asset settings and trackers. The parser then
 * appends its own assets. All JSON key strings are resolved once at class load through
 * AesCipher.decryptWithDefault.
 */
package com.tappx.ads;

import android.webkit.URLUtil;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseParser {

    // String Encryption
    private static final String keyType = AesCipher.decryptWithDefault("alkSd/cjeMOnRhI1+y0Fgw");
    /**
     * Header holding the flag that parseClickInfo turns into the allow-click boolean.
     */
    private static final String keyCloseable = AesCipher.decryptWithDefault("kZlsOHt4BykwnGQBWo5ciQ");
    private static final String keyUrl = AesCipher.decryptWithDefault("vDgIOL0Ac/85bIB4sUn2dg");
    /**
     * Header for the click tracking URL; when it is absent the value passed to AdClickInfo is
     * null.
     */
    private static final String keyTrackingUrl = AesCipher.decryptWithDefault("VbMgRD4jVg4hNau0Ow7yWHX5dBZylyqDyPIjra0JMrA");

    /**
     * Value the type header must equal, or parseResponse rejects the whole response.
     */
    private static final String typeBanner = AesCipher.decryptWithDefault("1q4Tai3wDb2MQqLGMlXWKA");
    private static final String keySize = AesCipher.decryptWithDefault("Ypb0Y+Bwk+1t+7smcFdG1A");
    private static final String keyDuration = AesCipher.decryptWithDefault("599+F93HTw8BiCWqhZvpbg");
    private static final String keyPreview = AesCipher.decryptWithDefault("5QC143OfnCSHz6Qob48zjw");
    private static final String keyAds = AesCipher.decryptWithDefault("5tpnADUSNVMo811vh+0aQg");
    private static final String keyCreative = AesCipher.decryptWithDefault("SqpPvk8irMqN8w+v8tiyLQ");
    /**
     * Array inside each ad entry; only its element at index 0 is parsed.
     */
    private static final String keyAdList = AesCipher.decryptWithDefault("JdAT7MA9BRnuPDOVrPeeow");

    private static final String keyCover = AesCipher.decryptWithDefault("5QC143OfnCSHz6Qob48zjw");
    private static final String keyAssetUrl = AesCipher.decryptWithDefault("9t6DMyQu6/layV+6385mYA");
    private static final String keyHtmlData = AesCipher.decryptWithDefault("R8PyMpqljzVTyo9+cm1FSQ");
    /**
     * Field of the creative whose value selects the parser in parseAdObject.
     */
    private static final String keyAdFormat = AesCipher.decryptWithDefault("CPmECwoKiVmG+iJ0MlZTGw");
    private static final String keyEventType = AesCipher.decryptWithDefault("IYjaWtJdNVvJ9o4lGEAEPQ");
    /**
     * Array on the parent object that parseTrackers reads tracker definitions from.
     */
    private static final String keyEvents = AesCipher.decryptWithDefault("c/QHsaKZYZo6h3HduZbzJQ");
    private static final String keyUnused = AesCipher.decryptWithDefault("xw200bKYryB30Zb0Lw7kSw");
    private static final String keyRating = AesCipher.decryptWithDefault("E6wP0gQWd6JkjeO3zCufDA");
    private static final String keyRefresh = AesCipher.decryptWithDefault("uLQdmzsqZKCWVrn/r9NNjw");
    private static final String keyTimeout = AesCipher.decryptWithDefault("059dRJrrR63BOjtfQhIlBQ");
    private static final String keySkipEnabled = AesCipher.decryptWithDefault("3A9EbwOoE7xbyGPmGqp52A");
    private static final String keyLabel = AesCipher.decryptWithDefault("cYSlvP/mLA0HiW8/pxMxwQ");
    private static final String keyPosition = AesCipher.decryptWithDefault("rZfxquew/M5Ba9XqIDjqkQ");
    private static final String keyAlignment = AesCipher.decryptWithDefault("NxhDsoF69B2eCxJEHadk9g");
    private static final String keyMuted = AesCipher.decryptWithDefault("8sl8ifXVa98P9pOjHiTQIw");
    private static final String keyTemplate = AesCipher.decryptWithDefault("D2EnG8fXGao6QFzY7BlapA");
    private static final String keyCaption = AesCipher.decryptWithDefault("Wxh+DaU7vJ/Ds/qxD/OhUA");
    private static final String keyOrientation = AesCipher.decryptWithDefault("S1hjmkAI1bWtp38U5lYUBw");
    private static final String keyMaxDuration = AesCipher.decryptWithDefault("cWq6l3p0ObCKXB9xQoSknLapkHzQbOJlP+0vGj37mb0");
    private static final String keyMinDuration = AesCipher.decryptWithDefault("WgPbUDxGLqxTu7CjclZTSQ");
    private static final String keyWidth = AesCipher.decryptWithDefault("h/7tvUFOLhOQT6vc/WAZGg");
    /**
     * Returned by getSizeKey; parseVideoSettings stores its value as the rendering value of
     * VideoSettings.
     */
    private static final String keyRefreshRate = AesCipher.decryptWithDefault("iXDnEG6Kv3IeeHczUxLzJg");
    private static final String keyMetadata = AesCipher.decryptWithDefault("lRlonuUx36Ak2FTvbHzcZQ");
    private static final String keyHeight = AesCipher.decryptWithDefault("8WuaXSgkv0houUtzRf104A");
    private static final String keyPostData = AesCipher.decryptWithDefault("u5leHTASYAUMycMgEnFyag");
    private static final String keyClickable = AesCipher.decryptWithDefault("hhbhT5xv1dlQaxPkMv4AzQ");
    private static final String keyDeliveryEvent = AesCipher.decryptWithDefault("6urH3DYjXcTrVgipMBth0A");
    private static final String keyDeliveryUrl = AesCipher.decryptWithDefault("Tq/6BzgC7QFiD3flm0VWJg");
    private static final String keyMethod = AesCipher.decryptWithDefault("EeqiGpktqPIo8FqIY5L5Gw");
    private static final String keyPostDataValue = AesCipher.decryptWithDefault("YAjHRq+5q7vTck0hvKuHgA");
    /**
     * The four type strings below are compared, in order, against the creative format in
     * parseAdObject.
     */
    private static final String typeVast = AesCipher.decryptWithDefault("J6xwyZwxZoE3V4vmDtoW2w");
    private static final String typeHtml = AesCipher.decryptWithDefault("PlUILcxr/nyrM9B48jcWOQ");
    private static final String typeVideo = AesCipher.decryptWithDefault("93poZZjBiuurmpEnoLn+8A");
    private static final String typeNative = AesCipher.decryptWithDefault("OwINE7I1OlDbXaPClfMqJg");

    private final BannerParser bannerParser;
    private final InterstitialParser interstitialParser;
    private final VastParser vastParser;

    /**
     * Lets callers supply the three parser instances; the public constructor below builds default
     * ones.
     */
    AdResponseParser(BannerParser bannerParser, InterstitialParser interstitialParser, VastParser vastParser) {
        this.bannerParser = bannerParser;
        this.interstitialParser = interstitialParser;
        this.vastParser = vastParser;
    }

    /**
     * Key of the settings object, read from both creative and parent objects by the base parser.
     */
    static String getSettingsKey() {
        return keyEventType;
    }

    static String getPreviewKey() {
        return keyPreview;
    }

    static String getTemplateKey() {
        return keyTemplate;
    }

    static String getMethodKey() {
        return keyMethod;
    }

    static String getPostDataKey() {
        return keyPostDataValue;
    }

    /**
     * The three getters below return keys consumed by parseVideoSettings, which maps them to
     * rendering, bitrate and codec respectively.
     */
    static String getSizeKey() {
        return keyRefreshRate;
    }

    static String getWidthKey() {
        return keyPostData;
    }

    static String getHeightKey() {
        return keyMetadata;
    }

    /**
     * Any exception thrown while reading or decoding the body is rethrown as a bare
     * AdParseException, including invalid JSON, a missing ads array, a missing required field or a
     * wrong value type. Callers therefore see one failure type, and the cause is not kept.
     */
    private AdResponse parseJsonBody(final NetworkResponse response) throws AdParseException {
        final String body;
        try {
            body = response.getBody();
            return parseFirstAd(response, new JSONObject(body).getJSONArray(keyAds));
        } catch (Exception ex) {
            throw new AdParseException();
        }
    }

    /**
     * A missing type header gives null, which never equals typeBanner, so the response is rejected
     * before the body is touched.
     */
    public AdResponse parseResponse(final NetworkResponse response) throws AdParseException {
        final String type = (String) response.headers.get(AdResponseParser.keyType);

        if (!typeBanner.equals(type)) {
            throw new AdParseException();
        }

        return parseJsonBody(response);
    }

    /**
     * Builds click info purely from headers plus the body. URLUtil.isValidUrl returns false for
     * null, so a missing URL header fails. Only the header value "1", ignoring case, allows the
     * click; any other value or absence gives false.
     */
    public AdClickInfo parseClickInfo(NetworkResponse response) throws AdParseException {
        final String url = (String) response.headers.get(AdResponseParser.keyUrl);

        if (!URLUtil.isValidUrl(url)) {
            throw new AdParseException();
        }

        final String allowClick = (String) response.headers.get(AdResponseParser.keyCloseable);
        final boolean allowClickBoolean = "1".equalsIgnoreCase(allowClick);

        final String body;
        // A body shorter than 10 characters is treated as no redirect. For example, a 9-character
        // body yields null, while a 10-character body is passed through as is.
        final String redirect = (body = response.getBody()) == null || body.length() < 10 ? null : body;
        final String clickTrackingUrl = (String) response.headers.get(AdResponseParser.keyTrackingUrl);

        return new AdClickInfo(allowClickBoolean, url, redirect, clickTrackingUrl);
    }

    /**
     * BannerParser receives the ConfigSource because it filters image URLs; the other two parsers
     * need no dependencies.
     */
    public AdResponseParser(ConfigSource configSource) {
        this(new AdResponseParser.BannerParser(configSource),
                new AdResponseParser.InterstitialParser(),
                new AdResponseParser.VastParser());
    }

    /**
     * An empty ads array fails; elements after index 0 are ignored. A non-object first element
     * throws JSONException, which parseJsonBody converts.
     */
    private AdResponse parseFirstAd(final NetworkResponse response, final JSONArray adArray) throws AdParseException, JSONException {
        if (adArray.length() < 1) {
            throw new AdParseException();
        }

        final JSONObject adElement = adArray.getJSONObject(0);

        return parseAdObject(adElement);
    }

    /**
     * adObj is passed on as the parent object, so preview, events and rating come from it, while
     * settings and the asset come from the chosen creative. The mapping is typeNative to
     * parseCustomAd (base data only, no asset), typeVast to parseImageAd, typeHtml to parseVideoAd
     * and typeVideo to parseVastAd. Any other format, including a missing one via getString,
     * fails.
     */
    private AdResponse parseAdObject(JSONObject adObj) throws AdParseException, JSONException {
        final JSONArray adList = adObj.getJSONArray(keyAdList);

        if (adList.length() < 1) {
            throw new AdParseException();
        }

        final JSONObject adElement = adList.getJSONObject(0);
        final String type = adElement.getString(keyAdFormat);

        if (typeNative.equals(type)) {
            return bannerParser.parseCustomAd(adObj, adElement);
        } else if (typeVast.equals(type)) {
            return bannerParser.parseImageAd(adObj, adElement);
        } else if (typeHtml.equals(type)) {
            return interstitialParser.parseVideoAd(adObj, adElement);
        } else if (typeVideo.equals(type)) {
            return vastParser.parseVastAd(adObj, adElement);
        }

        throw new AdParseException();
    }

    static class InterstitialParser extends BaseAdParser {

        /**
         * Requires the asset URL field, since getString throws if it is absent. Duration and
         * orientation values are applied only when positive, so 0, negatives or a missing key
         * leave the VideoAsset's own defaults.
         */
        private VideoAsset buildVideoAsset(final JSONObject creativeObject) throws JSONException {
            final String videoUrl = creativeObject.getString(keyAssetUrl);
            final VideoAsset videoAsset = new VideoAsset(videoUrl);
            final JSONObject settings = creativeObject.optJSONObject(getSettingsKey());
            videoAsset.setInline(false);

            // Substituting an empty object keeps applyCommonSettings running with its defaults.
            // Timeout, expiration, transition, alignment, trackers and rating are therefore always
            // set for video, unlike images.
            final JSONObject s = settings == null ? new JSONObject() : settings;
            applyCommonSettings(videoAsset, creativeObject, s);

            final int minDuration = s.optInt(keyMinDuration, -1);

            if (minDuration > 0) {
                videoAsset.setMinDuration(minDuration);
            }

            final int orientation = s.optInt(keyOrientation, -1);

            if (orientation > 0) {
                videoAsset.setOrientation(Integer.valueOf(orientation));
            }

            // Position defaults to 1, so without settings the asset is fullscreen, not inline.
            // Only 0 or a negative value makes it inline, which also replaces the earlier
            // setInline(false).
            final boolean fullscreen = s.optInt(keyPosition, 1) > 0;

            videoAsset.setInline(!fullscreen);

            final int maxDuration = s.optInt(keyMaxDuration, -1);

            if (maxDuration > 0) {
                videoAsset.setMaxDuration(Integer.valueOf(maxDuration));
            }

            return videoAsset;
        }

        /**
         * The base response is built before the asset, so a missing asset URL aborts the whole
         * parse through the thrown JSONException.
         */
        public AdResponse parseVideoAd(final JSONObject parentAdObj, final JSONObject creativeObject) throws JSONException {
            final AdResponse response = parseBaseAd(parentAdObj, creativeObject);
            final VideoAsset asset = buildVideoAsset(creativeObject);

            response.getAdDataList().add(asset);

            return response;
        }
    }


    static class BannerParser extends BaseAdParser {
        private final ConfigSource configSource;

        BannerParser(ConfigSource configSource) {
            this.configSource = configSource;
        }

        /**
         * The size field is mandatory here (getString throws if absent), but an unparsable value
         * such as "big" only yields a 0x0 image. For example, "320x50" gives width 320 and height
         * 50. Without a settings object no common settings are applied, so timeout, trackers and
         * rating stay unset.
         */
        private ImageAsset buildImageAsset(JSONObject creativeObject) throws JSONException {
            final String url = creativeObject.getString(keyAssetUrl);
            final String urlFiltered = configSource.filterUrl(url);
            final JSONObject settings = creativeObject.optJSONObject(getSettingsKey());
            final ImageAsset imageAsset = new ImageAsset(urlFiltered);

            final int[] size = parseSize(creativeObject.getString(keySize));

            if (size != null) {
                imageAsset.setWidth(size[0]);
                imageAsset.setHeight(size[1]);
            } else {
                imageAsset.setWidth(0);
                imageAsset.setHeight(0);
            }

            if (settings != null) {
                applyImageOptions(imageAsset, creativeObject, settings);
            }

            return imageAsset;
        }

        /**
         * Integer flags count as true only when greater than 0. Position defaults to 1, so a
         * missing value means fullscreen. A missing orientation falls back to
         * AdDefaults.DEFAULT_ORIENTATION.
         */
        protected void applyImageOptions(ImageAsset imageAsset, JSONObject creativeObject,
                JSONObject settings) {
            applyCommonSettings(imageAsset, creativeObject, settings);
            imageAsset.setSkipEnabled(settings.optInt(keySkipEnabled, 0) > 0);
            imageAsset.setMuted(settings.optInt(keyMuted, 0) > 0);
            imageAsset.setLabel(settings.optInt(keyLabel, 0));
            imageAsset.setFullscreen(settings.optInt(keyPosition, 1) > 0);
            imageAsset.setOrientation(settings.optInt(keyOrientation, AdDefaults.DEFAULT_ORIENTATION));
        }

        public AdResponse parseImageAd(final JSONObject parentAdObj, final JSONObject creativeObject) throws JSONException {
            final AdResponse response = parseBaseAd(parentAdObj, creativeObject);
            final ImageAsset imageAsset = buildImageAsset(creativeObject);

            response.getAdDataList().add(imageAsset);

            return response;
        }

    }

    /**
     * Turns the creative's html data into zero or more HtmlAssets, one per tag entry. A tag that
     * cannot be parsed is dropped without failing the response.
     */
    static class VastParser extends BaseAdParser {
        private static final String keyVastTag = AesCipher.decryptWithDefault("93poZZjBiuurmpEnoLn+8A");
        private static final String keyVastIndex = AesCipher.decryptWithDefault("z1WSfDFTLljcsXuTNgQuhw");
        private static final String keyVastWrapper = AesCipher.decryptWithDefault("TpIeqY5wTOn5nxfmmaemDg");
        private static final String keyVastDuration = AesCipher.decryptWithDefault("HdGvihwA9tMW9jAtG5Z60Q");
        private static final String keyVastMedia = AesCipher.decryptWithDefault("YESpEXhzZPY6QF+iX8uR8g");
        private static final String keyVastMacros = AesCipher.decryptWithDefault("I/pQEmQKlNm3lpGS1bYL+Q");
        private static final String keyVastClickTag = AesCipher.decryptWithDefault("iG+mgBqNtiuZUD3OEMyj7g");
        private static final String keyVastTypeA = AesCipher.decryptWithDefault("F/t8yr5FjQKjF6cIbBfYMixH+Fztgcl0R+2/K6oLtTgAyMZUaugwtGwADx5ljGYC");
        private static final String keyVastTypeB = AesCipher.decryptWithDefault("F/t8yr5FjQKjF6cIbBfYMixH+Fztgcl0R+2/K6oLtTjG9Fb6F0/lw1+DOmSdANB4awFmKet7rldflQ3Vwu0LPQ");
        private static final String keyVastTypeC = AesCipher.decryptWithDefault("F/t8yr5FjQKjF6cIbBfYMixH+Fztgcl0R+2/K6oLtTjmEHAcJTV3zsDPJHayyv88");
        private static final String keyVastEvent = AesCipher.decryptWithDefault("WbAHWTB1FBrtYHVp67i8eA");
        private static final String keyVastVersion = AesCipher.decryptWithDefault("wD7tiqYisob3SCbvprbs4Q");
        private static final String keyVastKind = AesCipher.decryptWithDefault("KkIRPS49FJ604X5/25Zilw");

        /**
         * The tag kind decides whether a size is mandatory: three kinds require it and one does
         * not. Any other kind, or any JSON or parse failure, returns null, so the caller skips
         * just this tag.
         */
        private AdData parseHtmlAd(final JSONObject parentAdObject,
                final JSONObject vastTag, final int vastIndex) {
            try {
                final String type = vastTag.getString(keyVastKind);
                if (keyVastTypeA.equals(type) || keyVastTypeB.equals(type)
                        || keyVastEvent.equals(type)) {
                    return createHtmlAd(parentAdObject, vastTag, vastIndex, true);
                } else if (keyVastTypeC.equals(type)) {
                    return createHtmlAd(parentAdObject, vastTag, vastIndex, false);
                }
                return null;
            } catch (final JSONException | AdParseException e) {
                return null;
            }
        }

        /**
         * settingsObject is the creative object, so settings and size come from it, while media,
         * index and macros come from the tag's wrapper. Wrapper and media are required. The
         * wrapper index overrides the index passed in from the html data.
         */
        private HtmlAsset createHtmlAd(final JSONObject settingsObject,
                final JSONObject vastTag, final int vastIndex, boolean sizeRequired)
                throws AdParseException, JSONException {

            final HtmlAsset htmlAsset = new HtmlAsset();
            // Trackers are set here first; the macro substitution below only rewrites trackers
            // that already exist.
            applyOptionalSettings(htmlAsset, settingsObject);

            final JSONObject wrapper = vastTag.getJSONObject(keyVastWrapper);
            final String media = wrapper.getString(keyVastMedia);
            final int index = wrapper.optInt(keyVastIndex, vastIndex);

            htmlAsset.setIndex(index);
            htmlAsset.setMedia(media);

            final JSONObject jsonMacros = wrapper.optJSONObject(keyVastMacros);
            applyMacros(jsonMacros, htmlAsset);

            // optString returns an empty string for a missing key, which has no "x", so parseSize
            // yields null. That fails the tag only when a size is required.
            final int[] size = parseSize(settingsObject.optString(keySize));
            if (size != null) {
                htmlAsset.setWidth(size[0]);
                htmlAsset.setHeight(size[1]);
            } else if (sizeRequired) {
                throw new AdParseException();
            }

            return htmlAsset;
        }

        /**
         * Replaces every literal occurrence of the key in each tracker URL. Pattern.quote makes
         * regex metacharacters in the key match as plain text. Matcher.quoteReplacement makes a
         * "$" or "\" in the value be inserted as plain text too. Payload and
         * method are carried over unchanged.
         */
        private void replaceMacro(AdData adData, String key, String value) {
            TrackingEvent event;

            event = adData.getDeliveryTracker();
            if (event != null) {
                // For example, with key "{ts}" and value "12$3", the URL "a?t={ts}&b={ts}" becomes
                // "a?t=12$3&b=12$3".
                String payload = event.getUrl().replaceAll(Pattern.quote(key), Matcher.quoteReplacement(value));
                adData.setDeliveryTracker(new TrackingEvent(payload, event.getPayload(), event.getMethod()));
            }

            event = adData.getImpressionTracker();
            if (event != null) {
                String payload = event.getUrl().replaceAll(Pattern.quote(key), Matcher.quoteReplacement(value));
                adData.setImpressionTracker(new TrackingEvent(payload, event.getPayload(), event.getMethod()));
            }

            event = adData.getClickTracker();
            if (event != null) {
                String payload = event.getUrl().replaceAll(Pattern.quote(key), Matcher.quoteReplacement(value));
                adData.setClickTracker(new TrackingEvent(payload, event.getPayload(), event.getMethod()));
            }

            event = adData.getSaasTracker();
            if (event != null) {
                String payload = event.getUrl().replaceAll(Pattern.quote(key), Matcher.quoteReplacement(value));
                adData.setSaasTracker(new TrackingEvent(payload, event.getPayload(), event.getMethod()));
            }
        }

        /**
         * Macros are applied one after another to the same trackers. A value that contains another
         * macro's key can therefore be replaced again if that key comes later in iteration. A key
         * whose value cannot be read as a string is skipped, and the others still apply.
         */
        private void applyMacros(final JSONObject jsonMacros, final AdData adData) {
            if (null == jsonMacros) {
                return;
            }

            Iterator<String> keys = jsonMacros.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                try {
                    String value = jsonMacros.getString(key);
                    replaceMacro(adData, key, value);
                } catch (JSONException ex) {
                    // swallow json exceptions
                }
            }
        }

        /**
         * The html data object and its tag array are required, and a missing one throws. The
         * default index is 0 when absent. A tag that returns null is skipped, and the click tag
         * defaults to an empty string via optString.
         */
        public AdResponse parseVastAd(JSONObject parentAdObj, final JSONObject creativeObject) throws JSONException {
            final AdResponse response = parseBaseAd(parentAdObj, creativeObject);
            final JSONObject htmlData = creativeObject.getJSONObject(keyHtmlData);
            final int vastIndex = htmlData.optInt(keyVastIndex);
            final JSONArray multiVastTag = htmlData.getJSONArray(keyVastTag);

            for (int i = 0; i < multiVastTag.length(); i++) {
                final JSONObject vastTag = multiVastTag.getJSONObject(i);
                final AdData adData = parseHtmlAd(creativeObject, vastTag, vastIndex);
                if (adData != null) {
                    adData.setClickTag(vastTag.optString(keyVastClickTag));
                    response.getAdDataList().add(adData);
                }
            }

            return response;
        }

    }

    static abstract class BaseAdParser {
        static final String typeLeftToRight = AesCipher.decryptWithDefault("Z0s98+TEac+mapO900zQZA");
        static final String typeRightToLeftBounce = AesCipher.decryptWithDefault("UjhhaCwcEZ+voViDfkR/pA");
        static final String typeLeftToRightLabel = AesCipher.decryptWithDefault("SNfY2H1acX2p46/zyMOc/g");
        static final String typeLeftToRightBounce = AesCipher.decryptWithDefault("On2W1poIktAVirYlBse78g");
        static final String typeNone = AesCipher.decryptWithDefault("LC4el1lDkKxbZdxa4Qatkw");
        static final String typeRandom = AesCipher.decryptWithDefault("rj1rf34CVwuKwyr8EiViZg");

        /**
         * Lower-cases with Locale.US, so "L" gives 2 and "P" gives 1. Any other string, including
         * the empty string that optString returns for a missing key, gives 0.
         */
        private int parseAlignment(final String alignmentString, final int defaultAlignment) {
            if (alignmentString == null) {
                return defaultAlignment;
            }

            final String source = alignmentString.toLowerCase(Locale.US);

            switch (source) {
                case "l":
                    return 2;
                case "p":
                    return 1;
                default:
                    return 0;
            }
        }

        /**
         * Allows callers to pass a null settings object and still get the fallback value.
         */
        private int optIntOr(final JSONObject object, final String key, final int fallback) {
            return object != null ? object.optInt(key, fallback) : fallback;
        }

        /**
         * Null is treated as the none code. Unrecognised codes, including the empty string, also
         * yield NONE.
         */
        private TransitionType parseTransition(String transitionCode) {
            if (transitionCode == null) {
                transitionCode = typeNone;
            }

            if (typeLeftToRightLabel.equals(transitionCode)) {
                return TransitionType.LEFT_TO_RIGHT;
            } else if (typeLeftToRightBounce.equals(transitionCode)) {
                return TransitionType.LEFT_TO_RIGHT_BOUNCE;
            } else if (typeLeftToRight.equals(transitionCode)) {
                return TransitionType.RIGHT_TO_LEFT;
            } else if (typeRightToLeftBounce.equals(transitionCode)) {
                return TransitionType.RIGHT_TO_LEFT_BOUNCE;
            } else if (typeRandom.equals(transitionCode)) {
                return TransitionType.RANDOM;
            } else if (typeNone.equals(transitionCode)) {
                return TransitionType.NONE;
            }

            return TransitionType.NONE;
        }

        /**
         * Each entry needs a name and a URL, and an entry missing either, or not an object, is
         * skipped alone. The method defaults to "get", and anything other than "post" (ignoring
         * case) is GET. A payload is taken only for POST and is the serialized post data object,
         * otherwise an empty string. Known names set one tracker each, a later entry with the same
         * name overwrites an earlier one, and unknown names are ignored.
         */
        private void parseTrackers(final AdData adData, final JSONArray events) {
            if (events == null) {
                return;
            }

            for (int i = 0, j = events.length(); i < j; i++) {
                try {
                    final JSONObject event = events.getJSONObject(i);
                    final String eventName = event.getString(keyDeliveryEvent);
                    final String eventUrl = event.getString(keyDeliveryUrl);
                    final String methodRaw = event.optString(getMethodKey(), "get").toLowerCase(Locale.US);
                    final TrackingEvent.HttpMethod method = "post".equals(methodRaw) ? TrackingEvent.HttpMethod.POST : TrackingEvent.HttpMethod.GET;

                    String payload = "";
                    if (method == TrackingEvent.HttpMethod.POST) {
                        JSONObject postData = event.optJSONObject(getPostDataKey());
                        if (postData != null) {
                            payload = postData.toString();
                        }
                    }

                    final TrackingEvent trackingEvent = new TrackingEvent(eventUrl, payload, method);
                    switch (eventName) {
                        case "imp":
                            adData.setImpressionTracker(trackingEvent);
                            break;
                        case "clk":
                            adData.setClickTracker(trackingEvent);
                            break;
                        case "del":
                            adData.setDeliveryTracker(trackingEvent);
                            break;
                        case "saas":
                            adData.setSaasTracker(trackingEvent);
                            break;
                    }
                } catch (JSONException ex) {
                    // Ignore JSON parsing failures
                }
            }
        }

        /**
         * With null settings every number is -1, the codec is null and scaleable is false. The
         * codec is read only when its key exists, so a present empty value gives an empty string
         * rather than null.
         */
        private void parseVideoSettings(final JSONObject settings, final AdResponse response) {
            final int videoWidth = optIntOr(settings, keyWidth, -1);
            final int videoRendering = optIntOr(settings, getSizeKey(), -1);
            final int videoHeight = optIntOr(settings, keyHeight, -1);
            final int videoBitrate = optIntOr(settings, getWidthKey(), -1);
            final String videoCodec = settings != null && settings.has(getHeightKey()) ? settings.optString(getHeightKey()) : null;
            final boolean videoScaleable = optIntOr(settings, keyClickable, -1) > 0;
            final VideoSettings videoSettings = new VideoSettings(videoCodec, videoWidth, videoRendering,
                    videoHeight, videoBitrate, videoScaleable);

            response.setVideoSettings(videoSettings);
        }

        /**
         * A preview is set only when present and non-empty. VideoSettings are always set, even
         * without a settings object.
         */
        protected AdResponse parseBaseAd(JSONObject parentAdObj, JSONObject creativeObject) {
            final JSONObject settings = creativeObject.optJSONObject(getSettingsKey());
            final AdResponse response = new AdResponse();

            if (parentAdObj.has(getPreviewKey())) {
                String preview = parentAdObj.optString(getPreviewKey());
                if (!preview.isEmpty()) {
                    response.setPreview(preview);
                }
            }

            final int refresh = optIntOr(settings, keyRefresh, -1);

            if (refresh >= 0) {
                // Refresh is given in seconds and stored in milliseconds, so 30 becomes 30000. A
                // missing value (-1) leaves the interval unset, while 0 sets it to 0. Values above
                // 2147483 overflow the int multiplication.
                response.setRefreshInterval(refresh * 1000);
            }

            parseVideoSettings(settings, response);

            return response;
        }

        /**
         * Without a settings object on the given object nothing is applied, including trackers and
         * rating.
         */
        protected void applyOptionalSettings(final AdData adData, final JSONObject parentAdObject) {
            JSONObject settings;

            settings = parentAdObject.optJSONObject(getSettingsKey());
            if (settings == null) {
                return;
            }

            applyCommonSettings(adData, parentAdObject, settings);
        }

        protected void applyCommonSettings(
                final AdData adData,
                final JSONObject parentAdObject,
                final JSONObject creativeSettings) {
            // Timeout is read in seconds with a default of 1200, so missing gives 1200000 ms and
            // 30 gives 30000 ms.
            final int timeout = creativeSettings.optInt(keyTimeout, 20 * 60) * 1000;

            adData.setTimeout(timeout);
            // A timeout of 0 or less sets the expiration to now plus Integer.MAX_VALUE
            // milliseconds. The sum is computed as a long because currentTimeMillis is a long.
            adData.setExpirationTime(System.currentTimeMillis() + (timeout <= 0 ? Integer.MAX_VALUE : timeout));
            adData.setTransition(parseTransition(creativeSettings.optString(getTemplateKey())));
            adData.setAlignment(parseAlignment(creativeSettings.optString(keyAlignment), 0));

            parseTrackers(adData, parentAdObject.optJSONArray(keyEvents));

            // optDouble returns NaN for a missing or non-numeric value, so a rating is set only
            // when a number is present.
            final double rating = parentAdObject.optDouble(keyRating);
            if (!Double.isNaN(rating)) {
                adData.setRating((float) rating);
            }
        }

        /**
         * Parses only the base data of the ad.
         *
         * @param parentAdObj  The root object of the ad response.
         * @param creativeObject The creative object within the JsonObject.
         * @return The parsed AdResponse object.
         */
        AdResponse parseCustomAd(JSONObject parentAdObj, JSONObject creativeObject) {
            return parseBaseAd(parentAdObj, creativeObject);
        }

        /**
         * Parses a size string expected to be {@code [width]x[height]}.
         *
         * @param widthXheight Size string.
         * @return Array containing width and height, or null if the string could not be parsed.
         */
        protected int[] parseSize(String widthXheight) {
            // The input must not be null, since contains would throw. Cases: "320x50" gives {320,
            // 50}; "1x2x3" gives {1, 2}, because extra parts are ignored; "320x" gives null,
            // because split drops the trailing empty part; "x50" gives null, because parsing the
            // empty width throws.
            if (!widthXheight.contains("x")) {
                return null;
            }

            final String[] parts = widthXheight.split("x");

            if (parts.length < 2) {
                return null;
            }

            try {
                final int width = Integer.parseInt(parts[0]);
                final int height = Integer.parseInt(parts[1]);

                return new int[]{width, height};
            } catch (Exception ex) {
                return null;
            }
        }
    }
}
