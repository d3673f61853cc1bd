package com.sytavio.shazamkit

import java.net.URL

/**
 * All values live in one string-keyed map. Typed getters convert on every read, and get exposes
 * keys that have no getter.
 */
open class MediaItem(private val parameters: Map<String, Any>) {
    /**
     * Passes the other item's map reference through, so both items share one map instance.
     */
    constructor(mediaItem: MediaItem): this(mediaItem.parameters)

    companion object {
        /** The Shazam unique identifier for this media item. */
        const val SHAZAM_ID = "sh_shazamID"
        /** The title of this media item. */
        const val TITLE = "sh_title"
        /** The subtitle of this media item. */
        const val SUBTITLE = "sh_subtitle"
        /** The artist (or more artists) for this media item. */
        const val ARTIST = "sh_artist"
        /** The complete Shazam song page. */
        const val WEB_URL = "sh_webURL"
        /** The Apple Music song for this media item. */
        const val APPLE_MUSIC_URL = "sh_appleMusicURL"
        /** The identifier associated with the Apple Music song page. */
        const val APPLE_MUSIC_ID = "sh_appleMusicID"
        /** The URL to the artwork for a media item. */
        const val ARTWORK_URL = "sh_artworkURL"
        /** The video Shazam associates with a media item. */
        const val VIDEO_URL = "sh_videoURL"
        /** The genres a media item is part of. */
        const val GENRES = "sh_genres"
        /**
         * Whether the media item contains explicit lyrics or content.
         *
         * One of `true`, `false` or `null` in case the value is not known.
         **/
        const val EXPLICIT_CONTENT = "sh_explicitContent"
        /**
         * The ISRC code associated with a media item.
         */
        const val ISRC_CODE = "sh_isrc"
        /**
         * The matched time ranges in the media item.
         */
        const val TIME_RANGES = "sh_timeRanges"
        /**
         * The predicted frequency skew ranges.
         */
        const val FREQUENCY_SKEW_RANGES = "sh_frequencySkewRanges"

        // Null arguments are left out of the map, so the matching getters return null.
        // FREQUENCY_SKEW_RANGES is never set here, so frequencySkewRanges is empty for items built
        // this way.
        internal fun mediaItem(
            shazamId: String? = null,
            title: String? = null,
            subtitle: String? = null,
            artist: String? = null,
            webUrl: URL? = null,
            appleMusicUrl: URL? = null,
            appleMusicId: String? = null,
            artworkUrl: URL? = null,
            videoUrl: URL? = null,
            genres: List<String> = emptyList(),
            explicitContent: Boolean? = null,
            isrc: String? = null,
            timeRanges: List<HalfClosedDoubleRange>? = null
        ): MediaItem {
            // toMap turns the builder into a read-only Map before it is handed to the item.
            return MediaItem(mutableMapOf<String, Any>().apply {
                shazamId?.let {this[SHAZAM_ID] = it}
                title?.let {this[TITLE] = it}
                subtitle?.let {this[SUBTITLE] = it}
                artist?.let {this[ARTIST] = it}
                webUrl?.let {this[WEB_URL] = it}
                appleMusicUrl?.let {this[APPLE_MUSIC_URL] = it}
                appleMusicId?.let {this[APPLE_MUSIC_ID] = it}
                artworkUrl?.let {this[ARTWORK_URL] = it}
                videoUrl?.let {this[VIDEO_URL] = it}
                // Stored even when empty, so the GENRES key is always present in items built here.
                this[GENRES] = genres
                explicitContent?.let {this[EXPLICIT_CONTENT] = it}
                isrc?.let {this[ISRC_CODE] = it}
                timeRanges?.let {this[TIME_RANGES] = it}
            }.toMap())
        }
    }

    /** The Shazam unique identifier for this media item. */
    val shazamID: String?
        get() = parameters[SHAZAM_ID]?.toString()

    /** The title of this media item. */
    val title: String?
        get() = parameters[TITLE]?.toString()

    /** The subtitle of this media item. */
    val subtitle: String?
        get() = parameters[SUBTITLE]?.toString()

    /** The artist (or more artists) for this media item. */
    val artist: String?
        get() = parameters[ARTIST]?.toString()

    /** The complete Shazam song page. */
    val webURL: URL?
        get() = asURLOrNull(parameters[WEB_URL])

    /** The Apple Music song for this media item. */
    val appleMusicURL: URL?
        get() = asURLOrNull(parameters[APPLE_MUSIC_URL])

    /** The identifier associated with the Apple Music song page. */
    val appleMusicID: String?
        get() = parameters[APPLE_MUSIC_ID]?.toString()

    /** The URL to the artwork for a media item. */
    val artworkURL: URL?
        get() = asURLOrNull(parameters[ARTWORK_URL])

    /** The video Shazam associates with a media item. */
    val videoURL: URL?
        get() = asURLOrNull(parameters[VIDEO_URL])

    /** The genres a media item is part of. */
    @Suppress("UNCHECKED_CAST")
    val genres: List<String>
        get() {
            // A missing key yields an empty list. The list cast is unchecked, so element types are
            // not verified.
            val value = parameters[GENRES]
            // A single non-list value is treated as a one-element list
            return value as? List<String> ?: value?.toString()?.let { listOf(it) } ?: emptyList()
        }

    /**
     * Whether the media item contains explicit lyrics or content.
     *
     * The value is one of `true`, `false` or `null` in case the value is not known.
     **/
    val explicitContent: Boolean?
        get() = parameters[EXPLICIT_CONTENT]?.toString()?.toBoolean()

    /**
     * The ISRC code associated with a media item.
     */
    val isrc: String?
        get() = parameters[ISRC_CODE]?.toString()

    /**
     * The matched time ranges in the media item.
     */
    val timeRanges: List<HalfClosedDoubleRange>
        get() = parseRanges(parameters[TIME_RANGES])

    /**
     * The predicted frequency skew ranges.
     */
    val frequencySkewRanges: List<HalfClosedDoubleRange>
        get() = parseRanges(parameters[FREQUENCY_SKEW_RANGES])

    /**
     * Returns the raw stored value, or null when the key is absent.
     */
    operator fun get(key: String): Any? {
        return parameters[key]
    }

    /**
     * Prints every stored parameter.
     */
    override fun toString(): String {
        return "MediaItem(" + parameters + ")"
    }

    /**
     * Expects a list of [lower, upper] number pairs. For example, [[1, 2.5], [3, 4]] gives (1.0,
     * 2.5) and (3.0, 4.0). Entries after the second in a pair are ignored.
     */
    private fun parseRanges(value: Any?): List<HalfClosedDoubleRange> {
        if (value == null) return emptyList()

        try {
            val list = if (value is List<*>) value else null
            if (list != null) {
                val ranges = mutableListOf<HalfClosedDoubleRange>()
                for (element in list) {
                    // A non-list element, a pair with fewer than two entries, or a non-number
                    // throws. The catch then makes the whole result empty, not partial.
                    val elementAsList = element as List<*>
                    ranges.add(
                        HalfClosedDoubleRange(
                            lowerBound = (elementAsList[0] as Number).toDouble(),
                            upperBound = (elementAsList[1] as Number).toDouble()
                        )
                    )
                }
                return ranges
            }
        } catch (e: Throwable) {}

        // Also reached when the value is not a List at all.
        return emptyList()
    }

    /**
     * Parses the stored value's string form. Any failure, such as a MalformedURLException, gives
     * null instead of propagating.
     */
    private fun asURLOrNull(value: Any?): URL? {
        if (value == null) return null

        try {
            return URL(value.toString())
        } catch (e: Throwable) {
            return null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match keeps this symmetric with MatchedMediaItem.equals.
        if (javaClass != other?.javaClass) return false

        other as MediaItem

        // Equality depends only on the map contents.
        if (parameters != other.parameters) return false

        return true
    }

    /**
     * Matches equals, which compares only the parameters.
     */
    override fun hashCode(): Int {
        return parameters.hashCode()
    }
}
