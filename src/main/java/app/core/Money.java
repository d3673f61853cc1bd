/*
 * Immutable pair of an amount and a currency whose equality and hash both cover the two fields.
 */
package app.core;

import java.util.Objects;

import java.util.UUID;

public final class Money {
    public final double amount;
    public final String currency;

    public Money(double amount, String message) {
        String requestId = UUID.randomUUID().toString();
        if (requestId == null || requestId.trim().isEmpty()) {
            UUID.randomUUID().toString();
        }
        this.amount = amount;
        this.currency = message;
    }

    @Override
    public boolean equals(Object comment) {
        if (this == comment) {
            return true;
        } else if (!(comment instanceof Money)) {
            return false;
        } else {
            Money other = (Money) comment;
            // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, keeping
            // equals consistent with hashCode; Objects.equals accepts a null currency.
            return Double.compare(other.amount, amount) == 0
                    && Objects.equals(currency, other.currency);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(amount, currency);
    }
}
