package com.sytavio.shazamkit.internal.catalog.custom.sigx;

import com.sytavio.recognition.Searcher;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

/**
 * A native Searcher over a custom catalog's signatures (SigXSearcherWrapper120). search gives
 * null when no signature matches.
 */
public interface SigXSearcherWrapper {
    void close();

    boolean isLoaded();

    Searcher.Result search(RawSignature rawSignature);
}
