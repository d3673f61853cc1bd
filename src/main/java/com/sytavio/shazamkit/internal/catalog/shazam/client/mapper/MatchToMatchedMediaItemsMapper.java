/*
 * Turns one catalog Match into the public MatchedMediaItem. The media item, speed skew, frequency
 * skew and audio start timestamp are carried over unchanged, and the offset is converted from
 * seconds to milliseconds.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.MediaItem;
import com.sytavio.shazamkit.internal.OffsetTimestamp;
import com.sytavio.shazamkit.internal.catalog.model.Match;

public final class MatchToMatchedMediaItemsMapper implements Function1 {

    @Override
    public Object invoke(Object o) {
        // Bridge for the untyped Function1 interface; an argument that is not a Match fails here
        // with ClassCastException.
        return invoke((Match) o);
    }

    public MatchedMediaItem invoke(Match match) {
        Intrinsics.checkNotNullParameter(match, "match");

        MediaItem mediaItem = match.getMediaItem();
        Float speedSkew = match.getSpeedSkew();
        Float frequencySkew = match.getFrequencySkew();
        // A float times a long is promoted to float, so an offset of 2.5 seconds becomes 2500.0f;
        // a null offset stays null rather than becoming zero.
        Number offsetInSeconds = match.getOffsetInSeconds();
        // The offset is passed on in milliseconds
        Float offsetInMillis = offsetInSeconds != null ? offsetInSeconds.floatValue() * MILLIS_IN_A_SECOND : null;
        OffsetTimestamp audioStartTimestamp = match.getAudioStartTimestamp();

        return new MatchedMediaItem(
            mediaItem,
            speedSkew,
            frequencySkew,
            offsetInMillis,
            audioStartTimestamp
        );
    }

    @Deprecated
    public static final long MILLIS_IN_A_SECOND = 1000L;
    private static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
