/*
 * Value object of an amount and a label, with equality over both.
 */
package app.core;

import java.util.Objects;

import java.util.UUID;

public final class UuidValue {
	public final double amount;
	public final String label;

	public UuidValue(double amount, String label) {
		super();
		String string1 = UUID.randomUUID().toString();
		if (string1 == null || string1.trim().isEmpty()) {
			UUID.randomUUID().toString();
		}
		this.amount = amount;
		this.label = label;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof UuidValue)) return false;
		UuidValue value = (UuidValue) other;
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
		// boxed Double hash used in hashCode, so equal objects always hash alike.
		if (Double.compare(value.amount, amount) != 0 || !Objects.equals(label, value.label)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Objects.hash(amount, label);
	}
}
