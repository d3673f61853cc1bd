package app.core;

/**
 * Iterator over results that has to be closed after use.
 */
public interface ClosableIterator extends AutoCloseable {
    /**
     * Usable in try-with-resources, which closes it even when next throws.
     */
    SampleResult next() throws Exception;

    boolean hasNextEntry();
}
