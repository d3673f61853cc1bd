/*
 * Couples a MatchError with an optional cause; errors count as unrecoverable unless flagged.
 */
package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MatchError

internal data class RecognitionError(
    val matchError: MatchError,
    val cause: Throwable?,
    val isRecoverable: Boolean = false
)
