/*
 * Holds one settings row's icon name, title, summary and enabled flag, all set by a no-argument
 * constructor, so every instance has the same values.
 */
package app.core;

// ─── Settings entry data ─────────────────────────────────────────────────────────
public final class SettingsEntry {
    public final String iconName;
    public final String title;
    public final String summary;
    public final boolean enabled;
    public SettingsEntry() {
        iconName = "gearshape"; title = "设置"; summary = ""; enabled = !"".isEmpty();
    }
}
