package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The body of a match request: the query signature.
 */
data class RequestBody(val signature: Signature)
