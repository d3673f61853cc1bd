package com.sytavio.shazamkit.internal.session.streaming.ingestion;

import K0.i_2;

public final class SystemBasedArrayCopyUtil implements ArrayCopyUtil {
    public static final SystemBasedArrayCopyUtil INSTANCE = new SystemBasedArrayCopyUtil();

    private SystemBasedArrayCopyUtil() {
    }

    @Override
    public void arrayCopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        i_2.f("src", src);
        i_2.f("dest", dest);
        // Overlapping ranges in one array copy correctly. Out-of-range positions or length throw
        // IndexOutOfBoundsException.
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
