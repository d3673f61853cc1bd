/*
 * Returns the string's chars as a j$ IntStream by wrapping the platform IntStream that
 * String.chars produces.
 */
package app.core;

import j$.util.stream.IntStream;
import j$.util.stream.IntStream$VivifiedWrapper;

public abstract class StringChars {
   public static IntStream chars(String text) {
      return IntStream$VivifiedWrapper.convert(text.chars());
   }
}
