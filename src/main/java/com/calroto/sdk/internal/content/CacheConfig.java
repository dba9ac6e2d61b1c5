package com.calroto.sdk.internal.content;

import java.util.Set;

/**
 * What the content cache keeps: the mime types it takes, its limit and the size it holds, in bytes.
 */
public interface CacheConfig {
    Set<String> getTypes();

    /**
     * New content is taken only while the held size plus its size stays within this limit.
     */
    long getMaxSize();

    long getSize();
}
