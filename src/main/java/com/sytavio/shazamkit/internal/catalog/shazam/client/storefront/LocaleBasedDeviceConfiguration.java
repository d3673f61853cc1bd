package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

import J0.a_2;

import K0.i_2;

import java.util.Locale;

/**
 * A non-null preset locale always wins over the default.
 */
public final class LocaleBasedDeviceConfiguration implements DeviceConfiguration {
    public LocaleBasedDeviceConfiguration(a_2 getDefaultLocale, Locale presetLocale) {
        i_2.f("getDefaultLocale", getDefaultLocale);

        this.getDefaultLocale = getDefaultLocale;
        this.presetLocale = presetLocale;
    }

    @Override
    public String getCountry() {
        // The default locale is fetched on each call, never cached, so it follows changes to the
        // default.
        Locale localeToUse = presetLocale != null ? presetLocale : (Locale) getDefaultLocale.invoke();
        String country = localeToUse.getCountry();
        i_2.e("getCountry(...)", country);
        return country;
    }

    @Override
    public String getLanguage() {
        // Same choice as getCountry, so both values come from the same locale source.
        Locale localeToUse = presetLocale != null ? presetLocale : (Locale) getDefaultLocale.invoke();
        String language = localeToUse.getLanguage();
        i_2.e("getLanguage(...)", language);
        return language;
    }

    private final a_2 getDefaultLocale;
    private final Locale presetLocale;
}
