/*
 * Holds an account session as immutable fields, built either from JSON stored on the device (kind
 * 0) or from an exchange response (kind 1). Every string field passes through AppUtil.nullToEmpty
 * during construction. toJson writes the same keys that fromStoredJson reads, so a session can be
 * saved and restored. isValidAt and hasCredentials judge usability from the stored fields, and
 * kind only changes the label that toString prints.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSession2 {
   /**
    * Selects the toString label: 0 prints AccountSession and any other value prints
    * AccountSessionExchange. The constructor treats every kind the same way.
    */
   public final int kind;
   public final String accountId;
   public final String sessionId;
   public final String sessionToken;
   /**
    * Expiry in milliseconds on the same clock as the nowMillis passed to isValidAt, or null when
    * no expiry is known. isValidAt treats null as never expiring.
    */
   public final Long expiresAtMillis;

   public AccountSession2(String accountId, String sessionId, String sessionToken, Long expiresAtMillis, int kind) {
      this.kind = kind;
      switch (kind) {
         case 1:
            this.accountId = AppUtil.nullToEmpty(accountId);
            this.sessionId = AppUtil.nullToEmpty(sessionId);
            this.sessionToken = AppUtil.nullToEmpty(sessionToken);
            this.expiresAtMillis = expiresAtMillis;
            return;
         default:
            this.accountId = AppUtil.nullToEmpty(accountId);
            this.sessionId = AppUtil.nullToEmpty(sessionId);
            this.sessionToken = AppUtil.nullToEmpty(sessionToken);
            this.expiresAtMillis = expiresAtMillis;
            return;
      }
   }

   public static AccountSession2 fromStoredJson(String json) throws JSONException {
      JSONObject object = new JSONObject(json);
      // Only a present, non-null expiresAtMillis becomes a Long. A missing key and a stored JSON
      // null both give null, which matches what toJson writes for a null expiry.
      Long expiresAtMillis = object.has("expiresAtMillis") && !object.isNull("expiresAtMillis")
            ? Long.valueOf(object.getLong("expiresAtMillis")) : null;
      // Sessions stored before session ids existed get a fixed placeholder id
      return new AccountSession2(object.optString("accountID"), object.optString("sessionID", "legacy-web-session"),
            object.optString("sessionToken"), expiresAtMillis, 0);
   }

   /**
    * Reads an exchange response, which takes its expiry from the expiresAt field through
    * Entitlements.parseDate. Unlike stored JSON, a missing sessionID gets no placeholder: optString
    * returns an empty string, so isValidAt rejects that session.
    */
   public static AccountSession2 fromExchangeJson(String json) throws JSONException {
      JSONObject object = new JSONObject(json);
      return new AccountSession2(object.optString("accountID"), object.optString("sessionID"),
            object.optString("sessionToken"), Entitlements.parseDate("expiresAt", object), 1);
   }

   /**
    * Valid only when the account id, token and session id are all non-empty and the expiry is null
    * or strictly later than nowMillis. For example, expiresAtMillis 1000 with nowMillis 1000 is
    * already invalid.
    */
   public boolean isValidAt(long nowMillis) {
      if (hasCredentials() && !this.sessionId.isEmpty()) {
         Long expiresAtMillis = this.expiresAtMillis;
         if (expiresAtMillis == null || expiresAtMillis > nowMillis) {
            return true;
         }
      }
      return false;
   }

   /**
    * A null expiry is written as JSON null rather than left out. fromStoredJson reads both forms
    * back as null.
    */
   public String toJson() throws JSONException {
      JSONObject object = new JSONObject();
      object.put("accountID", this.accountId);
      object.put("sessionID", this.sessionId);
      object.put("sessionToken", this.sessionToken);
      Long expiresAtMillis = this.expiresAtMillis;
      if (expiresAtMillis == null) {
         object.put("expiresAtMillis", JSONObject.NULL);
      } else {
         object.put("expiresAtMillis", expiresAtMillis);
      }
      return object.toString();
   }

   /**
    * Needs a non-empty account id and token. The session id is checked separately, and only by
    * isValidAt.
    */
   public boolean hasCredentials() {
      return !this.accountId.isEmpty() && !this.sessionToken.isEmpty();
   }

   /**
    * Prints only presence flags, so the ids, token and expiry value never appear in toString
    * output.
    */
   @Override
   public final String toString() {
      switch (this.kind) {
         case 0:
            return "AccountSession{accountPresent="
               + !this.accountId.isEmpty()
               + ", sessionPresent="
               + !this.sessionId.isEmpty()
               + ", expiresAtPresent="
               + (this.expiresAtMillis != null)
               + "}";
         default:
            return "AccountSessionExchange{accountPresent="
               + !this.accountId.isEmpty()
               + ", sessionPresent="
               + !this.sessionId.isEmpty()
               + ", expiresAtPresent="
               + (this.expiresAtMillis != null)
               + "}";
      }
   }
}
