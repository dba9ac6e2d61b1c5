package com.calroto.transport.response;

import com.calroto.transport.config.UrlConfig;
import com.calroto.transport.thrift.sync.Sync;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * The SDK's line to the chat server. A call to one of its thrift services travels as one HTTP POST
 * to that service's URL, in the compact protocol both ways, with the headers of ApiRequestHeaders.
 * A failed connection, an HTTP status other than 2xx, or a reply that carries an error comes back
 * as a TransportException. Calls made for a session name it: getHeaders().getToken().
 */
public class TransportClient {
    private static final MediaType THRIFT = MediaType.parse("application/x-thrift");

    private final OkHttpClient httpClient = new OkHttpClient();
    private final UrlConfig urls;
    private volatile ApiRequestHeaders headers;

    public TransportClient(UrlConfig urls, ApiRequestHeaders headers) {
        this.urls = urls;
        this.headers = headers;
    }

    public ApiRequestHeaders getHeaders() {
        return headers;
    }

    /**
     * Replaced when a session begins or ends, so that the token goes with the calls that follow.
     */
    public void setHeaders(ApiRequestHeaders headers) {
        this.headers = headers;
    }

    public interface SyncCall {
        com.calroto.transport.thrift.sync.Response call(Sync.Client sync) throws TException;
    }

    public ThriftResponse sync(SyncCall call) throws TransportException {
        ThriftResponse response;
        try {
            HttpTransport transport = new HttpTransport(ResponseType.SYNC, urls.getCloudSyncUrl());
            response = ThriftResponse.fromSyncResponse(call.call(new Sync.Client(new TCompactProtocol(transport))));
        } catch (TException e) {
            throw failure(ResponseType.SYNC, e);
        }
        TransportError error = response.getTransportError();
        if (error != null) {
            throw new TransportException(ResponseType.SYNC, HttpResultCode.OK, error.getCode(), error.getMessage(), null);
        }
        return response;
    }

    /**
     * An HTTP status was already made a TransportException where it came; a failure to connect is
     * a connection error, and a reply that can't be read is an invalid response.
     */
    private static TransportException failure(ResponseType type, TException e) {
        if (e.getCause() instanceof TransportException) return (TransportException) e.getCause();
        if (e.getCause() instanceof IOException) {
            return new TransportException(type, HttpResultCode.CONNECTION_ERROR, e.getCause().getMessage(), e.getCause());
        }
        return new TransportException(type, HttpResultCode.INVALID_RESPONSE, e.getMessage(), e);
    }

    /**
     * Collects what a call writes; flush posts it and keeps the reply for the call to read.
     */
    private class HttpTransport extends TIOStreamTransport {
        private final ResponseType type;
        private final URL url;

        HttpTransport(ResponseType type, URL url) throws TTransportException {
            super(new ByteArrayOutputStream());
            this.type = type;
            this.url = url;
        }

        @Override
        public void flush() throws TTransportException {
            byte[] body = ((ByteArrayOutputStream) outputStream_).toByteArray();
            Request request = headers.applyHeaders(new Request.Builder().url(url))
                    .post(RequestBody.create(THRIFT, body))
                    .build();
            try {
                Response response = httpClient.newCall(request).execute();
                byte[] reply = response.body().bytes();
                if (!response.isSuccessful()) {
                    HttpResultCode code = HttpResultCode.fromHttpCode(response.code());
                    throw new TTransportException(new TransportException(type, code, response.code() + " " + response.message()));
                }
                inputStream_ = new ByteArrayInputStream(reply);
            } catch (IOException e) {
                throw new TTransportException(e);
            }
        }
    }
}
