package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.model.Match
import com.sytavio.shazamkit.internal.catalog.model.RecognitionResult
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import java.net.URL

/**
 * Turns a match response into one Match per matched shazam-song that the response's resources
 * hold, in the order of the results. The song's first catalog song gives the Apple Music id, URL
 * and genres, and that song's first music video the video URL. No result gives an empty list.
 */
internal class ResponseBodyToRecognitionResultMapper(
    private val mapArtworkToUrl: (Artwork) -> URL?
) : (Signature, ResponseBody) -> RecognitionResult? {

    override fun invoke(signature: Signature, responseBody: ResponseBody): RecognitionResult {
        val resources = responseBody.resources
        val matches = responseBody.results?.matches.orEmpty().mapNotNull { match ->
            val shazamSong = match.id?.let { resources?.shazamSongs?.data?.get(it) } ?: return@mapNotNull null
            val song = shazamSong.songs?.firstOrNull()?.let { resources?.songs?.data?.get(it) }
            val musicVideo = song?.musicVideos?.firstOrNull()?.let { resources?.musicVideos?.data?.get(it) }
            Match(
                offsetInSeconds = match.meta?.matchOffset,
                frequencySkew = match.meta?.frequencySkew,
                audioStartTimestamp = signature.audioStartTimestamp,
                mediaItem = MediaItem.mediaItem(
                    shazamId = shazamSong.id ?: match.id,
                    title = shazamSong.title,
                    artist = shazamSong.artist,
                    webUrl = shazamSong.webUrl?.toUrlOrNull(),
                    appleMusicUrl = song?.url?.toUrlOrNull(),
                    appleMusicId = song?.id,
                    artworkUrl = shazamSong.artwork?.let(mapArtworkToUrl),
                    videoUrl = musicVideo?.url?.toUrlOrNull(),
                    genres = song?.genreNames.orEmpty(),
                    isrc = shazamSong.isrc
                )
            )
        }
        return RecognitionResult(matches)
    }

    private fun String.toUrlOrNull(): URL? = runCatching { URL(this) }.getOrNull()
}
