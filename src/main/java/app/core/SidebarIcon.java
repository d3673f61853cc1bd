/*
 * Single-string holder with three construction paths. fromKey maps a fixed set of sidebar keys to
 * drawable names. The int constructor stores a trimmed value, upper-cased for every kind except 1
 * and 3. The char constructor stores its string unchanged and ignores the char.
 */
package app.core;

import java.util.Locale;

/** Holds a normalized name; maps sidebar item keys to drawable names. */
public final class SidebarIcon {
    public final String iconName;

    public SidebarIcon(String iconName, char ignored) {
        this.iconName = iconName;
    }

    public static SidebarIcon fromKey(String key) {
        // Unknown keys fall back to the radio icon. A null key throws NullPointerException from
        // the string switch.
        switch (key) {
            case "compass":         return new SidebarIcon("ic_sidebar_compass", '\0');
            case "magnifyingglass": return new SidebarIcon("ic_sidebar_search", '\0');
            case "radio":           return new SidebarIcon("ic_sidebar_radio", '\0');
            case "clock":           return new SidebarIcon("ic_sidebar_clock", '\0');
            case "heart":           return new SidebarIcon("ic_sidebar_heart", '\0');
            case "bookmark":        return new SidebarIcon("ic_sidebar_bookmark", '\0');
            case "person":          return new SidebarIcon("ic_sidebar_person", '\0');
            case "gearshape":       return new SidebarIcon("ic_sidebar_settings", '\0');
            case "library":         return new SidebarIcon("ic_sidebar_library", '\0');
            case "sliders":         return new SidebarIcon("ic_sidebar_sliders", '\0');
            case "music.note.list": return new SidebarIcon("ic_sidebar_music_list", '\0');
            default:                return new SidebarIcon("ic_sidebar_radio", '\0');
        }
    }

    // Kinds 1 and 3 keep the case; any other kind upper-cases the value
    public SidebarIcon(String value, int kind) {
        switch (kind) {
            case 1:
                iconName = RadioUtils.trimNullSafe(value);
                return;
            case 3:
                iconName = RadioUtils.trimNullSafe(value);
                return;
            default:
                // Locale.US keeps the result independent of the device locale, so "i" still
                // becomes "I" under a Turkish default locale.
                iconName = RadioUtils.trimNullSafe(value).toUpperCase(Locale.US);
                return;
        }
    }
}
