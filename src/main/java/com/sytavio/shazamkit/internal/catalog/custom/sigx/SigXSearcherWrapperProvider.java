/*
 * Builds a searcher over a batch of raw signatures. It unwraps each signature to its byte array,
 * keeps the input order, and wraps the result in SigXSearcherWrapper120 at high density.
 */
package com.sytavio.shazamkit.internal.catalog.custom.sigx;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.recognition.Searcher;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

import java.util.ArrayList;
import java.util.Collection;

public final class SigXSearcherWrapperProvider implements Function1 {
    @Override
    public Object invoke(Object obj) {
        return invoke((RawSignature[]) obj);
    }

    public SigXSearcherWrapper invoke(RawSignature[] rawSignatureArr) {
        Intrinsics.checkNotNullParameter(rawSignatureArr, "rawSignatures");
        Collection arrayList = new ArrayList(rawSignatureArr.length);
        for (RawSignature rawSignature : rawSignatureArr) {
            arrayList.add(rawSignature.getData());
        }
        // Passing a zero-length byte[][] lets toArray allocate a correctly sized array of that
        // type, so the cast below succeeds; an empty input gives an empty array.
        Object[] toArray = arrayList.toArray(new byte[0][]);
        return new SigXSearcherWrapper120((byte[][]) toArray, Searcher.Density.High);
    }
}
