package app.core

import com.sytavio.shazamkit.ShazamCatalog
import com.sytavio.shazamkit.ShazamKit

/**
 * Creates a session for matching against the given catalog.
 */
public suspend fun createSession(shazamCatalog: ShazamCatalog) =
    ShazamKit.createSession(shazamCatalog)
