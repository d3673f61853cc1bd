package com.sytavio.shazamkit.internal.catalog;

/**
 * Gives the id that a recognition request is tagged with (RandomBasedTagIdGenerator).
 */
public interface TagIdGenerator {
    TagId generate();
}
