/*
 * A single method that supplies a string and may fail with IOException or JSONException.
 */
package app.core;

import java.io.IOException;

import org.json.JSONException;

public interface TextSupplier {
    String fetch() throws IOException, JSONException;
}
