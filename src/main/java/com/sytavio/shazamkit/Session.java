package com.sytavio.shazamkit;

import kotlin.coroutines.Continuation;

/**
 * The object used to perform matching. Used to match a signature against a catalog.
 */
public interface Session {

  /**
   * Returns the Catalog used for this session.
   * @return the catalog used by this session.
   */
  Catalog getCatalog();

  /**
   * Perform a match based on the provided signature.
   * @param signature Signature to match
   * @return a result indicating success or failure of the match attempt.
   */
  Object match(Signature signature, Continuation<? super MatchResult> continuation);
}
