package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * matchOffset is in seconds from the start of the song.
 */
data class MatchMeta(val matchOffset: Float?, val frequencySkew: Float?)
