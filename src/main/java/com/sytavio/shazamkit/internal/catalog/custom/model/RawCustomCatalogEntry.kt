package com.sytavio.shazamkit.internal.catalog.custom.model

/**
 * One line of a custom catalog file: an [IdWithRawSignature] or an [IdWithMediaItem].
 */
internal interface RawCustomCatalogEntry
