package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * shazam-songs by id (read by ShazamSongsTypeAdapter).
 */
data class ShazamSongs(val data: Map<String, ShazamSong>)
