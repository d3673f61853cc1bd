package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import functions.Mapper;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.Base64Decoder;

public final class Base64DecoderInjector {
    public static final Base64DecoderInjector INSTANCE = new Base64DecoderInjector();

    private Base64DecoderInjector() {}

    /**
     * Returns the shared singleton, so every caller gets the same decoder.
     */
    public final Mapper base64Decoder() {
        return Base64Decoder.INSTANCE;
    }
}
