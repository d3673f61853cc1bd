/*
 * Turns a compressed catalog stream into a RawCustomCatalog. It decompresses raw deflate data on
 * the IO dispatcher, reads it line by line, and maps each line through the injected function. Each
 * result is sorted into media items or signatures by its type, and any other entry type is
 * dropped. Both lists are returned in file order.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithMediaItem
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithRawSignature
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GZipBasedCustomCatalogInflater(
    private val mapStringToRawCustomCatalogEntry: (String) -> RawCustomCatalogEntry
) : CustomCatalogInflater {

    override suspend fun inflate(stream: InputStream): RawCustomCatalog {
        val rawCustomCatalogItems: MutableList<IdWithMediaItem> = ArrayList()
        val rawSignaturesByCatalogIds: MutableList<IdWithRawSignature> = ArrayList()

        withContext(Dispatchers.IO) {
            // Raw deflate data without zlib header
            val inflater = Inflater(true)
            val inflaterInputStream = InflaterInputStream(stream, inflater)
            val reader = BufferedReader(InputStreamReader(inflaterInputStream))

            try {
                // forEachLine closes the reader when it finishes, and that also closes the
                // inflater stream and the caller's stream.
                reader.forEachLine { line ->
                    val rawItem = mapStringToRawCustomCatalogEntry(line)
                    if (rawItem is IdWithMediaItem) {
                        rawCustomCatalogItems.add(rawItem)
                    } else if (rawItem is IdWithRawSignature) {
                        rawSignaturesByCatalogIds.add(rawItem)
                    }
                }
            } finally {
                // InflaterInputStream does not end an Inflater passed to it, so its native memory
                // is released here, even if reading or mapping throws.
                inflater.end()
            }
        }

        // toList copies into read-only lists, so the mutable builders are not shared.
        return RawCustomCatalog(rawCustomCatalogItems.toList(), rawSignaturesByCatalogIds.toList())
    }
}
