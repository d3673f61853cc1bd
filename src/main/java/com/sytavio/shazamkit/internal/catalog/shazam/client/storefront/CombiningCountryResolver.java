package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import K0.i_2;

import java.util.List;

/**
 * List order is priority order. With an empty list, or when every resolver returns null, the
 * result is null.
 */
public final class CombiningCountryResolver implements CountryResolver {
    @Override
    public CountryCode resolve(DeviceConfiguration deviceConfiguration) {
        i_2.f("deviceConfiguration", deviceConfiguration);

        // The first resolver that yields a country code wins
        for (CountryResolver resolver : countryResolvers) {
            i_2.f("resolver", resolver);
            CountryCode countryCode = resolver.resolve(deviceConfiguration);
            if (countryCode != null) {
                return countryCode;
            }
        }
        return null;
    }

    private final List<CountryResolver> countryResolvers;

    public CombiningCountryResolver(List<? extends CountryResolver> countryResolvers) {
        i_2.f("countryResolvers", countryResolvers);

        // Stored as given, not copied, so later changes to the caller's list are seen here.
        this.countryResolvers = (List<CountryResolver>) countryResolvers;
    }
}
