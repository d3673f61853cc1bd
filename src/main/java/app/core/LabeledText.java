package app.core;

/** A line of text plus an optional subtitle. */
public final class LabeledText {

    public final String text;
    public final String subtitle;

    /**
     * A null text becomes "", while the subtitle may stay null.
     */
    public LabeledText(String text, String subtitle) {
        this.text = text != null ? text : "";
        this.subtitle = subtitle;
    }
}
