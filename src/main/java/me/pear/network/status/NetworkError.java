/*
 * Kinds of request failure reported to callbacks; FacebookLogin maps NO_INTERNET to INTERNET.
 */
package me.pear.network.status;

public enum NetworkError {
    NO_INTERNET,
    GENERAL_ERROR,
    AUTHORIZATION
}
