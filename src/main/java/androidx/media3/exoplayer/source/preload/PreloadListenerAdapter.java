/*
 * Lets one small object stand in for any of eight callback interfaces, forwarding each method to
 * owner cast to the type that method expects. Only accept and invoke read the token; every other
 * method ignores it. An instance therefore serves just the interface it was built for, and calling
 * a different method casts owner to an unrelated type and fails with ClassCastException.
 */
package androidx.media3.exoplayer.source.preload;

import android.view.View;

import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.RandomTrackSelection;
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.SubtitleExtractor;
import androidx.media3.extractor.ts.SeiReader;

import com.alipay.sdk.app.H5PayActivity;

import java.util.List;

import media.CueListener;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

import parser.SourceFactory;

import ui.InsetsListener;
import ui.WindowInsetsState;

/**
 * Adapter implementing several callback interfaces, each delegating to the held
 * {@code owner}. The {@code token} selects the target where one interface method has
 * more than one possible delegate.
 */
public final class PreloadListenerAdapter
    implements ListenerSet.Event,
        DefaultTrackSelector.TrackInfo.Factory,
        TrackSelectionUtil.AdaptiveTrackSelectionFactory,
        BinarySearchSeeker.SeekTimestampConverter,
        Consumer,
        SourceFactory,
        EventListener.Factory,
        InsetsListener {

  public final Object owner;
  public final int token;

  public PreloadListenerAdapter(final int token, final Object owner) {
    this.token = token;
    this.owner = owner;
  }

  @Override
  public WindowInsetsState applyWindowInsets(final WindowInsetsState windowInsets) {
    int i = H5PayActivity.j_3;
    // Top and bottom insets become the view's padding; left and right are set to 0, which replaces
    // any horizontal padding the view already had, and the insets are returned as received.
    int top = windowInsets.holder.insets().top;
    int bottom = windowInsets.holder.insets().bottom;
    ((View) owner).setPadding(0, top, 0, bottom);
    return windowInsets;
  }

  @Override
  public EventListener create(final Call call) {
    // Produces the per-call event listener from owner and the given call.
    return Util.a((EventListener) owner, call);
  }

  @Override
  public void accept(final Object holder) {
    switch (token) {
      // Token 5 hands cues to the subtitle extractor held in owner; any other token sends them
      // straight to a CueListener.
      case 5:
        {
          CuesWithTiming cues = (CuesWithTiming) holder;
          SubtitleExtractor.a((SubtitleExtractor) owner, cues);
          return;
        }

      default:
        {
          CuesWithTiming cues = (CuesWithTiming) holder;
          ((CueListener) owner).onCues(cues);
          return;
        }
    }
  }

  @Override
  public void consumeSeiData(final long timeUs, final ParsableByteArray seiData) {
    // Forwards SEI bytes and their timestamp to the SeiReader in owner.
    SeiReader.a((SeiReader) owner, timeUs, seiData);
  }

  @Override
  public List create(final int rendererIndex, final TrackGroup trackGroup, final int[] rendererCapabilities) {
    // Owner holds the selector parameters used to build the track info list for this renderer and
    // group.
    return DefaultTrackSelector.a((DefaultTrackSelector.Parameters) owner, rendererIndex, trackGroup, rendererCapabilities);
  }

  @Override
  public ExoTrackSelection createAdaptiveTrackSelection(final ExoTrackSelection.Definition definition) {
    // Adaptive selections are created through the RandomTrackSelection.Factory in owner.
    return RandomTrackSelection.Factory.a((RandomTrackSelection.Factory) owner, definition);
  }

  @Override
  public void invoke(final Object object) {
    switch (token) {
      // The ListenerSet passes each registered listener as object; token 0 pairs it with a
      // MediaSource in owner, any other token with a PreloadException.
      case 0:
        {
          BasePreloadManager.a((MediaSource) owner, (BasePreloadManager.Listener) object);
          return;
        }

      default:
        {
          BasePreloadManager.e((PreloadException) owner, (BasePreloadManager.Listener) object);
          return;
        }
    }
  }

  @Override
  public long timeUsToTargetTime(final long timeUs) {
    // Converts a time in microseconds into a FLAC sample number, which serves as the target value
    // for the binary search.
    return ((FlacStreamMetadata) owner).getSampleNumber(timeUs);
  }
}
