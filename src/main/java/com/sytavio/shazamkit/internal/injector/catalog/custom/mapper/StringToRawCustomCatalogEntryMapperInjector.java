/*
 * Supplies a mapper from a string to a RawCustomCatalogEntry, built on the shared Base64 decoder.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.StringToRawCustomCatalogEntryMapper;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry;

public final class StringToRawCustomCatalogEntryMapperInjector {
    public static final StringToRawCustomCatalogEntryMapperInjector INSTANCE = new StringToRawCustomCatalogEntryMapperInjector();

    private StringToRawCustomCatalogEntryMapperInjector() {}

    /**
     * Creates a new mapper on every call, unlike the other custom mapper injectors here, which
     * return shared singletons.
     */
    public final Function1<String, RawCustomCatalogEntry> stringToRawCustomCatalogEntryMapper() {
        return new StringToRawCustomCatalogEntryMapper(Base64DecoderInjector.INSTANCE.base64Decoder());
    }
}
