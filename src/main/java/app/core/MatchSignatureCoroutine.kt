package app.core

import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.Signature

/**
 * Matches the signature with the given session.
 */
public suspend fun matchSignature(
    session: Session,
    signature: Signature,
) =
    session.match(signature)
