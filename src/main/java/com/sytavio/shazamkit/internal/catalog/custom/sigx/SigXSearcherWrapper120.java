/*
 * Adapts the library Searcher to SigXSearcherWrapper. The searcher is built once over a set of
 * signature byte arrays at a given density, then queried with one raw signature at a time, and
 * closed when no longer needed.
 */
package com.sytavio.shazamkit.internal.catalog.custom.sigx;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.recognition.Searcher;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

public final class SigXSearcherWrapper120 implements SigXSearcherWrapper {
    private final Searcher searcher;

    public SigXSearcherWrapper120(byte[][] bArr, Searcher.Density density) {
        Intrinsics.checkNotNullParameter(bArr, "signatures");
        Intrinsics.checkNotNullParameter(density, "density");
        this.searcher = new Searcher(bArr, density);
    }

    @Override
    public void close() {
        // Releases the underlying searcher; search should not be called after this.
        this.searcher.close();
    }

    @Override
    public boolean isLoaded() {
        // Reads a static flag on Searcher, so the answer applies to the class, not to this
        // instance.
        return Searcher.isLoaded();
    }

    @Override
    public Searcher.Result search(RawSignature rawSignature) {
        Intrinsics.checkNotNullParameter(rawSignature, "rawSignature");
        return this.searcher.search(rawSignature.getData());
    }
}
