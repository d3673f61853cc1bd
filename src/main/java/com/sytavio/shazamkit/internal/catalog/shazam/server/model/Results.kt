package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * The shazam-songs the query matched, best first, or the exceptions that made it fail.
 */
data class Results(
    @SerializedName("shazam-songs") val matches: List<ShazamSongMatch>?,
    val exceptions: List<Exceptions>?
)
