package com.sytavio.shazamkit

/**
 * Represents the result of a match.
 */
sealed class MatchResult {
    /** The match was successful. */
    data class Match(
        /** A list of matched media items (more details about the matched result). */
        val matchedMediaItems: List<MatchedMediaItem>,
        /** The signature generated for the query audio. */
        val querySignature: Signature
    ) : MatchResult()

    /** The match was not successful. */
    data class NoMatch(
        /** The signature generated for the query audio. */
        val querySignature: Signature
    ) : MatchResult()

    /** There was an error during matching. */
    data class Error(
        /** The [ShazamKitMatchException] that represents the error. */
        val exception: ShazamKitMatchException,
        /** The signature generated for the query audio. This can be `null`. */
        val querySignature: Signature?
    ) : MatchResult()
}
