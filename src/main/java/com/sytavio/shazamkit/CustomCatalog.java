package com.sytavio.shazamkit;

import A0.Continuation;

import java.io.InputStream;

import x0.Unit;

/**
 * The CustomCatalog interface.
 */
public interface CustomCatalog extends Catalog {

    /**
     * Add signatures and their associated MediaItems to this CustomCatalog.
     * @param catalog Raw catalog.
     */
    Object addFromCatalog(InputStream catalog, Continuation<? super ShazamKitResult<ShazamKitException, Unit>> continuation);
}
