/*
 * A music video; the response mapper uses its url as the video URL.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.model

data class ResourcesMusicVideo(val id: String?, val url: String?)
