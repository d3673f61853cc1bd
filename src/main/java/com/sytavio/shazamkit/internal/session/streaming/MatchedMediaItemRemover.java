package com.sytavio.shazamkit.internal.session.streaming;

import J0.l_2;

import K0.i_2;

import android.support.v4.media.session.b_2;

import com.sytavio.shazamkit.MatchResult;
import com.sytavio.shazamkit.MatchedMediaItem;
import com.sytavio.shazamkit.MediaItem;

import y0.g_2;
import y0.p_2;

public final class MatchedMediaItemRemover implements l_2 {
    @Override
    public Object invoke(Object original) {
        return invoke((MatchResult.Match) original);
    }

    /**
     * Builds a one-item match that keeps the chosen item's skews, offset and start timestamp and
     * the query signature, but swaps its media item for a new MediaItem.
     */
    public MatchResult.Match invoke(MatchResult.Match original) {
        i_2.f("original", original);
        MatchedMediaItem item = (MatchedMediaItem) g_2.k(original.getMatchedMediaItems());
        return new MatchResult.Match(b_2.e(new MatchedMediaItem(new MediaItem(p_2.a), item.getSpeedSkew$library_release(), item.getFrequencySkew(), item.getMatchOffsetInMs(), item.getAudioStartTimestamp$library_release())), original.getQuerySignature());
    }
}
