/*
 * Builds session matchers for fixed sessions in two flavours: one backed by a local catalog
 * searcher, and one backed by the remote recognition use case configured with a developer token
 * provider and a device configuration. Both methods construct the same
 * RecognitionUseCaseBasedSessionMatcher. They differ only in the recognition use case they pass.
 * The match mapper and the error mapper come from the same injectors in both cases. The object
 * holds no state and is reached through INSTANCE.
 */
package com.sytavio.shazamkit.internal.injector.session.fixed;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.DeveloperTokenProvider;
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration;
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapperInjector;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapperInjector;
import com.sytavio.shazamkit.internal.session.fixed.RecognitionUseCaseBasedSessionMatcher;
import com.sytavio.shazamkit.internal.session.fixed.SessionMatcher;

import java.net.MalformedURLException;

public final class SessionMatcherInjector {
    public static final SessionMatcherInjector INSTANCE = new SessionMatcherInjector();

    private SessionMatcherInjector() {
    }

    /**
     * Rejects a null catalog before any dependency is built, then wraps the local recognition use
     * case for that catalog together with the match-to-media-items mapper and the
     * error-to-exception mapper.
     */
    public final SessionMatcher localMatcher(LocalSearcher catalog) {
        Intrinsics.checkNotNullParameter(catalog, "catalog");
        return new RecognitionUseCaseBasedSessionMatcher(
                RecognitionUseCaseInjector.INSTANCE.localRecognitionUseCase(catalog),
                MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper(),
                RecognitionErrorToShazamKitMatchExceptionMapperInjector.INSTANCE.recognitionErrorToShazamKitMatchExceptionMapper()
        );
    }

    /**
     * Same assembly as localMatcher, but the use case comes from the remote builder, which is
     * where the declared MalformedURLException can arise. Both arguments are null-checked first,
     * so a missing one fails before anything is constructed.
     */
    public final SessionMatcher remoteMatcher(DeveloperTokenProvider developerTokenProvider, DeviceConfiguration deviceConfiguration) throws MalformedURLException {
        Intrinsics.checkNotNullParameter(developerTokenProvider, "developerTokenProvider");
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");
        return new RecognitionUseCaseBasedSessionMatcher(
                RecognitionUseCaseInjector.INSTANCE.remoteRecognitionUseCase(developerTokenProvider, deviceConfiguration),
                MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper(),
                RecognitionErrorToShazamKitMatchExceptionMapperInjector.INSTANCE.recognitionErrorToShazamKitMatchExceptionMapper()
        );
    }
}
