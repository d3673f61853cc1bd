package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException
import com.sytavio.shazamkit.internal.catalog.custom.InMemoryCustomCatalog
import com.sytavio.shazamkit.internal.injector.catalog.custom.CustomCatalogContentsInjector
import com.sytavio.shazamkit.internal.injector.catalog.custom.CustomCatalogInflaterInjector
import com.sytavio.shazamkit.internal.injector.catalog.custom.sigx.SigXSearcherWrapperProviderInjector
import com.sytavio.shazamkit.internal.injector.session.fixed.MatcherProviderInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.fixed.MatcherBasedSession
import com.sytavio.shazamkit.internal.session.streaming.ingestion.MatcherBasedStreamingSession

import kotlinx.coroutines.Dispatchers

import java.net.MalformedURLException
import java.util.Locale

/**
 * A Kotlin object, so allowLogs is one process-wide setting shared by every caller.
 */
object ShazamKit {

    /** Contains the logging preference.
     *  If set it to true, the internal SDK logs will be emitted. If set to false, no SDK logs
     *  will be emitted. By default, the value is `false`.
     **/
    var allowLogs: Boolean = false
        set(value) {
            // The logger is switched on every assignment, even when the value is unchanged.
            if (value) {
                ShazamKitLogger.INSTANCE.enableLogging()
            } else {
                ShazamKitLogger.INSTANCE.disableLogging()
            }
            // The field is written after the logger call, so if that call throws, allowLogs keeps
            // its previous value.
            field = value
        }

    /**
     * Create a new custom catalog.
     */
    fun createCustomCatalog(): CustomCatalog =
        InMemoryCustomCatalog(3000L, 2147483647L,
            CustomCatalogInflaterInjector.customCatalogInflater(),
            CustomCatalogContentsInjector.customCatalogContents(),
            Dispatchers.IO,
            Dispatchers.Default,
            SigXSearcherWrapperProviderInjector.INSTANCE.sigXSearcherWrapperProvider())

    /**
     * Create a new session associated to a particular catalog.
     */
    suspend fun createSession(catalog: Catalog): ShazamKitResult<ShazamKitException, Session> =
        MatcherBasedSession.create(catalog, MatcherProviderInjector.matcherProvider())

    /**
     * Create a new Shazam catalog.
     */
    fun createShazamCatalog(developerTokenProvider: DeveloperTokenProvider,
                            locale: Locale? = null): ShazamCatalog =
        ShazamCatalog(0L, 0L, developerTokenProvider,
            locale, 3, null)

    /**
     * Create a new signature generator from an audio buffer with the given sample rate.
     */
    suspend fun createSignatureGenerator(hz: AudioSampleRateInHz):
            ShazamKitResult<ShazamKitException, SignatureGenerator> =
        SigxBasedSignatureGenerator.create(hz)

    @Throws(UnsupportedCatalogException::class, MalformedURLException::class)
    suspend fun createStreamingSession(catalog: Catalog,
                                       hz: AudioSampleRateInHz,
                                       bufferSize: Int):
            ShazamKitResult<ShazamKitException, StreamingSession> =
        MatcherBasedStreamingSession.create(catalog, hz, bufferSize)
}
