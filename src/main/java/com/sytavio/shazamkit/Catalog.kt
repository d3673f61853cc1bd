package com.sytavio.shazamkit

/**
 * A catalog to match signatures against: the remote ShazamCatalog or a CustomCatalog. Both
 * bounds are the signature durations, in milliseconds, a query to this catalog should have.
 */
interface Catalog {
    val minimumQuerySignatureDurationInMs: Long
    val maximumQuerySignatureDurationInMs: Long
}
