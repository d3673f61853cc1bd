package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

/**
 * Finds the country of a device configuration, or null when it can't tell.
 */
public interface CountryResolver {
    CountryCode resolve(DeviceConfiguration deviceConfiguration);
}
