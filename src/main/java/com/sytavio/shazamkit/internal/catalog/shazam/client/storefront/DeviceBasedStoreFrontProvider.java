/*
 * Supplies the storefront by asking a CountryResolver for the country of the given
 * DeviceConfiguration, and falls back to a fixed placeholder storefront when no country is found.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DeviceBasedStoreFrontProvider implements StoreFrontProvider {
    @Override
    public StoreFront provideStoreFront() {
        // Resolved anew on every call, so a change in the device configuration shows up in the
        // next storefront.
        CountryCode countryCode = countryResolver.resolve(deviceConfiguration);
        if (countryCode == null) {
            return FALLBACK_STOREFRONT;
        }
        // Only the code string is carried into the storefront.
        return new StoreFront(countryCode.getCode());
    }

    private final DeviceConfiguration deviceConfiguration;
    private final CountryResolver countryResolver;
    /**
     * Shared placeholder returned whenever resolution yields null; the Companion getter exposes
     * this same instance.
     */
    private static final StoreFront FALLBACK_STOREFRONT = new StoreFront("-");
    private static final Companion Companion = new Companion(null);

    public DeviceBasedStoreFrontProvider(DeviceConfiguration deviceConfiguration, CountryResolver countryResolver) {
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");
        Intrinsics.checkNotNullParameter(countryResolver, "countryResolver");

        this.deviceConfiguration = deviceConfiguration;
        this.countryResolver = countryResolver;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final StoreFront getFALLBACK_STOREFRONT() {
            return DeviceBasedStoreFrontProvider.FALLBACK_STOREFRONT;
        }
    }
}
