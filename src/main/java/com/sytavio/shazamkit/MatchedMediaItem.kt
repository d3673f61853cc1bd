package com.sytavio.shazamkit

import android.annotation.SuppressLint

import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * Represents the detailed information about the media item that was matched to the query audio.
 *
 * Contains information about the matched media item as well as some information about the match.
 */
class MatchedMediaItem(mediaItem: MediaItem,
                       /**
                        * The estimated skew in the tempo between the matching section in
                        * the catalog item and the query audio.
                        */
                       internal val speedSkew: Float? = null,
                       /**
                        * The estimated skew in the main frequency between the matching section
                        * in the catalog item and the query audio.
                        */
                       val frequencySkew: Float? = null,
                       /**
                        * The offset (in milliseconds) from the beginning of the catalog item at which
                        * the matching section begins.
                        */
                       val matchOffsetInMs: Float? = null,
                       /**
                        * The time stamp at which the matching media started to play.
                        */
                       internal val audioStartTimestamp: OffsetTimestamp) : MediaItem(mediaItem) {

    /**
     * Recomputed on every read and null when matchOffsetInMs is null. For example, an offset of
     * 5000 with 1200 ms passed since the timestamp yields 6200.
     */
    @get:SuppressLint("SimpleDateFormat")
    val predictedCurrentMatchOffset: Float?
        get() = matchOffsetInMs?.plus(audioStartTimestamp.timePassedSinceTimestampInMs)

    /**
     * audioStartTimestamp is left out of equality and hashCode, so two items that differ only in
     * that timestamp compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact class, so a plain MediaItem with the same parameters is never equal
        // to this item.
        if (other?.javaClass != MatchedMediaItem::class.java) return false

        other as MatchedMediaItem

        if (!super.equals(other)) return false
        if (speedSkew != other.speedSkew) return false
        if (frequencySkew != other.frequencySkew) return false
        if (matchOffsetInMs != other.matchOffsetInMs) return false
        return true
    }

    /**
     * Mixes the same fields that equals compares, which keeps equal items' hash codes equal.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (speedSkew?.hashCode() ?: 0)
        result = 31 * result + (frequencySkew?.hashCode() ?: 0)
        result = 31 * result + (matchOffsetInMs?.hashCode() ?: 0)
        return result
    }
}
