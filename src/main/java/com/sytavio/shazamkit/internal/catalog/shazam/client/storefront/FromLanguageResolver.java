package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import K0.i_2;

import S0.m_2;

import java.util.Locale;

public final class FromLanguageResolver implements CountryResolver {
    @Override
    public CountryCode resolve(DeviceConfiguration deviceConfiguration) {
        i_2.f("deviceConfiguration", deviceConfiguration);

        // Language tags use "-" where the configured language may use "_"
        String countryCode = Locale.forLanguageTag(
            m_2.p(deviceConfiguration.getLanguage(), "_", "-")
        ).getCountry();

        // Returns null when the language carries no valid country.
        if (CountryCode.Companion.isValidCountryCode(countryCode)) {
            i_2.c(countryCode);
            return new CountryCode(countryCode);
        }
        return null;
    }

    public FromLanguageResolver() {
    }
}
