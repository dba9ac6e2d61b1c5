package me.pear.network.callbacks;

import h.l;

/**
 * Decides whether a response counts as a success for the callback it wraps.
 */
public interface ResponseFilter<T> {
    boolean accept(l<T> response);
}
