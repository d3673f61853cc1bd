/*
 * Value key of an int kind and a string, usable in hash-based collections.
 */
package app.core;


import java.util.Objects;

public final class TypedKey {
	public final int kind;
	public final String value;

	public TypedKey(int kind, String value) {
		super();
		this.kind = kind;
		this.value = value;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof TypedKey)) return false;
		TypedKey key = (TypedKey) other;
		if (kind != key.kind || !Objects.equals(value, key.value)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The hash uses Integer.hashCode(kind) rather than kind itself; equal keys share kind and
		// value, so they pass the same inputs and hash alike.
		return Objects.hash(Integer.hashCode(kind), value);
	}
}
