/*
 * Puts together the two recognition use cases, one that matches against a local searcher and one
 * that queries the remote service. Each is built from a recognition client, a mapper from that
 * client's result type to a recognition result, and an error mapper. The client and mappers come
 * from other injectors. Both use cases get their error mapper from the same injector method.
 */
package com.sytavio.shazamkit.internal.injector.catalog;

import com.sytavio.shazamkit.DeveloperTokenProvider;
import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase;
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher;
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalClientBasedRecognitionUseCase;
import com.sytavio.shazamkit.internal.catalog.shazam.client.RemoteClientBasedRecognitionUseCase;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration;
import com.sytavio.shazamkit.internal.injector.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapperInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.RecognitionClientInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionClientErrorToRecognitionErrorMapperInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapperInjector;

import java.net.MalformedURLException;

public final class RecognitionUseCaseInjector {
    public static final RecognitionUseCaseInjector INSTANCE = new RecognitionUseCaseInjector();

    private RecognitionUseCaseInjector() {}

    /**
     * Wraps a local client over the given searcher, together with the local-result mapper.
     */
    public final RecognitionUseCase localRecognitionUseCase(LocalSearcher catalog) {
        return new LocalClientBasedRecognitionUseCase(RecognitionClientInjector.INSTANCE.localRecognitionClient(catalog),
                LocalRecognitionToRecognitionResultMapperInjector.INSTANCE.localRecognitionToRecognitionResultMapper(),
                RecognitionClientErrorToRecognitionErrorMapperInjector.INSTANCE.recognitionClientErrorToRecognitionErrorMapper());
    }

    /**
     * Builds the remote client from the token provider and device configuration. Any
     * MalformedURLException raised while these parts are built passes straight to the caller.
     */
    public final RecognitionUseCase remoteRecognitionUseCase(DeveloperTokenProvider developerTokenProvider,
            DeviceConfiguration deviceConfiguration) throws MalformedURLException {
        return new RemoteClientBasedRecognitionUseCase(RecognitionClientInjector.INSTANCE.remoteRecognitionClient(
                developerTokenProvider, deviceConfiguration),
                ResponseBodyToRecognitionResultMapperInjector.INSTANCE.responseBodyToRecognitionResultMapper(),
                RecognitionClientErrorToRecognitionErrorMapperInjector.INSTANCE.recognitionClientErrorToRecognitionErrorMapper());
    }
}
