package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper;

import J0.l_2;

import com.sytavio.shazamkit.internal.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapper;

public final class MatchToMatchedMediaItemsMapperInjector {
    public static final MatchToMatchedMediaItemsMapperInjector INSTANCE = new MatchToMatchedMediaItemsMapperInjector();

    /**
     * Hands out a new mapper on every call, unlike the error mappers, which return a shared
     * INSTANCE.
     */
    public final l_2 matchToMatchedMediaItemsMapper() {
        return new MatchToMatchedMediaItemsMapper();
    }

    private MatchToMatchedMediaItemsMapperInjector() {
    }
}
