// Stand-in for the Facebook SDK's HttpMethod (com.facebook), a sign-in service that can't be had
// here: the methods of the Graph requests that the stand-in answers.
package com.facebook;

public enum HttpMethod {
    GET,
    /**
     * No POST, unlike the SDK.
     */
    DELETE
}
