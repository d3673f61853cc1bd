/*
 * Carries three flags and a label for a player option as immutable values, with no logic of its
 * own.
 */
package app.core;

public final class PlayerOptions {
   public final boolean enabled;
   public final boolean visible;
   public final boolean active;
   public final String label;

   public PlayerOptions(boolean enabled, boolean visible, boolean active, String label) {
      this.enabled = enabled;
      this.visible = visible;
      this.active = active;
      this.label = label;
   }
}
