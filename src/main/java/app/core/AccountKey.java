/*
 * Value key for an account id paired with a channel. Both parts are trimmed when the key is built,
 * so keys that differ only in surrounding whitespace compare equal and hash alike.
 */
package app.core;

import java.util.Objects;

public final class AccountKey {
    public final String accountId;
    public final String channel;

    public AccountKey(String accountIdInput, String channelInput) {
        // A null input becomes the empty string, so neither field is ever null; for example a null
        // id and " web " give the key ("", "web").
        this.accountId = accountIdInput == null ? "" : accountIdInput.trim();
        this.channel = channelInput == null ? "" : channelInput.trim();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (this == obj) {
            return true;
        } else if (!(obj instanceof AccountKey)) {
            return false;
        } else {
            AccountKey other = (AccountKey) obj;
            return !Objects.equals(this.accountId, other.accountId) || !Objects.equals(this.channel, other.channel) ? false : result;

        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[] { this.accountId, this.channel });
    }
}
