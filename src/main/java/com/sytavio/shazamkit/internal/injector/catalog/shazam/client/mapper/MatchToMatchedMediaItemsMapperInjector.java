/*
 * Supplies a new MatchToMatchedMediaItemsMapper on each call through one INSTANCE; the return type
 * is a raw Function1, so callers get no compile-time check of argument or result types.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapper;

public final class MatchToMatchedMediaItemsMapperInjector {
    public static final MatchToMatchedMediaItemsMapperInjector INSTANCE = new MatchToMatchedMediaItemsMapperInjector();

    public final Function1 matchToMatchedMediaItemsMapper() {
        return new MatchToMatchedMediaItemsMapper();
    }

    private MatchToMatchedMediaItemsMapperInjector() {
    }
}
