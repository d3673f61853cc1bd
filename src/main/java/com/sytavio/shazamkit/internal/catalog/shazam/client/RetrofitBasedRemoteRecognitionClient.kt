/*
 * Sends an audio signature to a remote recognition endpoint through Retrofit and OkHttp and wraps
 * the outcome in a ShazamKitResult. The init block builds one Gson with type adapters for the song
 * and music video models, then one Retrofit on the provided base URL that uses that Gson. Each
 * recognize call encodes the signature into a data URI, adds the bearer token and storefront from
 * the providers, and runs on the IO dispatcher. Thrown request failures are mapped by HTTP status,
 * and a response whose exceptions list is not empty is mapped by the injected function.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sytavio.shazamkit.DeveloperTokenProvider
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ResourceMusicVideosTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ResourceSongsTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.serialization.ShazamSongsTypeAdapter
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.StoreFrontProvider
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Exceptions
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.RequestBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesMusicVideos
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResponseBody
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ShazamSongs
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Signature as ServerSignature
import com.sytavio.shazamkit.internal.extensions.ThrowableExtensionsKt.throwIfCancellationException

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class RetrofitBasedRemoteRecognitionClient(
    baseUrlProvider: BaseUrlProvider,
    private val developerTokenProvider: DeveloperTokenProvider,
    private val storeFrontProvider: StoreFrontProvider,
    private val mapNoMatchErrorsToRecognitionClientError: (List<Exceptions>) -> RecognitionClientError
) : RemoteRecognitionClient {

    /**
     * Built once in init, and the same instance backs the Retrofit converter.
     */
    var gson: Gson
    private val retrofit: Retrofit

    init {
        gson = GsonBuilder()
            .registerTypeHierarchyAdapter(ShazamSongs::class.java, ShazamSongsTypeAdapter())
            .registerTypeHierarchyAdapter(ResourcesSongs::class.java, ResourceSongsTypeAdapter())
            .registerTypeHierarchyAdapter(ResourcesMusicVideos::class.java, ResourceMusicVideosTypeAdapter())
            .create()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrlProvider.provideBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(createClient())
            .build()
    }

    /**
     * The values are seconds: 30 to connect, and 40 each to read and to write.
     */
    private fun createClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_CONNECT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_READ, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_WRITE, TimeUnit.SECONDS)
            .build()

    override suspend fun recognize(
        signature: Signature,
        id: TagId
    ): ShazamKitResult<RecognitionClientError, ResponseBody> = withContext(Dispatchers.IO) {
        // A new endpoint proxy is created on every call from the shared Retrofit instance.
        val endpoint = retrofit.create(RecognitionEndpoint::class.java)

        // Flag 0 is Base64.DEFAULT, which wraps output with line breaks. Stripping them keeps the
        // payload a single line inside the data URI.
        val encodedSignature = Base64
            .encodeToString(signature.dataRepresentation, 0)
            .replace("\n", "")

        val serverSignature = ServerSignature("data:audio/vnd.shazam.sig;base64,$encodedSignature")

        // Only failures of the request itself are mapped to client errors; the response is mapped afterwards
        val response = try {
            val recognizeRequest = RequestBody(
                signature = serverSignature
            )

            // The token and storefront are fetched fresh on each request, not cached here.
            endpoint.recognize(
                "Bearer ${developerTokenProvider.provideDeveloperToken().token}",
                "application/json; charset=utf-8",
                "ShazamKit/2.1.1 Android",
                storeFrontProvider.provideStoreFront().id,
                recognizeRequest
            )
        } catch (throwable: Throwable) {
            // This runs before any mapping, so it may rethrow. Every throwable that gets past it
            // becomes a Failure instead of propagating.
            throwIfCancellationException(throwable)
            return@withContext ShazamKitResult.Failure(throwable.mapToClientError())
        }
        // A request that returned a body can still become a Failure, depending on its exceptions
        // list.
        response.mapSuccess()
    }

    /**
     * Null results or an empty exceptions list count as success. A non-empty list goes to the
     * injected no-match mapper.
     */
    private fun ResponseBody.mapSuccess(): ShazamKitResult<RecognitionClientError, ResponseBody> {
        val exceptions = results?.exceptions ?: emptyList()
        return when {
            exceptions.isEmpty() -> ShazamKitResult.Success(this)
            else -> ShazamKitResult.Failure(mapNoMatchErrorsToRecognitionClientError(exceptions))
        }
    }

    /**
     * Only HttpException carries a status code. Any other throwable, such as an I/O error, is
     * UNKNOWN, and the original is kept as the cause.
     */
    private fun Throwable.mapToClientError(): RecognitionClientError =
        when (this) {
            is HttpException -> {
                RecognitionClientError(type = code().errorType(), cause = this)
            }
            else -> RecognitionClientError(type = RecognitionClientErrorType.UNKNOWN, cause = this)
        }

    /**
     * For example, 503 gives SERVER_ERROR, 401 gives UNAUTHORIZED, and 404 or 400 gives UNKNOWN.
     */
    private fun Int.errorType(): RecognitionClientErrorType =
        when (this) {
            in 500..599 -> RecognitionClientErrorType.SERVER_ERROR
            401 -> RecognitionClientErrorType.UNAUTHORIZED
            else -> RecognitionClientErrorType.UNKNOWN
        }

    private companion object {
        const val TIMEOUT_CONNECT = 30L
        const val TIMEOUT_READ = 40L
        const val TIMEOUT_WRITE = 40L
    }
}
