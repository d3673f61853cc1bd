package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * A shazam-song; songs holds the ids of its songs (include[shazam-songs]=songs).
 */
data class ShazamSong(
    val id: String?,
    val title: String?,
    val artist: String?,
    val webUrl: String?,
    val artwork: Artwork?,
    val isrc: String?,
    val songs: List<String>?
)
