package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

/**
 * The device's country and language, as the storefront is chosen from them.
 */
public interface DeviceConfiguration {
    String getCountry();

    String getLanguage();
}
