package com.sytavio.shazamkit.internal.catalog.shazam.client;

import java.net.URL;

/**
 * The base URL of the catalog match API that RetrofitBasedRemoteRecognitionClient calls.
 */
public interface BaseUrlProvider {
    URL provideBaseUrl();
}
