/*
 * Singleton tag-id generator that wraps a fresh random UUID on each call. No id is derived from
 * any input, and repeated calls give distinct values with overwhelming probability.
 */
package com.sytavio.shazamkit.internal.catalog.shazam;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.internal.catalog.TagId;
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator;

import java.util.UUID;

public final class RandomBasedTagIdGenerator implements TagIdGenerator {
    public static final RandomBasedTagIdGenerator INSTANCE = new RandomBasedTagIdGenerator();

    private RandomBasedTagIdGenerator() {
    }

    @Override
    public TagId generate() {
        UUID randomUUID = UUID.randomUUID();
        Intrinsics.checkNotNullExpressionValue(randomUUID, "randomUUID(...)");
        return new TagId(randomUUID);
    }
}
