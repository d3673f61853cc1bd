/*
 * Holds both entry kinds in separate lists, each empty by default.
 */
package com.sytavio.shazamkit.internal.catalog.custom.model

internal data class RawCustomCatalog(
    val idWithMediaItems: List<IdWithMediaItem> = emptyList(),
    val idWithRawSignatures: List<IdWithRawSignature> = emptyList()
)
