/*
 * Chains several CountryResolver instances and returns the code from the first one, in list order,
 * that finds one. It returns null when none does or the list is empty.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class CombiningCountryResolver implements CountryResolver {
    @Override
    public CountryCode resolve(DeviceConfiguration deviceConfiguration) {
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");

        // The first resolver that yields a country code wins
        for (CountryResolver resolver : countryResolvers) {
            Intrinsics.checkNotNullParameter(resolver, "resolver");
            CountryCode countryCode = resolver.resolve(deviceConfiguration);
            if (countryCode != null) {
                return countryCode;
            }
        }
        return null;
    }

    /**
     * Kept as the caller's list without copying, so its order sets the priority.
     */
    private final List<CountryResolver> countryResolvers;

    public CombiningCountryResolver(List<? extends CountryResolver> countryResolvers) {
        Intrinsics.checkNotNullParameter(countryResolvers, "countryResolvers");

        // The unchecked cast only widens the element type for storage.
        this.countryResolvers = (List<CountryResolver>) countryResolvers;
    }
}
