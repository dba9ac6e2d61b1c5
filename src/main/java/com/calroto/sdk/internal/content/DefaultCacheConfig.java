/*
 * Holds cache settings behind one lock: the cached content types, a maximum size and a current
 * size. Types are copied on the way in and out, so no caller shares the internal set.
 */
package com.calroto.sdk.internal.content;

import com.calroto.sdk.internal.ContentDefaults;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class DefaultCacheConfig implements CacheConfig {
    private final Object lock = new Object();
    private Set<String> types = new HashSet<>(Arrays.asList(ContentDefaults.TYPES));
    private long maxSize = 2048L;
    private long size = 0;

    public CacheConfig setMaxSize(long maxSize) {
        synchronized (lock) {
            // Values below 2048 are raised to it, so setMaxSize(100) stores 2048.
            this.maxSize = Math.max(2048L, maxSize);
            return this;
        }
    }

    public CacheConfig setTypes(Collection<String> types) {
        synchronized (lock) {
            // Null stays null rather than becoming an empty set, and getTypes returns it as null.
            this.types = types == null ? null : new HashSet<>(types);
            return this;
        }
    }

    @Override
    public Set<String> getTypes() {
        synchronized (lock) {
            return this.types == null ? null : new HashSet<>(this.types);
        }
    }

    @Override
    public long getMaxSize() {
        synchronized (lock) {
            return maxSize;
        }
    }

    /**
     * Stores the value as given; nothing here compares it with maxSize.
     */
    public CacheConfig setSize(long size) {
        synchronized (lock) {
            this.size = size;
            return this;
        }
    }

    @Override
    public long getSize() {
        synchronized (lock) {
            return size;
        }
    }
}
