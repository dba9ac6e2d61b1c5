package com.calroto.transport.config;

import java.net.URL;

/**
 * The chat server's URLs, one for each of its services.
 */
public interface UrlConfig {
    /**
     * This is the sync service's URL; content URLs are built beside it.
     */
    URL getCloudSyncUrl();

    URL getAtlasUrl();

    URL getAtlasTokenUrl();

    URL getInstallUrl();
}
