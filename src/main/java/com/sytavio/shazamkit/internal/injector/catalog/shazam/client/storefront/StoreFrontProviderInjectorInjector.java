/*
 * Builds a DeviceBasedStoreFrontProvider from a caller's DeviceConfiguration and a freshly built
 * combined country resolver. RecognitionClientInjector calls this when assembling each remote
 * client.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceBasedStoreFrontProvider;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.StoreFrontProvider;

public final class StoreFrontProviderInjectorInjector {
    public static final StoreFrontProviderInjectorInjector INSTANCE = new StoreFrontProviderInjectorInjector();

    public final StoreFrontProvider storeFrontProvider(DeviceConfiguration deviceConfiguration) {
        // A null configuration throws here, before any resolver is built.
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");
        // Each call makes a new provider and a new resolver, so providers never share resolver
        // state.
        return new DeviceBasedStoreFrontProvider(deviceConfiguration, CountryResolverInjector.INSTANCE.countryResolver());
    }

    private StoreFrontProviderInjectorInjector() {
    }
}
