/*
 * Reads a raw catalog from an input stream and resumes the continuation with the RawCustomCatalog
 * built from it.
 */
package com.sytavio.shazamkit.internal.catalog.custom;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog;

import java.io.InputStream;

public interface CustomCatalogInflater {

    Object inflate(InputStream inputStream, Continuation<? super RawCustomCatalog> continuation);
}
