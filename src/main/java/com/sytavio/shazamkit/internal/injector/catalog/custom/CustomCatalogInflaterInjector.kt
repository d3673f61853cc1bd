/*
 * Builds the inflater that reads gzip-compressed custom catalog files and turns each line into a
 * raw catalog entry through a string mapper.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.CustomCatalogInflater
import com.sytavio.shazamkit.internal.catalog.custom.GZipBasedCustomCatalogInflater
import com.sytavio.shazamkit.internal.injector.catalog.custom.mapper.StringToRawCustomCatalogEntryMapperInjector

internal object CustomCatalogInflaterInjector {
    /**
     * Each call gives a new inflater; the mapper comes from the mapper injector's INSTANCE.
     */
    fun customCatalogInflater(): CustomCatalogInflater = GZipBasedCustomCatalogInflater(
        StringToRawCustomCatalogEntryMapperInjector.INSTANCE.stringToRawCustomCatalogEntryMapper()
    )
}
