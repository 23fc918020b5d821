/*
 * Static helpers that split separator-joined strings with String.split, which treats the separator
 * as a regular expression. "@@@" contains no special characters, so it splits literally.
 */
package app.messaging;

/**
 * Separator of the parts of a message's data ("id@@@mask", "key@@@TYPE"), as RestManager.executeJoined joins them.
 */
public class MessageConstants {
    public static final String SEPARATOR = "@@@";

    /** The last part of the data: the type name of a key made by MessageCategories.makeKey. */
    public static String extractType(String data) {
        String[] parts = data.split(SEPARATOR);
        // With no separator the whole string comes back, e.g. data "5" gives "5".
        return parts[parts.length - 1];
    }

    /** The id part of an "id@@@count" key. */
    public static String getId(String key) {
        return part(key, 0);
    }

    /** The count part of an "id@@@count" key; null when the key has none. */
    public static String getCount(String key) {
        return part(key, 1);
    }

    private static String part(String key, int index) {
        String[] parts = key.split(SEPARATOR);
        // For example, "7@@@2" gives "7" at index 0 and "2" at index 1, while "7" alone gives null
        // at index 1.
        return index < parts.length ? parts[index] : null;
    }
}
