/*
 * Returns the shared Base64Decoder singleton as a Function1, so each caller gets the same
 * instance.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.custom.mapper.Base64Decoder;

public final class Base64DecoderInjector {
    public static final Base64DecoderInjector INSTANCE = new Base64DecoderInjector();

    private Base64DecoderInjector() {}

    public final Function1 base64Decoder() {
        return Base64Decoder.INSTANCE;
    }
}
