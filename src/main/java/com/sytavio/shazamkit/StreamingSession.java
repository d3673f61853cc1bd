package com.sytavio.shazamkit;

import kotlinx.coroutines.flow.Flow;

/**
 * The object used to perform matching. Used to match a stream of signatures against a catalog.
 */
public interface StreamingSession {

  /**
   * Returns the flow of recognition results.
   * @return the flow of recognition results.
   */
  Flow recognitionResults();

  /**
   * Returns the Catalog used for this session.
   * @return the catalog reference used for this session.
   */
  Catalog getCatalog();

  /**
   * Perform matching on a stream of audio data.
   * @param streamBuffer byteArray containing the samples
   * @param sampleRate sample rate of the audio sample
   * @param timestamp timestamp, in milliseconds, of the beginning of the sample window
   */
  void matchStream(byte[] streamBuffer, int sampleRate, long timestamp);
}
