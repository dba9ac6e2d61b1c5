/*
 * Checked exception that carries the response type, an HttpResultCode and an optional
 * TransportErrorCode, alongside the usual message and cause. The shorter constructors all delegate
 * to the five-argument one with errorCode null. As a result, getErrorCode is non-null only when
 * that constructor was given a code.
 */
package com.calroto.transport.response;

public class TransportException extends Exception {
    final ResponseType responseType;
    final HttpResultCode code;
    final TransportErrorCode errorCode;

    public TransportException(ResponseType responseType, HttpResultCode code, TransportErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.responseType = responseType;
        this.code = code;
        this.errorCode = errorCode;
    }

    public TransportException(ResponseType responseType, HttpResultCode code, String message) {
        this(responseType, code, null, message, null);
    }

    public TransportException(ResponseType responseType, HttpResultCode code, String message, Throwable cause) {
        this(responseType, code, null, message, cause);
    }

    public TransportException(ResponseType responseType, HttpResultCode code, Throwable cause) {
        // The message is taken from code.toString(), so code must be non-null here.
        this(responseType, code, null, code.toString(), cause);
    }

    public ResponseType getResponseType() {
        return responseType;
    }

    public HttpResultCode getCode() {
        return code;
    }

    public TransportErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // The message and cause are left out of this text; read them with getMessage and getCause.
        return "TransportException{" +
                "mResponseType=" + responseType +
                ", mCode=" + code +
                ", mErrorCode=" + errorCode +
                '}';
    }
}
