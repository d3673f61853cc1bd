package androidx.media3.datasource;

import com.google.common.base.Supplier;

/**
 * A {@link Supplier} that delegates to {@link DataSourceBitmapLoader#b()}.
 */
public final class BitmapLoaderSupplier implements Supplier {
  @Override
  public final Object get() {
    // Each get() call invokes the factory again; nothing is cached.
    return DataSourceBitmapLoader.b();
  }
}
