package com.sytavio.shazamkit;

/**
 * The model for the SignatureGenerator object.
 */
public interface SignatureGenerator {

  /**
   * Appends audio samples to the signature being generated.
   * @param streamBuffer byteArray containing the samples
   * @param sampleRate sample rate of the audio sample
   * @param timestamp timestamp, in milliseconds, of the beginning of the sample window
   */
  void append(byte[] streamBuffer, int sampleRate, long timestamp);

  /**
   * Generates the signature from the appended samples.
   * @return The generated signature
   */
  Signature generateSignature();
}
