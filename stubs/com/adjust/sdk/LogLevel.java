// Stand-in for the Adjust SDK's log levels.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Only VERBOSE exists here; the real enum also has DEBUG, INFO, WARN and ERROR, among others.
     */
    VERBOSE
}
