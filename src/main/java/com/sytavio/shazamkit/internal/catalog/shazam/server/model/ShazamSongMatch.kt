package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * One matched shazam-song, by id, with the meta the request asks for (meta=matchOffset,frequencySkew).
 */
data class ShazamSongMatch(val id: String?, val meta: MatchMeta?)
