/*
 * Pairs an Id with its MediaItem as one raw catalog entry.
 */
package com.sytavio.shazamkit.internal.catalog.custom.model

import com.sytavio.shazamkit.MediaItem

internal data class IdWithMediaItem(val id: Id, val mediaItem: MediaItem) : RawCustomCatalogEntry
