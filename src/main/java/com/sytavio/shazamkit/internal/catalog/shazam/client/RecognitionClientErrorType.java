/*
 * Lists the six kinds of recognition client error; getEntries exposes them as a list in
 * declaration order.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum RecognitionClientErrorType {
    UNAUTHORIZED,
    SERVER_ERROR,
    LOCAL_RECOGNITION_ERROR,
    UNKNOWN,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION;

    /**
     * Built once from values(), so getEntries does not copy the array on each call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
