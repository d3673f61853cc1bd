/*
 * Searches a custom catalog on the device. Both calls suspend: one prepares for recognition, and
 * search resumes with a LocalRecognition for the signature.
 */
package com.sytavio.shazamkit.internal.catalog.custom;

import kotlin.coroutines.Continuation;

import com.sytavio.shazamkit.Signature;
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognition;

import kotlin.Unit;

public interface LocalSearcher {

    Object prepareForRecognition(Continuation<? super Unit> continuation);

    Object search(Signature signature, Continuation<? super LocalRecognition> continuation);
}
