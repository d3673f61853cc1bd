/*
 * Holds the text, list and layout values for one styled card and normalizes every string when
 * built. Most text fields pass through trimToEmpty, so nulls become empty strings, and both lists
 * are copied so later changes to the caller's lists do not show through. The layout values are
 * fixed by the constructor, whatever the arguments.
 */
package app.core;

import java.util.ArrayList;

public final class DisplayStyle {
	public final String title;
	public final String subtitle;
	public final String caption;
	public final String description;
	public final String hint;
	public final String label;
	public final String footer;
	public final ArrayList tags;
	public final String badgeText;
	public final String buttonText;
	public final String actionText;
	public final String note;
	public final String helperText;
	public final String placeholder;
	public final String errorText;
	public final String emphasis;
	public final String secondaryText;
	public final String footnote;
	public final boolean outlined;
	public final boolean enabled;
	public final String iconName;
	public final ArrayList options;
	public final int widthDp;
	public final int heightDp;
	public final int horizontalPadding;
	public final int verticalPadding;
	public final int cornerRadius;
	public final int backgroundColor;
	public final int borderColor;
	public final int textColor;
	public final int titleSize;
	public final int bodySize;
	public final String fontWeight;
	public final int lineHeight;
	public final int buttonHeight;
	public final int iconPadding;

	/**
	 * title, emphasis and tags must be non-null: the first two are trimmed directly, and tags goes
	 * into the ArrayList copy constructor. options may be null and then becomes an empty list.
	 */
	public DisplayStyle(int widthDp, int heightDp, String title, String subtitle, String caption, String description, String hint, String label, String footer, ArrayList tags, String badgeText, String buttonText, String actionText, String note, String helperText, String placeholder, String errorText, String emphasis, String secondaryText, String footnote, boolean outlined, boolean enabled, String iconName, ArrayList options) {
		this.widthDp = widthDp;
		this.heightDp = heightDp;
		this.title = title.trim();
		this.subtitle = trimToEmpty(subtitle);
		this.caption = trimToEmpty(caption);
		this.description = trimToEmpty(description);
		this.hint = trimToEmpty(hint);
		this.label = trimToEmpty(label);
		this.footer = trimToEmpty(footer);
		this.tags = new ArrayList(tags);
		this.badgeText = trimToEmpty(badgeText);
		this.buttonText = trimToEmpty(buttonText);
		this.actionText = trimToEmpty(actionText);
		this.note = trimToEmpty(note);
		this.helperText = trimToEmpty(helperText);
		this.placeholder = trimToEmpty(placeholder);
		this.errorText = trimToEmpty(errorText);
		this.emphasis = emphasis.trim();
		this.secondaryText = trimToEmpty(secondaryText);
		this.footnote = trimToEmpty(footnote);
		this.outlined = outlined;
		this.enabled = enabled;
		this.iconName = trimToEmpty(iconName);
		this.options = options == null ? new ArrayList() : new ArrayList(options);
		// Padding, radius, colors, sizes and font weight ignore the arguments and are the same for
		// every instance.
		this.horizontalPadding = 16;
		this.verticalPadding = 20;
		this.cornerRadius = 16;
		this.backgroundColor = 234881023;
		this.borderColor = -1711276033;
		this.textColor = 452984831;
		this.titleSize = 14;
		this.bodySize = 14;
		this.fontWeight = "semibold";
		this.lineHeight = 22;
		this.buttonHeight = 32;
		this.iconPadding = 16;
	}

	/**
	 * Returns "" for null and otherwise the trimmed value, so "  Hi " gives "Hi".
	 */
	public static String trimToEmpty(String value) {
		return value == null ? "" : value.trim();
	}
}
