/*
 * Supplies the JVM's current default Locale as a zero-argument Kotlin function, with one shared
 * INSTANCE.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.Locale;

final class DefaultLocaleSupplier extends Lambda implements Function0 {
    public static final DefaultLocaleSupplier INSTANCE = new DefaultLocaleSupplier();

    public DefaultLocaleSupplier() {
        // The 0 passed to Lambda is the arity and matches Function0.
        super(0);
    }

    @Override
    public final Locale invoke() {
        // The default is read on every invoke, so later changes are seen.
        Locale locale = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
        return locale;
    }
}
