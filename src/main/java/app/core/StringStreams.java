package app.core;

import j$.util.stream.IntStream;
import j$.util.stream.IntStream$VivifiedWrapper;

/** Wraps String.chars() as a desugared IntStream. */
public abstract class StringStreams {

    /**
     * Converts the platform stream into the j$ stream type. The value must not be null.
     */
    public static IntStream charStream(String value) {
        return IntStream$VivifiedWrapper.convert(value.chars());
    }
}
