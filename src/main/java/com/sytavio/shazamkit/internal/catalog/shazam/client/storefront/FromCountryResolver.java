package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import K0.i_2;

public final class FromCountryResolver implements CountryResolver {
    public FromCountryResolver() {
    }

    @Override
    public CountryCode resolve(DeviceConfiguration deviceConfiguration) {
        i_2.f("deviceConfiguration", deviceConfiguration);

        String country = deviceConfiguration.getCountry();

        // Returns null rather than an invalid code, which lets a combining resolver move on to the
        // next resolver.
        return CountryCode.Companion.isValidCountryCode(country) ? new CountryCode(country) : null;
    }

}
