/*
 * Builds the two recognition clients. The local one wraps a caller-supplied LocalSearcher and runs
 * on the default coroutine dispatcher. The remote one is assembled from other injector singletons
 * that supply the base URL, the storefront and the no-match error mapping. Both factory methods
 * check their arguments for null before building anything, and each call returns a new client.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;

import com.sytavio.shazamkit.DeveloperTokenProvider;
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher;
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognitionClient;
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalSearcherBasedLocalRecognitionClient;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RemoteRecognitionClient;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RetrofitBasedRemoteRecognitionClient;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.StoreFrontProviderInjectorInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapperInjector;

import java.net.MalformedURLException;

public final class RecognitionClientInjector {
    public static final RecognitionClientInjector INSTANCE = new RecognitionClientInjector();

    public final LocalRecognitionClient localRecognitionClient(LocalSearcher catalog) {
        // Kotlin's null check throws, naming "catalog", before any client exists, so a null
        // searcher is never stored.
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        // Dispatchers.Default is the shared coroutine pool meant for CPU-bound work.
        return new LocalSearcherBasedLocalRecognitionClient(catalog, Dispatchers.getDefault());
    }

    public final RemoteRecognitionClient remoteRecognitionClient(DeveloperTokenProvider developerTokenProvider, DeviceConfiguration deviceConfiguration) throws MalformedURLException {
        Intrinsics.checkNotNullParameter(developerTokenProvider, "developerTokenProvider");
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");
        // A new storefront provider is built from the given configuration on each call, while the
        // no-match mapper is one shared object; MalformedURLException is declared, so callers must
        // handle it.
        return new RetrofitBasedRemoteRecognitionClient(BaseUrlProviderInjector.INSTANCE.baseUrlProvider(), developerTokenProvider, StoreFrontProviderInjectorInjector.INSTANCE.storeFrontProvider(deviceConfiguration), NoMatchExceptionErrorToRecognitionClientErrorMapperInjector.INSTANCE.noMatchExceptionErrorToRecognitionClientErrorMapper());
    }

    private RecognitionClientInjector() {
    }
}
