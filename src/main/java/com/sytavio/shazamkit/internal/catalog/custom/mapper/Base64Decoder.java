/*
 * Singleton function that turns a Base64 string into raw bytes with Android's decoder; the untyped
 * invoke casts its argument and hands it to the typed one.
 */
package com.sytavio.shazamkit.internal.catalog.custom.mapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import android.util.Base64;

public final class Base64Decoder implements Function1 {
    public static final Base64Decoder INSTANCE = new Base64Decoder();

    private Base64Decoder() {
    }

    @Override
    public Object invoke(Object obj) {
        // A non-String argument fails here with ClassCastException before any decoding starts.
        return invoke((String) obj);
    }

    public byte[] invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "input");
        // flag 0 is Base64.DEFAULT
        byte[] decode = Base64.decode(str, Base64.DEFAULT);
        Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
        return decode;
    }
}
