/*
 * Adapts three static checks to a Guava Predicate, with the token fixed at construction choosing
 * which one apply runs; token 0 expects a Map.Entry, every other token expects a String, and any
 * other argument type fails with ClassCastException.
 */
package androidx.media3.datasource;

import com.google.common.base.Predicate;

import java.util.Map;

/**
 * {@link Predicate} cases selected by {@code token}; the first two delegate to
 * {@link DefaultHttpDataSource.NullFilteringHeadersMap}.
 */
public final class HeaderEntryFilter implements Predicate {
  public final int token;

  public HeaderEntryFilter(final int token) {
    this.token = token;
  }

  @Override
  public final boolean apply(Object value) {
    switch (token) {
      case 0:
        {
          return DefaultHttpDataSource.NullFilteringHeadersMap.a((Map.Entry) value);
        }
      case 1:
        {
          return DefaultHttpDataSource.NullFilteringHeadersMap.b((String) value);
        }

      // Every token other than 0 and 1 lands here, negative values included.
      default:
        {
          return g_2.a((String) value);
        }
    }
  }
}
