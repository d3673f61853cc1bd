/*
 * Hands out a SigXSearcherWrapperProvider typed as a function from a RawSignature array to a
 * SigXSearcherWrapper, reached through one shared INSTANCE whose private constructor blocks other
 * instances.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.sigx;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapper;
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapperProvider;

public final class SigXSearcherWrapperProviderInjector {
    public static final SigXSearcherWrapperProviderInjector INSTANCE = new SigXSearcherWrapperProviderInjector();

    private SigXSearcherWrapperProviderInjector() {
    }

    /**
     * Each call builds a new provider, and nothing is cached here.
     */
    public final Function1<RawSignature[], SigXSearcherWrapper> sigXSearcherWrapperProvider() {
        return new SigXSearcherWrapperProvider();
    }
}
