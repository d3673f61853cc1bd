/*
 * Query text with a page size; a null query becomes "" and a page size of 0 becomes 3.
 */
package app.core;

public final class ListRequest {
    public final String query;
    public final int pageSize;

    public ListRequest(final String value, final int pageSize) {
        this.query = value == null ? "" : value;
        this.pageSize = pageSize == 0 ? 3 : pageSize;
    }
}
