package com.sytavio.shazamkit;

import kotlin.jvm.internal.Intrinsics;

/**
 * Error thrown at runtime when generating the signature or when matching the signature with the
 * catalog.
 */
public final class ShazamKitMatchException extends Exception {
    public final MatchError matchError;
    public final Throwable cause;

  public ShazamKitMatchException(MatchError matchError, Throwable cause) {
    // The message is the enum constant's name, so a null matchError fails here before the check
    // below.
    super(matchError.name(), cause);
      Intrinsics.checkNotNullParameter(matchError, "matchError");
      this.matchError = matchError;
    this.cause = cause;
  }

  @Override
  public Throwable getCause() {
    // This returns the constructor's cause, which may be null.
    return cause;
  }

  public final MatchError getMatchError() {
    return matchError;
  }
}
