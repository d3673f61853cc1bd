package com.sytavio.shazamkit.internal.catalog;

import K0.Intrinsics;

/**
 * CatalogBasedMatcherProvider throws this when a catalog's type has no matcher.
 */
public final class UnsupportedCatalogException extends Exception {

    public UnsupportedCatalogException(String str) {
        super(str);
        Intrinsics.f("message",
                             str);
    }
}
