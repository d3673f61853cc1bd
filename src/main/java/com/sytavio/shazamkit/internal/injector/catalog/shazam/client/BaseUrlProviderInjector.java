package com.sytavio.shazamkit.internal.injector.catalog.shazam.client;

import com.sytavio.shazamkit.internal.catalog.shazam.client.BaseUrlProvider;

import java.net.MalformedURLException;
import java.net.URL;

public final class BaseUrlProviderInjector {
    public static final BaseUrlProviderInjector INSTANCE = new BaseUrlProviderInjector();

    /**
     * The catalog API's address is not in this copy of the library; this placeholder host is
     * where the app's proxy stand-in answers it.
     */
    private static final String BASE_URL = "https://api.shazamkit.example/";

    private BaseUrlProviderInjector() {
    }

    public final BaseUrlProvider baseUrlProvider() throws MalformedURLException {
        URL baseUrl = new URL(BASE_URL);
        return () -> baseUrl;
    }
}
