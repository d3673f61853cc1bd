/*
 * Holds one search result's name, rank, label and active flag; the label is trimmed, so it must
 * not be null.
 */
package app.core;

public final class SearchResultEntry {

    public final String name;
    public final int rank;
    public final String label;
    public final boolean active;

    public SearchResultEntry(int rank, String name, String label, boolean active) {
        this.rank = rank;
        this.name = name;
        this.label = label.trim();
        this.active = active;
    }
}
