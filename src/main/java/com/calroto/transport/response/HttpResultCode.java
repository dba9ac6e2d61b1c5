package com.calroto.transport.response;

import java.net.HttpURLConnection;

/**
 * Each constant carries a category that callers use to decide between retry and failure; the
 * category is fixed per constant.
 */
public enum HttpResultCode {

    OK(ResultCategory.SUCCESS),
    CREATED(ResultCategory.SUCCESS),
    NO_CONTENT(ResultCategory.SUCCESS),
    PARTIAL(ResultCategory.SUCCESS),
    UNEXPECTED_2xx(ResultCategory.SUCCESS),

    /**
     * ENHANCE_YOUR_CALM (420) is grouped with the client errors that can be retried, not with the
     * other 4xx codes.
     */
    ENHANCE_YOUR_CALM(ResultCategory.RECOVERABLE_CLIENT),
    CONNECTION_ERROR(ResultCategory.RECOVERABLE_CLIENT),
    MISMATCH_ERROR(ResultCategory.RECOVERABLE_CLIENT),

    SERVER_ERROR(ResultCategory.RECOVERABLE_SERVER),
    UNEXPECTED_5xx(ResultCategory.RECOVERABLE_SERVER),
    SERVICE_UNAVAILABLE(ResultCategory.RECOVERABLE_SERVER),

    UNEXPECTED_1xx(ResultCategory.UNRECOVERABLE_UNSPECIFIED),
    UNEXPECTED_3xx(ResultCategory.UNRECOVERABLE_UNSPECIFIED),
    INVALID_REQUEST(ResultCategory.UNRECOVERABLE_SPECIFIED),
    UNAUTHORIZED(ResultCategory.UNRECOVERABLE_SPECIFIED),
    FORBIDDEN(ResultCategory.UNRECOVERABLE_SPECIFIED),
    NOT_FOUND(ResultCategory.UNRECOVERABLE_SPECIFIED),
    CONFLICT(ResultCategory.UNRECOVERABLE_SPECIFIED),
    UNEXPECTED_4xx(ResultCategory.UNRECOVERABLE_UNSPECIFIED),
    /**
     * Never returned by fromHttpCode; it has to be set by code that handles the connection itself.
     */
    SSL_PINNING_ERROR(ResultCategory.UNRECOVERABLE_UNSPECIFIED),
    UNKNOWN(ResultCategory.UNRECOVERABLE_UNSPECIFIED),
    INVALID_RESPONSE(ResultCategory.UNRECOVERABLE_SPECIFIED),
    PROTOCOL_ERROR(ResultCategory.UNRECOVERABLE_SPECIFIED);

    public enum ResultCategory {
        SUCCESS,
        RECOVERABLE_CLIENT,
        RECOVERABLE_SERVER,
        UNRECOVERABLE_SPECIFIED,
        UNRECOVERABLE_UNSPECIFIED
    }

    ResultCategory category;

    HttpResultCode(ResultCategory category) {
        this.category = category;
    }

    /**
     * Maps a status to a constant. Exact matches come first, and any other value falls into a
     * range bucket. Example: 418 gives UNEXPECTED_4xx, 502 gives UNEXPECTED_5xx, and negative
     * values or 600 and above give UNKNOWN.
     */
    public static HttpResultCode fromHttpCode(int httpCode) {

        switch (httpCode) {
            // 2xx success
            case HttpURLConnection.HTTP_OK:
                return OK;
            case HttpURLConnection.HTTP_CREATED:
                return CREATED;
            case HttpURLConnection.HTTP_NO_CONTENT:
                return NO_CONTENT;
            case HttpURLConnection.HTTP_PARTIAL:
                return PARTIAL;

            case 420: // not a standard HTTP status code
                return ENHANCE_YOUR_CALM;

            // 503 service unavailable
            case HttpURLConnection.HTTP_UNAVAILABLE:
                return SERVICE_UNAVAILABLE;

            // 500 recoverable server error
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                return SERVER_ERROR;

            // 409 conflict
            case HttpURLConnection.HTTP_CONFLICT:
                return CONFLICT;

            // 404 not found
            case HttpURLConnection.HTTP_NOT_FOUND:
                return NOT_FOUND;

            // 403 forbidden
            case HttpURLConnection.HTTP_FORBIDDEN:
                return FORBIDDEN;

            // 401 unauthorized
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                return UNAUTHORIZED;

            // 400 invalid request
            case HttpURLConnection.HTTP_BAD_REQUEST:
                return INVALID_REQUEST;

            default:
                // Codes below 100 or 600 and above fall outside the HTTP status range, so they
                // count as UNKNOWN and are not retried.
                if (httpCode < 100) {
                    return UNKNOWN;
                } else if (httpCode < 200) {
                    return UNEXPECTED_1xx;
                } else if (httpCode < 300) {
                    return UNEXPECTED_2xx;
                } else if (httpCode < 400) {
                    return UNEXPECTED_3xx;

                } else if (httpCode < 500) {
                    // the ones we explicitly know about we handle in the code above and do not reach here
                    // if it's unknown 4xx, it is an unrecoverable error
                    return UNEXPECTED_4xx;

                } else if (httpCode < 600) {
                    // the ones we explicitly know about we handle in the code above and do not reach here
                    // if it's unknown 5xx, it is server and a recoverable error
                    return UNEXPECTED_5xx;

                } else {
                    // not a valid http status code
                    return UNKNOWN;
                }
        }
    }
}
