package com.sytavio.shazamkit;

import java.io.IOException;

import org.json.JSONException;

/**
 * A provider for developer tokens.
 */
public interface DeveloperTokenProvider {

    /**
     * Retrieves a developer token.
     * @return A developer token
     */
    DeveloperToken provideDeveloperToken() throws IOException, JSONException;
}
