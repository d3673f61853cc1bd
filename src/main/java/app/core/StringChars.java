/*
 * Returns the string's chars as a j$ IntStream by wrapping the platform IntStream that
 * String.chars produces.
 */
package app.core;

import java.util.stream.IntStream;

public abstract class StringChars {
   public static IntStream chars(String text) {
      return text.chars();
   }
}
