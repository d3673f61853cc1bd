/*
 * A Session over one fixed catalog that answers each match request with a matcher the
 * MatcherProvider builds for that catalog. The factory prepares a LocalSearcher catalog before
 * building the session, and it always returns Success.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher

internal class MatcherBasedSession(
        private val catalog: Catalog,
        private val matcherProvider: MatcherProvider
) : Session {

    companion object {
        internal suspend fun create(catalog: Catalog, provider: MatcherProvider)
        : ShazamKitResult<ShazamKitException, Session> {
            if (catalog is LocalSearcher) {
                // Preparation runs once, before the session exists, so no match call reaches the
                // catalog before it is prepared.
                catalog.prepareForRecognition()
            }
            return ShazamKitResult.Success(MatcherBasedSession(catalog, provider))
        }
    }

    override fun getCatalog(): Catalog = catalog

    /**
     * A matcher is requested on every call rather than cached, so each match uses whatever the
     * provider currently returns.
     */
    override suspend fun match(signature: Signature): MatchResult =
            matcherProvider.provideMatcher(catalog).matchSignature(signature)
}
