/*
 * Builds the retry matcher for streaming sessions, picking a recognition use case from the
 * concrete catalog type. getUseCaseFor maps a ShazamCatalog to the remote use case, and a
 * CustomCatalog that also implements LocalSearcher to the local one. retryMatcher then combines
 * that use case with the streaming signature generator, the result and error mappers, the random
 * tag id generator and the catalog itself.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.Catalog;
import com.sytavio.shazamkit.CustomCatalog;
import com.sytavio.shazamkit.ShazamCatalog;
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase;
import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException;
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher;
import com.sytavio.shazamkit.internal.catalog.shazam.RandomBasedTagIdGenerator;
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapperInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapperInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector;
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator;
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher;
import com.sytavio.shazamkit.internal.session.streaming.recognition.ShazamServiceBasedRetryMatcher;

import java.net.MalformedURLException;

public final class RetryMatcherInjector {
    public static final RetryMatcherInjector INSTANCE = new RetryMatcherInjector();

    private RetryMatcherInjector() {
    }

    /**
     * Checks run in order. ShazamCatalog is tested first, then anything that is not a
     * CustomCatalog is rejected, then a CustomCatalog must also be a LocalSearcher. For example, a
     * CustomCatalog that does not implement LocalSearcher reaches the last throw with "Custom
     * catalog not a Local Searcher".
     */
    private final RecognitionUseCase getUseCaseFor(Catalog catalog) throws UnsupportedCatalogException, MalformedURLException {
        if (catalog instanceof ShazamCatalog) {
            RecognitionUseCaseInjector recognitionUseCaseInjector = RecognitionUseCaseInjector.INSTANCE;
            DeviceConfigurationInjector deviceConfigurationInjector = DeviceConfigurationInjector.INSTANCE;
            // Both the token provider and the locale used to build the device configuration are
            // read from this ShazamCatalog instance, so the remote use case is configured entirely
            // by the catalog and not by the caller.
            return recognitionUseCaseInjector.remoteRecognitionUseCase(((ShazamCatalog) catalog).getDeveloperTokenProvider$library_release(), deviceConfigurationInjector.deviceConfiguration(((ShazamCatalog) catalog).getLocale$library_release()));
        }
        if (!(catalog instanceof CustomCatalog)) {
            throw new UnsupportedCatalogException("Unsupported Catalog");
        }
        if (catalog instanceof LocalSearcher) {
            return RecognitionUseCaseInjector.INSTANCE.localRecognitionUseCase((LocalSearcher) catalog);
        }
        throw new UnsupportedCatalogException("Custom catalog not a Local Searcher");
    }

    public final RetryMatcher retryMatcher(StreamingSignatureGenerator streamingSignatureGenerator, Catalog catalog) throws UnsupportedCatalogException, MalformedURLException {
        Intrinsics.checkNotNullParameter(streamingSignatureGenerator, "streamingSignatureGenerator");
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        // The catalog is null-checked before getUseCaseFor runs, so an unsupported catalog or a
        // remote setup failure surfaces here as UnsupportedCatalogException or
        // MalformedURLException before any matcher exists. RandomBasedTagIdGenerator.INSTANCE is
        // one instance passed to every matcher built here.
        return new ShazamServiceBasedRetryMatcher(streamingSignatureGenerator, getUseCaseFor(catalog), RecognitionResultToMatchResultMapperInjector.INSTANCE.recognitionResultToMatchResultMapper$library_release(), RecognitionErrorToShazamKitMatchExceptionMapperInjector.INSTANCE.recognitionErrorToShazamKitMatchExceptionMapper(), RandomBasedTagIdGenerator.INSTANCE, catalog);
    }
}
