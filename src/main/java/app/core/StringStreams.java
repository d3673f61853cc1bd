package app.core;

import java.util.stream.IntStream;

/** Wraps String.chars() as a desugared IntStream. */
public abstract class StringStreams {

    /**
     * Converts the platform stream into the j$ stream type. The value must not be null.
     */
    public static IntStream charStream(String value) {
        return value.chars();
    }
}
