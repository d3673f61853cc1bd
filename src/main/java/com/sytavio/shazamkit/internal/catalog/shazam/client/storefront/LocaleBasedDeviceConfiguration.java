/*
 * DeviceConfiguration backed by a Locale. A preset locale wins when one is given; otherwise the
 * supplied function provides the default locale on each call. The country and language are read
 * from whichever locale is chosen.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class LocaleBasedDeviceConfiguration implements DeviceConfiguration {
    public LocaleBasedDeviceConfiguration(Function0 getDefaultLocale, Locale presetLocale) {
        Intrinsics.checkNotNullParameter(getDefaultLocale, "getDefaultLocale");

        this.getDefaultLocale = getDefaultLocale;
        // May be null, which is what selects the default-locale supplier.
        this.presetLocale = presetLocale;
    }

    @Override
    public String getCountry() {
        // The supplier is invoked on every call, so a change to the default locale between calls
        // is seen; a null from it makes getCountry throw NullPointerException.
        Locale localeToUse = presetLocale != null ? presetLocale : (Locale) getDefaultLocale.invoke();
        String country = localeToUse.getCountry();
        Intrinsics.checkNotNullExpressionValue(country, "getCountry(...)");
        return country;
    }

    @Override
    public String getLanguage() {
        Locale localeToUse = presetLocale != null ? presetLocale : (Locale) getDefaultLocale.invoke();
        String language = localeToUse.getLanguage();
        Intrinsics.checkNotNullExpressionValue(language, "getLanguage(...)");
        return language;
    }

    private final Function0 getDefaultLocale;
    private final Locale presetLocale;
}
