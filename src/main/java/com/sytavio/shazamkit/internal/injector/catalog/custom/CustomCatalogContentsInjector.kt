/*
 * Creates a new MapBasedCustomCatalogContents on each call, so no two callers share one store of
 * catalog contents.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.CustomCatalogContents
import com.sytavio.shazamkit.internal.catalog.custom.MapBasedCustomCatalogContents

internal object CustomCatalogContentsInjector {
    fun customCatalogContents(): CustomCatalogContents = MapBasedCustomCatalogContents()
}
