/*
 * Holds a custom catalog's signatures and media items. populate loads them, and a signature's
 * position in getSignatures is the index used by getMediaItemForSignature.
 */
package com.sytavio.shazamkit.internal.catalog.custom;

import com.sytavio.shazamkit.MediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

import java.util.Set;

public interface CustomCatalogContents {

  Set<MediaItem> getMediaItemForSignature(long signatureIndex);

  RawSignature[] getSignatures();

  void populate(RawCustomCatalog fromCatalog);
}
