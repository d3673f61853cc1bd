package androidx.media3.datasource;

import android.app.ActivityOptions;
import android.net.http.UploadDataProvider;
import android.net.http.UploadDataSink;
import android.net.http.UrlRequest;

import java.util.concurrent.Executor;

/**
 * Static helpers that delegate directly to the platform {@code android.net.http}
 * {@link UrlRequest} APIs and to {@link ActivityOptions}.
 */
public abstract class CronetRequestHelper {

    /**
     * Adds a request header to a pending Cronet request.
     *
     * @param requestBuilder The in-progress {@link UrlRequest.Builder}.
     * @param field The header field name.
     * @param value The header field value.
     */
    public static void addHeader(
            UrlRequest.Builder requestBuilder, String field, String value) {
        // Cronet's addHeader appends, so calling this twice with the same field sends both values
        // instead of replacing the first.
        requestBuilder.addHeader(field, value);
    }

    /**
     * Installs an {@link UploadDataProvider} on the pending Cronet request.
     *
     * @param requestBuilder The in-progress {@link UrlRequest.Builder}.
     * @param uploadDataProvider Data provider supplying the upload body.
     * @param executor Executor used to invoke the provider callbacks.
     */
    public static void setUploadDataProvider(
            UrlRequest.Builder requestBuilder,
            UploadDataProvider uploadDataProvider,
            Executor executor) {
        // The provider's callbacks run on this executor, which is separate from the executor that
        // receives the request callbacks.
        requestBuilder.setUploadDataProvider(uploadDataProvider, executor);
    }

    /**
     * Sets the HTTP method for the pending Cronet request.
     *
     * @param requestBuilder The in-progress {@link UrlRequest.Builder}.
     * @param httpMethod HTTP method name (for example {@code GET} or {@code POST}).
     */
    public static void setHttpMethod(
            UrlRequest.Builder requestBuilder, String httpMethod) {
        requestBuilder.setHttpMethod(httpMethod);
    }

    /** Reports a successful read of the upload body that is not the final chunk. */
    public static void onUploadReadSucceeded(UploadDataSink sink) {
        // Passing false reports that more of the body may follow, so this must not be used for the
        // last chunk of a chunked upload.
        sink.onReadSucceeded(false);
    }

    /** Opts the pending Cronet request into direct (inline) executor callbacks. */
    public static UrlRequest.Builder allowDirectExecutor(
            UrlRequest.Builder requestBuilder) {
        // With this set, callbacks may run inline on the network thread, so callback code must not
        // block. The same builder is returned for chaining.
        return requestBuilder.setDirectExecutorAllowed(true);
    }

    /** Adds the {@code User-Agent} header to the pending Cronet request. */
    public static void addUserAgentHeader(
            UrlRequest.Builder requestBuilder, String userAgent) {
        requestBuilder.addHeader("User-Agent", userAgent);
    }

    /** Adds the {@code Range} header to the pending Cronet request. */
    public static void addRangeHeader(
            UrlRequest.Builder requestBuilder, String rangeHeader) {
        // The value is the full header value, for example bytes=0-1023 for the first 1024 bytes.
        requestBuilder.addHeader("Range", rangeHeader);
    }

    /**
     * Allows pending intents sent with the given {@link ActivityOptions} to start an
     * activity from the background.
     *
     * @param activityOptions The {@link ActivityOptions} to relax.
     */
    public static void allowBackgroundActivityStarts(
            ActivityOptions activityOptions) {
        // This ActivityOptions method exists only from API level 34.
        activityOptions.setPendingIntentBackgroundActivityStartMode(
                ActivityOptions
                        .MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }
}
