/*
 * Decides whether a Retrofit response is accepted, returning true to accept it.
 */
package me.pear.network.callbacks;

import retrofit2.Response;

public interface ResponseFilter<T> {
    boolean accept(Response<T> response);
}
