package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * This is the list of allowed verification events.
 */
public enum VerificationEvent {

    // monitored events

    /**
     * verificationNotExecuted event.
     */
    VERIFICATION_NOT_EXECUTED("verificationNotExecuted"),

    /**
     * The lists below name their members one by one, so a constant added here appears in none of
     * them until it is listed there too.
     */
    ;

    // supported events

    /**
     * The list of all supported events.
     */
    public static final List<VerificationEvent> SUPPORTED_EVENTS = Arrays.asList(VerificationEvent.VERIFICATION_NOT_EXECUTED
    );

    // non consumable events

    /**
     * The list of all non consumable events.
     */
    public static final List<VerificationEvent> NON_CONSUMABLE_EVENTS = Arrays.asList();

    // consumable events

    /**
     * The list of all consumable events.
     */
    public static final List<VerificationEvent> CONSUMABLE_EVENTS = Arrays.asList(VerificationEvent.VERIFICATION_NOT_EXECUTED
    );

    // attributes

    /**
     * The string representation of the Verification event name.
     */
    private final String eventName;

    /**
     * <p>Constructor.</p>
     *
     * @param eventName the string representation of the VerificationEvent name.
     */
    VerificationEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Returns the VerificationEvent identified by the given name. Returns null is not found.
     *
     * @param name the string representation of the VerificationEvent name.
     * @return the VerificationEvent, or null if not found.
     */
    @Nullable
    public static VerificationEvent enumValueFromEventName(@NonNull String name) {
        // Matches against the event name, not the constant name, ignoring case:
        // "VERIFICATIONNOTEXECUTED" matches, "VERIFICATION_NOT_EXECUTED" does not.
        for (VerificationEvent c : VerificationEvent.values()) {
            if (c.toString().equalsIgnoreCase(name)) {
                return c;
            }
        }
        // Callers must handle null for any unknown name.
        return null;
    }

    /**
     * Returns the string representation of the VerificationEvent name.
     */
    @NonNull
    @Override
    public String toString() {
        return eventName;
    }


}
