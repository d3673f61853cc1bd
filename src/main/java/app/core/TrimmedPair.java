/*
 * Key–value pair whose parts both pass through AppUtil.normalize on construction.
 */
package app.core;

public final class TrimmedPair {
	public final String key;
	public final String value;

	public TrimmedPair(String key, String value) {
		this.key = AppUtil.normalize(key);
		this.value = AppUtil.normalize(value);
	}
}
