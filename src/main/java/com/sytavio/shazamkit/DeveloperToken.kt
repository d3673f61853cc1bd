/*
 * Wraps one token string; equal tokens compare and hash alike.
 */
package com.sytavio.shazamkit

data class DeveloperToken(val token: String)
