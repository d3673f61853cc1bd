package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * A failure the catalog reports for the query, such as "sh.001" (invalid signature).
 */
data class Exceptions(val code: String?)
