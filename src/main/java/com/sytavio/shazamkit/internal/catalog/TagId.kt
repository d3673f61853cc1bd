package com.sytavio.shazamkit.internal.catalog

import java.util.UUID

/**
 * Internal class used to get ids for catalog tags.
 */
internal data class TagId(val value: UUID)
