package com.calroto.sdk.query;

/**
 * What a Query selects (messages) and what waitForContent hands over (conversations).
 */
public interface Queryable {
    /**
     * A property that queries filter and sort on.
     */
    interface Property {
    }
}
