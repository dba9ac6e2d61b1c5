/*
 * Holds the app id, token, SDK version and user agent for API calls. It writes only the app id and
 * the user agent onto an OkHttp request builder as headers.
 */
package com.calroto.transport.response;

import com.squareup.okhttp.Request;

import java.util.UUID;

public class ApiRequestHeaders {
    private final Integer count = 10;
    private final UUID appId;
    private final String token;

    private final String userAgent;
    private final String sdkVersion;


    public ApiRequestHeaders(UUID appId, String token, String sdkVersion, String userAgent) {
        this.appId = appId;
        this.token = token;
        this.sdkVersion = sdkVersion;
        this.userAgent = userAgent;
    }

    /**
     * Turns null into an empty string so header() always gets a value; a UUID becomes its toString
     * text.
     */
    private static String toHeaderValue(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * header() replaces any earlier value under the same name instead of adding a second one; the
     * same builder is returned for chaining.
     */
    public Request.Builder applyHeaders(Request.Builder request) {
        return request
                .header("LAYER-APP-ID", toHeaderValue(getAppId()))
                .header("User-Agent", toHeaderValue(getUserAgent()));
    }

    public UUID getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
