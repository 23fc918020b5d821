package app.ads;

import java.util.Date;

/**
 * A string value with its timestamp and id. Fields are set directly.
 */
class CacheEntry {

    String value;
    Date timestamp;
    int id;

    CacheEntry() {
    }
}
