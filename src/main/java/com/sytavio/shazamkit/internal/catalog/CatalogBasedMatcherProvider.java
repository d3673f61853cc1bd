/*
 * Chooses a SessionMatcher from the runtime type of a Catalog. A ShazamCatalog gets a remote
 * matcher built from its token provider and a device configuration for its locale. A CustomCatalog
 * gets a local matcher only when it also implements LocalSearcher. Every other catalog raises
 * UnsupportedCatalogException.
 */
package com.sytavio.shazamkit.internal.catalog;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.Catalog;
import com.sytavio.shazamkit.CustomCatalog;
import com.sytavio.shazamkit.ShazamCatalog;
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher;
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector;
import com.sytavio.shazamkit.internal.injector.session.fixed.SessionMatcherInjector;
import com.sytavio.shazamkit.internal.session.fixed.MatcherProvider;
import com.sytavio.shazamkit.internal.session.fixed.SessionMatcher;

/**
 * Delivers SessionMatcher instances based on the Catalog type.
 */
public final class CatalogBasedMatcherProvider implements MatcherProvider {

    @Override
    public SessionMatcher provideMatcher(Catalog catalog) {
        try {
                Intrinsics.checkNotNullParameter(catalog, "catalog");
                if (catalog instanceof ShazamCatalog) {
                    SessionMatcherInjector sessionMatcherInjector = SessionMatcherInjector.INSTANCE;
                    ShazamCatalog shazamCatalog = (ShazamCatalog) catalog;
                    return sessionMatcherInjector.remoteMatcher(shazamCatalog.getDeveloperTokenProvider$library_release(), DeviceConfigurationInjector.INSTANCE.deviceConfiguration(shazamCatalog.getLocale$library_release()));
                } else if (!(catalog instanceof CustomCatalog)) {
                    // Only catalogs that are neither a ShazamCatalog nor a CustomCatalog reach
                    // this throw.
                    throw new UnsupportedCatalogException("Unsupported Catalog");
                } else if (catalog instanceof LocalSearcher) {
                    // The catalog object itself acts as the searcher.
                    return SessionMatcherInjector.INSTANCE.localMatcher((LocalSearcher) catalog);
                } else {
                    throw new UnsupportedCatalogException("Custom catalog not a Local Searcher");
                }
        } catch (Throwable throwable) {
            // Passes the caught throwable on unchanged, including the checked
            // UnsupportedCatalogException that the method does not declare.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable escapes without being
        // wrapped.
        throw (T) thrown;
    }
}
