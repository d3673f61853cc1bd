/*
 * Packs two deferred callback calls into one Runnable, so either can be handed to anything that
 * runs a Runnable; the token picks the target and run casts owner, second and third to the types
 * that target needs, failing with ClassCastException on a mismatch.
 */
package androidx.media3.exoplayer.source.ads;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;

import media.AdTimeline;

/**
 * {@link Runnable} cases selected by {@code token} for ad media source callbacks.
 */
public final class AdsRunnable implements Runnable {
  public final int token;

  public final Object owner;

  public final Object second;

  public final Object third;

  public AdsRunnable(
      final Object owner, final Object second, final Object third, final int token) {
    this.token = token;
    this.owner = owner;
    this.second = second;
    this.third = third;
  }

  @Override
  public final void run() {
    switch (token) {
      case 0:
        {
          // Token 0 forwards a preparation failure: owner is the listener, second the period id
          // and third the exception.
          IOException exception = (IOException) third;
          AdsMediaSource.AdPrepareListener.a(
              (AdsMediaSource.AdPrepareListener) owner,
              (MediaSource.MediaPeriodId) second,
              exception);


          return;
        }

      // Any other token passes the source in owner, the ad timeline in second and the new Timeline
      // in third.
      default:
        {
          Timeline timeline = (Timeline) third;
          ServerSideAdInsertionMediaSource.a(
              (ServerSideAdInsertionMediaSource) owner, (AdTimeline) second, timeline);


          return;
        }
    }
  }
}
