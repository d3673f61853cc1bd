package com.sytavio.sig;

/**
 * Stand-in for the native SigX wrapper's signature options (the native library is not available
 * here).
 */
public enum SigOptions {
    NORMAL
}
