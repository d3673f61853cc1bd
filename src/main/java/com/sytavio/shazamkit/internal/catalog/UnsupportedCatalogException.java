/*
 * Checked exception for a Catalog that no SessionMatcher can serve; a null message is rejected.
 */
package com.sytavio.shazamkit.internal.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class UnsupportedCatalogException extends Exception {

    public UnsupportedCatalogException(String str) {
        super(str);
        Intrinsics.checkNotNullParameter(str,
                             "message");
    }
}
