/*
 * Derives a country code from the region part of the configured language tag, and returns null
 * when no valid code comes out.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.Locale;

public final class FromLanguageResolver implements CountryResolver {
    @Override
    public CountryCode resolve(DeviceConfiguration deviceConfiguration) {
        Intrinsics.checkNotNullParameter(deviceConfiguration, "deviceConfiguration");

        // Language tags use "-" where the configured language may use "_"
        String countryCode = Locale.forLanguageTag(
            StringsKt.replace(deviceConfiguration.getLanguage(), "_", "-", false)
        ).getCountry();

        // For example, pt_BR becomes pt-BR and yields BR; a bare en has no region, so getCountry
        // returns an empty string for this check to judge.
        if (CountryCode.Companion.isValidCountryCode(countryCode)) {
            Intrinsics.checkNotNull(countryCode);
            return new CountryCode(countryCode);
        }
        return null;
    }

    public FromLanguageResolver() {
    }
}
