package com.sytavio.sig;

/**
 * Stand-in for the native SigX wrapper's signature kind (the native library is not available
 * here). PROGRESSIVE: audio is fed in chunks and the signature grows with it.
 */
public enum SigType {
    PROGRESSIVE
}
