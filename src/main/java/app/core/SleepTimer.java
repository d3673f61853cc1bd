/*
 * Holds the sleep timer's chosen duration, together with a fixed, unmodifiable list of offered
 * durations shared by all instances.
 */
package app.core;

import java.util.Collections;
import java.util.Objects;

import java.util.ArrayList;
import java.util.List;

public final class SleepTimer {
   public static final List durationOptions;
   /**
    * Chosen duration in minutes, or null when no timer is set. isSet reports exactly this.
    */
   public Long minutes;

   static {
      // The offered durations, kept in this order in the list as Integer values: 15, 30, 60 and
      // 90.
      Object[] options = new Object[]{15, 30, 60, 90};
      int length = options.length;
      ArrayList list = new ArrayList(length);

      for(int i = 0; i < length; ++i) {
         Object option = options[i];
         Objects.requireNonNull(option);
         list.add(option);
      }

      durationOptions = Collections.unmodifiableList(list);
   }

   public final boolean isSet() {
      return this.minutes != null;
   }
}
