/*
 * Builds the DeviceConfiguration, the country and language the storefront is chosen from, out of a
 * Locale.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront;

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.LocaleBasedDeviceConfiguration;

import java.util.Locale;

public final class DeviceConfigurationInjector {
    public static final DeviceConfigurationInjector INSTANCE = new DeviceConfigurationInjector();

    private DeviceConfigurationInjector() {
    }

    /**
     * A null locale means the device's default locale, read on every use.
     */
    public final DeviceConfiguration deviceConfiguration(Locale locale) {
        // The default-locale supplier is always passed alongside the given locale, which may be
        // null, so the configuration can fall back to it.
        return new LocaleBasedDeviceConfiguration(DefaultLocaleSupplier.INSTANCE, locale);
    }
}
