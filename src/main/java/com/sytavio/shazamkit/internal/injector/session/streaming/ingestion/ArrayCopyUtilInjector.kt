/*
 * Supplies the array copy helper for streaming ingestion, handing back the shared
 * SystemBasedArrayCopyUtil.INSTANCE rather than a new object.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.ingestion

import com.sytavio.shazamkit.internal.session.streaming.ingestion.ArrayCopyUtil
import com.sytavio.shazamkit.internal.session.streaming.ingestion.SystemBasedArrayCopyUtil

internal object ArrayCopyUtilInjector {
    fun arrayCopyUtil(): ArrayCopyUtil = SystemBasedArrayCopyUtil.INSTANCE
}
