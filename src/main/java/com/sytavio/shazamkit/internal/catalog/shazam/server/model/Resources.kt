/*
 * Holds a match response's resource maps by type; two JSON keys are hyphenated, hence
 * SerializedName.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

data class Resources(
    @SerializedName("shazam-songs") val shazamSongs: ShazamSongs?,
    val songs: ResourcesSongs?,
    @SerializedName("music-videos") val musicVideos: ResourcesMusicVideos?
)
