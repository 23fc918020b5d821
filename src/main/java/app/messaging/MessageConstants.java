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
}
