package com.sytavio.shazamkit;

import kotlin.jvm.internal.Intrinsics;

/**
 * General error thrown by the library.
 * @param internalError the internal error
 * @param cause the throwable cause
 */
public final class ShazamKitException extends Exception {
    public final InternalError internalError;
    public final Throwable cause;

  public ShazamKitException(InternalError internalError, Throwable throwable) {
    // The message is the enum constant's name, so a null internalError fails here before the check
    // below.
    super(internalError.name(), throwable);
      Intrinsics.checkNotNullParameter(internalError, "internalError");
      this.internalError = internalError;
      cause = throwable;
  }

  @Override
  public Throwable getCause() {
    // This returns the constructor's throwable, which may be null.
    return cause;
  }

  public final InternalError getInternalError() {
    return internalError;
  }
}
