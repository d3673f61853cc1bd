package com.sytavio.shazamkit.internal.injector.catalog.custom.sigx;

import J0.l_2;

import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapperProvider;

public final class SigXSearcherWrapperProviderInjector {
    public static final SigXSearcherWrapperProviderInjector INSTANCE = new SigXSearcherWrapperProviderInjector();

    private SigXSearcherWrapperProviderInjector() {
    }

    /**
     * Returns a new SigXSearcherWrapperProvider on every call, so nothing is cached by this
     * injector.
     */
    public final l_2 sigXSearcherWrapperProvider() {
        return new SigXSearcherWrapperProvider();
    }
}
