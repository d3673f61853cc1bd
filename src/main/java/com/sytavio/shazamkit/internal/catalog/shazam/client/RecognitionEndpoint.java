/*
 * Retrofit description of one suspending POST that sends a request body to a storefront-specific
 * catalog match path and deserializes the response body.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RecognitionEndpoint {
    /**
     * The fixed query asks for shazam-songs with related songs and music videos, plus match offset
     * and frequency skew metadata; the storeFront argument fills the path placeholder.
     */
    @POST("v1/catalog/{storeFront}/match?types=shazam-songs&include[shazam-songs]=songs&include[songs]=music-videos&meta=matchOffset,frequencySkew&format[resources]=map")
    Object recognize(@Header("Authorization") String str, @Header("Content-Type") String str2, @Header("User-Agent") String str3, @Path("storeFront") String str4, @Body RequestBody requestBody, Continuation<? super ResponseBody> continuation);
}
