package androidx.media3.exoplayer.source.preload;

import android.content.Context;

import com.google.common.base.Supplier;

/**
 * Supplies a {@code DefaultPreloadManager.Builder} component, selected by
 * {@code token}, built from the held {@code Context}.
 */
public final class PreloadContextSupplier implements Supplier {

  public final int token;

  public final Context qualifier;

  public PreloadContextSupplier(final Context context, final int token) {
    this.token = token;
    this.qualifier = context;
  }

  @Override
  public final Object get() {
    // Any token other than 0 or 1 takes the default branch. The same Context is passed on every
    // get() call.
    switch (token) {
      case 0:
        return DefaultPreloadManager.Builder.d(qualifier);
      case 1:
        return DefaultPreloadManager.Builder.b(qualifier);
      default:
        return DefaultPreloadManager.Builder.e(qualifier);
    }
  }
}
