package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * songs by id (read by ResourceSongsTypeAdapter).
 */
data class ResourcesSongs(val data: Map<String, ResourcesSong>)
