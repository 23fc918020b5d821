package app.messaging;

/**
 * Separator of the parts of a message's data ("id@@@mask", "key@@@TYPE"), as RestManager.executeJoined joins them.
 */
public class MessageConstants {
    public static final String SEPARATOR = "@@@";

    /** The last part of the data: the type name of a key made by MessageCategories.makeKey. */
    public static String extractType(String data) {
        String[] parts = data.split(SEPARATOR);
        return parts[parts.length - 1];
    }

    /** The first part of the data: the id ("42" of "42@@@h"). */
    public static String parseId(String data) {
        return data.split(SEPARATOR)[0];
    }

    /** The second part of the data: the value ("h" of "42@@@h"); null when there is none. */
    public static String parseValue(String data) {
        String[] parts = data.split(SEPARATOR);
        return parts.length > 1 ? parts[1] : null;
    }
}
