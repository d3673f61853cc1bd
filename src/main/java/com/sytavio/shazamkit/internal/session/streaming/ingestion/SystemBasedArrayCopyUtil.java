/*
 * Singleton ArrayCopyUtil that rejects null arrays and then delegates to System.arraycopy. Bad
 * ranges therefore throw IndexOutOfBoundsException, and overlapping ranges copy as if through a
 * temporary array.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import kotlin.jvm.internal.Intrinsics;

public final class SystemBasedArrayCopyUtil implements ArrayCopyUtil {
    public static final SystemBasedArrayCopyUtil INSTANCE = new SystemBasedArrayCopyUtil();

    private SystemBasedArrayCopyUtil() {
    }

    @Override
    public void arrayCopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        Intrinsics.checkNotNullParameter(src, "src");
        Intrinsics.checkNotNullParameter(dest, "dest");
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
