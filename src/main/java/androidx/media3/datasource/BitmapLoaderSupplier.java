package androidx.media3.datasource;

import function.ValueSupplier;

/**
 * A {@link ValueSupplier} that delegates to {@link DataSourceBitmapLoader#b()}.
 */
public final class BitmapLoaderSupplier implements ValueSupplier {
  @Override
  public final Object get() {
    // Each get() call invokes the factory again; nothing is cached.
    return DataSourceBitmapLoader.b();
  }
}
