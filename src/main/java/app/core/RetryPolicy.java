/*
 * Holds a tag and a retry count: a null tag becomes empty and a count of 0 becomes 3.
 */
package app.core;

public final class RetryPolicy {
	public final String tag;
	public final int retryCount;

	public RetryPolicy(String tag, int count) {
		this.tag = tag == null ? "" : tag;
		this.retryCount = count == 0 ? 3 : count;
	}
}
