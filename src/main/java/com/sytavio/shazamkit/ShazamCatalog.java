package com.sytavio.shazamkit;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

/**
 * Catalog backed by the remote music catalog.
 * @param minDurationInMs Minimum duration of the Signature to generate
 * @param maxDurationInMs Maximum duration of the Signature to generate
 * @param developerTokenProvider A DeveloperTokenProvider supplying the developer token used for matching
 * @param locale Locale of the reference catalog to use to perform the matching
 */
public final class ShazamCatalog implements Catalog {
    public final long minDurationInMs;
    public final long maxDurationInMs;
    public final DeveloperTokenProvider developerTokenProvider;
    public final Locale locale;

    /**
     * Durations are stored exactly as given; nothing here orders them or bounds them.
     */
    public ShazamCatalog(long minDurationInMs, long maxDurationInMs, DeveloperTokenProvider developerTokenProvider, Locale locale) {
        Intrinsics.checkNotNullParameter(developerTokenProvider,
                             "developerTokenProvider");
        this.minDurationInMs = minDurationInMs;
        this.maxDurationInMs = maxDurationInMs;
        this.developerTokenProvider = developerTokenProvider;
        this.locale = locale;
    }

    // Defaults: 3000 ms minimum and 12000 ms maximum duration when the mask bits are set
    public ShazamCatalog(long minDurationInMs, long maxDurationInMs, DeveloperTokenProvider developerTokenProvider, Locale locale, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Each bit replaces one argument. For example, mask 2 keeps the caller's minimum but uses
        // a 12000 ms maximum.
        this((mask & 1) != 0 ? 3000 : minDurationInMs, (mask & 2) != 0 ? 12000 : maxDurationInMs, developerTokenProvider, locale);
    }

    /**
     * CatalogBasedMatcherProvider passes this provider and the locale's device configuration to
     * the remote matcher.
     */
    public final DeveloperTokenProvider getDeveloperTokenProvider$library_release() {
        return this.developerTokenProvider;
    }

    public final Locale getLocale$library_release() {
        return this.locale;
    }

    @Override
    public long getMaximumQuerySignatureDurationInMs() {
        return this.maxDurationInMs;
    }

    @Override
    public long getMinimumQuerySignatureDurationInMs() {
        return this.minDurationInMs;
    }
}
