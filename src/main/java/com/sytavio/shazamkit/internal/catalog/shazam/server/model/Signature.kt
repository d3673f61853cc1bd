package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * A signature as sent to the catalog: a data URI, "data:audio/vnd.shazam.sig;base64,...".
 */
data class Signature(val uri: String)
