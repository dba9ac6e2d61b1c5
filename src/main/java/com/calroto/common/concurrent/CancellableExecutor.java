package com.calroto.common.concurrent;

/**
 * An executor whose pending and running work can be cancelled at once.
 */
public interface CancellableExecutor {
    /**
     * Every task already queued or running is covered, not only those still waiting.
     */
    void cancelAll();
}
