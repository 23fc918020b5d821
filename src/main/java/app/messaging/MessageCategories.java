/*
 * Builds the keys that MessageConstants.extractType splits again, e.g. "a" and "T" give a@@@T.
 */
package app.messaging;

/**
 * Keys of message categories: a name and a data type name.
 */
public class MessageCategories {
    public static String makeKey(String name, String type) {
        return name + MessageConstants.SEPARATOR + type;
    }
}
