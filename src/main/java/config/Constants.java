/*
 * Holds constants; DefaultMode has the single value NONE.
 */
package config;

public abstract class Constants {

    public enum DefaultMode {
        NONE
    }
}
