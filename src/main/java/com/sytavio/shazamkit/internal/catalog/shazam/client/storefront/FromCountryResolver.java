/*
 * Takes the country code straight from the device configuration's country, and returns null when
 * CountryCode rejects it as invalid so a caller can try another source.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import kotlin.jvm.internal.Intrinsics;

public final class FromCountryResolver implements CountryResolver {
    public FromCountryResolver() {
    }

    @Override
    public CountryCode resolve(DeviceConfiguration deviceConfiguration) {
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");

        String country = deviceConfiguration.getCountry();

        return CountryCode.Companion.isValidCountryCode(country) ? new CountryCode(country) : null;
    }

}
