package app.core;

/**
 * Pairs a search result with an int index, both fixed at construction.
 */
public final class IndexedItem2 {

	public final SearchResult result;
	public final int index;

	public IndexedItem2(SearchResult searchResult, int index) {
		this.result = searchResult;
		this.index = index;
	}
}
