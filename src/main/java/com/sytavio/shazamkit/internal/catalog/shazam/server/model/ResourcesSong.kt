package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * A catalog song: its id is the Apple Music id and url its page; musicVideos holds the ids of its
 * music videos (include[songs]=music-videos).
 */
data class ResourcesSong(
    val id: String?,
    val url: String?,
    val genreNames: List<String>?,
    val musicVideos: List<String>?
)
