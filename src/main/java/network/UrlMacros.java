/*
 * Substitutes map values for bracketed keys in a url; a token whose key is missing from the map
 * stays in the text.
 */
package network;

import java.util.Map;

/**
 * Fills the macros of a tracking url: each [KEY] of the map is replaced by its value.
 */
public abstract class UrlMacros {

    public static String replaceMacros(String url, Map<String, String> parameters) {
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // String.replace swaps every occurrence, so "a=[ID]&b=[ID]" with ID mapped to 7
            // becomes "a=7&b=7". A null value makes replace throw NullPointerException.
            url = url.replace("[" + parameter.getKey() + "]", parameter.getValue());
        }
        return url;
    }
}
