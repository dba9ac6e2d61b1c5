/*
 * Keys for stored JSON objects; each constant's name is the preference key.
 */
package me.pear.data.keys;

public enum CacheKey {
    MATCHES,
    USER,
    LAST_LOCATION
}
