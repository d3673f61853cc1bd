/*
 * Loads signature data from input streams, builds a searcher over it, and matches query signatures
 * against that searcher. addFromCatalog inflates a stream and fills the shared contents on the IO
 * dispatcher. prepareForRecognition then hands all stored signatures to a new searcher and sets
 * the prepared flag, after which further additions are skipped. search runs on the default
 * dispatcher and turns a searcher hit into a match with its media item and skew values, or reports
 * no match.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature
import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapper
import com.sytavio.shazamkit.internal.extensions.ThrowableExtensionsKt.throwIfCancellationException
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Using the [CustomCatalogInflater] and [CustomCatalogContents] this class:
 * - Adds signatures from files containing binary data for signatures through [addFromCatalog]
 * - Prepares those signatures for recognition in [prepareForRecognition]
 * - Performs the recognition of a [Signature], [LocalRecognition], through [search]
 */
internal class InMemoryCustomCatalog(
    override val minimumQuerySignatureDurationInMs: Long,
    override val maximumQuerySignatureDurationInMs: Long,
    private val customCatalogInflater: CustomCatalogInflater,
    private val customCatalogContents: CustomCatalogContents,
    private val dispatcherIO: CoroutineDispatcher,
    private val dispatcherDefault: CoroutineDispatcher,
    private val provideSigXSearcherWrapper: (Array<RawSignature>) -> SigXSearcherWrapper
) : CustomCatalog,
    LocalSearcher {
    private var searcher: SigXSearcherWrapper? = null
    /**
     * Once set, this flag is never cleared, so this instance stops taking new catalog data for
     * good.
     */
    private val prepared = AtomicBoolean(false)

    private companion object {
        const val MILLIS_IN_SEC = 1_000
    }

    override suspend fun addFromCatalog(stream: InputStream): ShazamKitResult<ShazamKitException, Unit> {
        // Additions after preparation are dropped but still reported as success, because the
        // existing searcher would not see them.
        if (prepared.get()) {
            ShazamKitLogger.INSTANCE.lazyLog {
                "Custom Catalog already in use in a session, adding new data is ignored. " +
                    "Consider creating a new Catalog and Session."
            }
            return ShazamKitResult.Success(Unit)
        }

        return withContext(
            dispatcherIO
        ) {
            runCatching {
                val rawCatalog = customCatalogInflater.inflate(stream)
                customCatalogContents.populate(rawCatalog)
            }.onFailure {
                // Cancellation is rethrown so the coroutine is cancelled, instead of the
                // cancellation being reported as a device IO error below.
                throwIfCancellationException(it)
            }
        }.fold({ ShazamKitResult.Success(it) }, {
            ShazamKitResult.Failure(ShazamKitException(InternalError.DEVICE_IO_ERROR, it))
        })
    }

    fun finalize() {
        searcher?.close()
    }

    override suspend fun prepareForRecognition() = withContext(
        dispatcherIO
    ) {
        val signatures = customCatalogContents.getSignatures()

        searcher = provideSigXSearcherWrapper(signatures)
        // The flag is set only after the searcher is built, so a provider that throws leaves the
        // catalog open to more additions.
        prepared.set(true)
    }

    override suspend fun search(signature: Signature): LocalRecognition = withContext(
        dispatcherDefault
    ) {
        // A null searcher, before prepareForRecognition has run, yields NoMatch, the same as a
        // search with no hit.
        searcher?.search(RawSignature(signature.dataRepresentation)).let {
            if (it != null) {
                val mediaItem = customCatalogContents.getMediaItemForSignature(it.id)

                LocalRecognition.Match(
                    mediaItems = mediaItem,
                    speedSkew = it.tskew,
                    frequencySkew = it.fskew,
                    offsetInMs = it.offset_seconds * MILLIS_IN_SEC
                )
            } else {
                LocalRecognition.NoMatch
            }
        }
    }
}
