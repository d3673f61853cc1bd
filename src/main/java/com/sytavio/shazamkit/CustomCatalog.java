package com.sytavio.shazamkit;

import kotlin.coroutines.Continuation;

import java.io.InputStream;

import kotlin.Unit;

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
