package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

/**
 * The catalog storefront a match request goes to: a country code, or "-" when none is known.
 */
data class StoreFront(val id: String)
