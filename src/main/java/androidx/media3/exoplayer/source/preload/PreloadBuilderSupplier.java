/*
 * Wraps one of four static DefaultPreloadManager.Builder calls as a Guava Supplier, so a builder
 * part can be produced lazily from qualifier. Each get() calls the static method again, with no
 * caching here, and qualifier must be of the type its token's branch casts to.
 */
package androidx.media3.exoplayer.source.preload;

import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.BandwidthMeter;

import com.google.common.base.Supplier;

/**
 * Supplies a {@code DefaultPreloadManager.Builder} component, selected by
 * {@code token}, from the held {@code qualifier}.
 */
public final class PreloadBuilderSupplier implements Supplier {

  public final int token;

  public final Object qualifier;

  public PreloadBuilderSupplier(final int token, final Object qualifier) {
    this.token = token;
    this.qualifier = qualifier;
  }

  @Override
  public final Object get() {
    switch (token) {
      case 0:
        return DefaultPreloadManager.Builder.f((LoadControl) qualifier);
      case 1:
        return DefaultPreloadManager.Builder.g((RenderersFactory) qualifier);
      case 2:
        return DefaultPreloadManager.Builder.a((BandwidthMeter) qualifier);
      // Every token other than 0, 1 and 2 treats qualifier as a MediaSource.Factory.
      default:
        return DefaultPreloadManager.Builder.c((MediaSource.Factory) qualifier);
    }
  }
}
