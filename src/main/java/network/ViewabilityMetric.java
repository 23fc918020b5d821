package network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * This is the list of allowed viewability metrics.
 */
public enum ViewabilityMetric {

    // monitored events

    /**
     * viewcount event.
     */
    VIEWCOUNT("viewcount"),

    /**
     * Each list below names its members explicitly; a constant added here must also be added to
     * the lists it belongs to.
     */
    ;

    // supported events

    /**
     * The list of all supported events.
     */
    public static final List<ViewabilityMetric> SUPPORTED_EVENTS = Arrays.asList(
            ViewabilityMetric.VIEWCOUNT
    );

    // non consumable events

    /**
     * The list of all non consumable events.
     */
    public static final List<ViewabilityMetric> NON_CONSUMABLE_EVENTS = Arrays.asList();

    // consumable events

    /**
     * The list of all consumable events.
     */
    public static final List<ViewabilityMetric> CONSUMABLE_EVENTS = Arrays.asList(
            ViewabilityMetric.VIEWCOUNT
    );

    // Viewability metrics
    public static final List<ViewabilityMetric> VIEWABILITY_METRICS = Arrays.asList(
            ViewabilityMetric.VIEWCOUNT
    );

    // attributes

    /**
     * The string representation of the Viewability metric name.
     */
    private final String metricName;

    /**
     * <p>Constructor.</p>
     *
     * @param eventName the string representation of the ViewabilityMetric name.
     */
    ViewabilityMetric(String eventName) {
        // The stored name, not the constant name, is what toString returns and what the lookup
        // compares against.
        this.metricName = eventName;
    }

    /*
     * Returns the ViewabilityMetric identified by the given name. Returns null is not found.
     *
     * @param name the string representation of the ViewabilityMetric name.
     * @return the ViewabilityMetric, or null if not found.
     */
    @Nullable
    public static ViewabilityMetric enumValueFromMetricName(@NonNull String name) {
        // Case is ignored: "VIEWCOUNT" and "ViewCount" both match, since the stored name is
        // "viewcount".
        for (ViewabilityMetric c : ViewabilityMetric.values()) {
            if (c.toString().equalsIgnoreCase(name)) {
                return c;
            }
        }
        // Unknown names give null, not an exception.
        return null;
    }

    /**
     * Returns the string representation of the ViewabilityMetric name.
     */
    @NonNull
    @Override
    public String toString() {
        return metricName;
    }


}
