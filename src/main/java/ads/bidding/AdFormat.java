package ads.bidding;

import androidx.annotation.NonNull;

import java.util.HashMap;

public enum AdFormat {
    UNKNOWN(-1),
    BANNER(0),
    INTERSTITIAL(1),
    REWARDED_VIDEO(2),
    NATIVE(3);

    private final int value;
    @NonNull
    private static HashMap<Integer, AdFormat> intToEnum = new HashMap<>();

    AdFormat(int value) {
        this.value = value;
    }

    /**
     * get numerical value of the enum.
     *
     * @return value of the enum
     */
    public int getValue() {
        return value;
    }

    /**
     * get enum by numerical value.
     *
     * @return enum by value
     */
    @NonNull
    public static AdFormat valueOf(int val) {
        // Overloads the built-in valueOf(String). Unmapped ints such as 7 return UNKNOWN; 2
        // returns REWARDED_VIDEO.
        AdFormat e = intToEnum.get(val);
        if (e == null) return UNKNOWN;
        return e;
    }

    // initialization of hashmap
    static {
        // Runs after the map initializer above, so the map exists. Each value must be unique, or a
        // later constant overwrites an earlier one.
        for (AdFormat e : AdFormat.values()) {
            intToEnum.put(e.value, e);
        }
    }
}
