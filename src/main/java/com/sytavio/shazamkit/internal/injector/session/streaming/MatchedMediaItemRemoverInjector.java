/*
 * Supplies the remover used by the streaming match filters: each call creates a new
 * MatchedMediaItemRemover and returns it only as an untyped Function1.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming;

import kotlin.jvm.functions.Function1;

import com.sytavio.shazamkit.internal.session.streaming.MatchedMediaItemRemover;

public final class MatchedMediaItemRemoverInjector {
    public static final MatchedMediaItemRemoverInjector INSTANCE = new MatchedMediaItemRemoverInjector();

    private MatchedMediaItemRemoverInjector() {
    }

    public final Function1 matchedMediaItemRemover() {
        return new MatchedMediaItemRemover();
    }
}
