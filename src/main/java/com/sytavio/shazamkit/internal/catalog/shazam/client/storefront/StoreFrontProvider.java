/*
 * Supplies the StoreFront, a country code or "-", that match requests use.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront;

public interface StoreFrontProvider {
    StoreFront provideStoreFront();
}
