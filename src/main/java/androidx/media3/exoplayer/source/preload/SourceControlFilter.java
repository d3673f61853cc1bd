package androidx.media3.exoplayer.source.preload;

import com.google.common.base.Predicate;

/**
 * {@link Predicate} over {@code DefaultPreloadManager.Status} values that
 * delegates to {@code SourcePreloadControl}; the {@code token} selects the check.
 */
public final class SourceControlFilter implements Predicate {

  public final int token;

  public SourceControlFilter(final int token) {
    this.token = token;
  }

  @Override
  public final boolean apply(final Object status) {
    // Token 0 selects one check, and any other value, not only 1, selects the other. A non-Status
    // argument throws ClassCastException.
    switch (token) {
      case 0:
        return DefaultPreloadManager.SourcePreloadControl.b((DefaultPreloadManager.Status) status);
      default:
        return DefaultPreloadManager.SourcePreloadControl.c((DefaultPreloadManager.Status) status);
    }
  }
}
