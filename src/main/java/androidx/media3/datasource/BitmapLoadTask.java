package androidx.media3.datasource;

import android.net.Uri;

import app.core.ApiClient;
import app.core.ApiException;
import app.core.HttpRequestConfig;

import com.google.common.util.concurrent.Futures;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A {@link Callable} selected by {@code token}: it loads a bitmap through
 * {@link DataSourceBitmapLoader} from bytes or a {@link Uri}, or executes a request
 * on an {@link ApiClient}.
 */
public final class BitmapLoadTask implements Callable {
  public final int token;
  public final Object owner;
  public final Object dependency;

  public BitmapLoadTask(final Object owner, final Object dependency, final int token) {
    this.token = token;
    this.owner = owner;
    this.dependency = dependency;
  }

  @Override
  public final Object call() throws IOException, ApiException {
    // Token 0 expects a byte array and token 1 a Uri. Any other value treats owner as ApiClient
    // and dependency as HttpRequestConfig. The casts run only in call(), so a mismatched pair
    // fails there with ClassCastException.
    switch (token) {
      case 0:
        {
          return Futures.getUnchecked(((DataSourceBitmapLoader) owner).decodeBitmap((byte[]) dependency));
        }
      case 1:
        {
          return Futures.getUnchecked(((DataSourceBitmapLoader) owner).loadBitmap((Uri) dependency));
        }

      default:
        {
          HttpRequestConfig httpRequestConfig = (HttpRequestConfig) dependency;
          // IOException and ApiException from execute propagate out of call().
          return ((ApiClient) owner).execute(httpRequestConfig);
        }
    }
  }
}
