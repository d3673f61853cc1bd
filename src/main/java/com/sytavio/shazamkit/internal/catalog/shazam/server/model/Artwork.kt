package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * url is a template with {w}, {h} and {f} (ArtworkToURLMapper fills them in).
 */
data class Artwork(val url: String?, val width: Int?, val height: Int?)
