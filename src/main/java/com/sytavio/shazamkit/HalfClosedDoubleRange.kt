/*
 * Holds two Double bounds, filled by MediaItem from two-number lists.
 */
package com.sytavio.shazamkit

data class HalfClosedDoubleRange(val lowerBound: Double, val upperBound: Double)
