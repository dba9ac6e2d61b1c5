package com.calroto.transport.io;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * UrlUtils Generic URL helper methods
 */
public class UrlUtils {
    /**
     * Constructs a URL from a String, wrapping MalformedURLException to log
     * an Error and throw an IllegalStateException
     *
     * @param url String to construct URL from
     * @return URL
     */
    public static URL parseUrl(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException mue) {
            // 6 is the priority passed to isLoggable; the stdout logger ignores it and uses only
            // its flag.
            if (Log.isLoggable(android.util.Log.ERROR)) {
                Log.logError("MalformedURLException : Bad url " + url, mue);
            }
            throw new IllegalStateException("Bad url " + url);
        }
    }

    /**
     * Appends a path element to a URL, handling edge cases.
     * Throws IllegalStateException on MalformedURLException.
     *
     * @param rootUrl URL to append to
     * @param pathPart Path part to append to URL
     * @return URL with path part appended
     */
    public static URL appendPath(URL rootUrl, String pathPart) {
        String rootUrlString = rootUrl.toString();
        try {
            String separator = rootUrlString.endsWith("/") ? "" : "/";

            // Prevent duplicate separator
            if (pathPart.startsWith("/")) {
                pathPart = pathPart.substring(1);
            }

            return new URL(rootUrlString + separator + pathPart);
        } catch (MalformedURLException mue) {
            if (Log.isLoggable(android.util.Log.ERROR)) {
                Log.logError("MalformedURLException : Bad url " + rootUrl + "/" + pathPart, mue);
            }
            throw new IllegalStateException("Bad url " + rootUrl + "/" + pathPart);
        }
    }
}
