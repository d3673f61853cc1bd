/*
 * Key–value pair whose parts both pass through RadioUtils.trimOrEmpty on construction.
 */
package app.core;

public final class TrimmedPair {
	public final String key;
	public final String value;

	public TrimmedPair(String key, String value) {
		this.key = RadioUtils.trimOrEmpty(key);
		this.value = RadioUtils.trimOrEmpty(value);
	}
}
