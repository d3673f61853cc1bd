package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * music-videos by id (read by ResourceMusicVideosTypeAdapter).
 */
data class ResourcesMusicVideos(val data: Map<String, ResourcesMusicVideo>)
