/*
 * Wraps the account service's JSON-over-HTTP endpoints: WeChat and phone one-time-code login,
 * phone binding, legacy account claim, Alipay checkout and order status. Each public call builds a
 * JSONObject payload and turns it into an HttpRequest through buildPost or buildAuthorizedPost,
 * which adds a Bearer header from the token. It then hands the request to sendRequest, which
 * returns the body only for 2xx statuses and otherwise throws AccountException. The body is parsed
 * into a result object and checked for required fields, and JSON errors are wrapped so callers see
 * only AccountException. postJson and requestJson form a separate raw path that throws
 * IOException, JSONException or HttpStatusException instead.
 */
package app.core;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.audio.Payload;

public final class AccountApiClient {
    /**
     * Stored without trailing slashes so buildUrl can join it to a path with exactly one slash.
     */
    public final String baseUrl;
    public final HttpClient httpClient;

    /**
     * variant only selects how trailing slashes are removed, and both branches build the same
     * HttpClient; baseUrl must be non-null in either branch.
     */
    public AccountApiClient(String baseUrl, int variant) {
        switch (variant) {
            case 1: {
                HttpClient client = new HttpClient(16);
                // Strips any run of trailing slashes but keeps whitespace, so "host/api//" becomes
                // "host/api", while " host/api/ " is left unchanged because its last character is
                // a space.
                this.baseUrl = baseUrl.replaceAll("/+$", "");
                this.httpClient = client;
                return;
            }
            default: {
                HttpClient client = new HttpClient(16);
                // Trims first and then removes slashes one at a time, so " host/api// " becomes
                // "host/api".
                String clean = baseUrl.trim();
                while (clean.endsWith("/")) clean = clean.substring(0, clean.length() - 1);
                this.baseUrl = clean;
                this.httpClient = client;
                return;
            }
        }
    }

    /**
     * Requests an Alipay checkout for the token's account; the two fixed fields are the whole
     * payload, and Checkout.fromJson parses the 2xx body.
     */
    public Checkout startAlipayCheckout(String token) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("paymentMethod", "alipay");
            payload.put("clientPlatform", "android");
            HttpRequestConfig request = buildAuthorizedPost("account/billing/checkout", token, payload);
            return Checkout.fromJson(sendRequest(request));
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /** A checkout for the token's account by the payment method, paid in the app (clientPlatform android) or on the web. */
    public Checkout startCheckout(String token, String paymentMethod, String clientPlatform) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject().put("paymentMethod", paymentMethod).put("clientPlatform", clientPlatform);
            return Checkout.fromJson(sendRequest(buildAuthorizedPost("account/billing/checkout", token, payload)));
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * The order ID is trimmed and must be non-empty, and this is checked before any network call;
     * the cleaned ID is then appended to the path.
     */
    public SidebarIcon fetchOrderStatus(String token, String orderId) throws ApiException2 {
        String cleanOrderID = RadioUtils.trimOrEmpty(orderId);
        if (cleanOrderID.isEmpty()) {
            throw ApiException2.decodingError(new IllegalArgumentException("missing order id"));
        }
        try {
            String url = buildUrl("account/billing/orders/" + cleanOrderID);
            LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + RadioUtils.trimOrEmpty(token));
            // Built by hand because the helpers only make POSTs; this GET still carries
            // Content-Type and an empty body.
            HttpRequestConfig request = new HttpRequestConfig(
                    "GET",
                    url,
                    headers,
                    ""
            );
            JSONObject object = new JSONObject(sendRequest(request));
            // A missing status key gives an empty string from optString rather than an error.
            String status = object.optString("status");
            object.optInt("amountFen");
            return new SidebarIcon(status, 0);
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * Starts a WeChat mobile login and returns the challenge ID, state and expiry from the reply.
     * deviceId must be non-null because it is trimmed directly, and missing reply keys become
     * empty strings.
     */
    public Payload startWechatLogin(String deviceId) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("deviceID", deviceId.trim());
            HttpRequestConfig request = buildPost("auth/wechat/mobile/start", payload);
            JSONObject response = new JSONObject(sendRequest(request));
            return new Payload(
                    response.optString("challengeID"),
                    response.optString("state"),
                    Entitlements.parseDate("expiresAt", response)
            );
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * Sends the challengeID and state keys that startWechatLogin reads, together with the device
     * ID and code, and receives a session in exchange.
     */
    public AccountSession2 exchangeWechatCode(String challengeId, String deviceId, String code, String state) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("challengeID", RadioUtils.trimOrEmpty(challengeId));
            payload.put("deviceID", RadioUtils.trimOrEmpty(deviceId));
            payload.put("code", RadioUtils.trimOrEmpty(code));
            payload.put("state", RadioUtils.trimOrEmpty(state));
            HttpRequestConfig request = buildPost("auth/wechat/mobile/exchange", payload);
            AccountSession2 session = AccountSession2.fromExchangeJson(sendRequest(request));
            // A 2xx reply is still rejected unless account ID, session ID and session token are
            // all non-empty, so this method never returns a partial session.
            if (session.accountId.isEmpty() || session.sessionId.isEmpty() || session.sessionToken.isEmpty()) {
                throw ApiException2.decodingError(new IllegalArgumentException("missing session fields"));
            }
            return session;
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    // === Phone OTP ===

    public ChallengeHolder startPhoneLogin(String phone, String deviceID) throws ApiException2 {
        // phone and deviceID must be non-null, since they are trimmed directly.
        try {
            JSONObject payload = new JSONObject();
            payload.put("phone", phone.trim());
            payload.put("deviceID", deviceID.trim());
            JSONObject response = new JSONObject(sendRequest(buildPost("auth/phone/start", payload)));
            // retryAfterSeconds falls back to 60 when the reply omits it or it is not a number, so
            // a resend delay is always set.
            ChallengeHolder c = new ChallengeHolder(
                    response.optInt("retryAfterSeconds", 60),
                    Entitlements.parseDate("expiresAt", response),
                    response.optString("challengeID"));
            // Replies that ChallengeHolder.isValid rejects become AccountException, just like a
            // malformed body.
            if (!c.isValid()) {
                throw ApiException2.decodingError(new IllegalArgumentException("missing phone challenge fields"));
            }
            return c;
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * Returns a session under the same non-empty field rule as exchangeWechatCode. challengeID
     * goes through RadioUtils.trimOrEmpty, but deviceID and code are trimmed directly and must be
     * non-null.
     */
    public AccountSession2 verifyPhoneLogin(String challengeID, String deviceID, String code) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("challengeID", RadioUtils.trimOrEmpty(challengeID));
            payload.put("deviceID", deviceID.trim());
            payload.put("code", code.trim());
            AccountSession2 session = AccountSession2.fromExchangeJson(sendRequest(buildPost("auth/phone/verify", payload)));
            if (session.accountId.isEmpty() || session.sessionId.isEmpty() || session.sessionToken.isEmpty()) {
                throw ApiException2.decodingError(new IllegalArgumentException("missing session fields"));
            }
            return session;
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * Same flow as startPhoneLogin, but the request is authorized by the token and sent to the
     * bind endpoint instead of the login one.
     */
    public ChallengeHolder startPhoneBind(String token, String phone, String deviceID) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("phone", phone.trim());
            payload.put("deviceID", deviceID.trim());
            JSONObject response = new JSONObject(sendRequest(buildAuthorizedPost("account/phone/bind/start", token, payload)));
            ChallengeHolder c = new ChallengeHolder(
                    response.optInt("retryAfterSeconds", 60),
                    Entitlements.parseDate("expiresAt", response),
                    response.optString("challengeID"));
            if (!c.isValid()) {
                throw ApiException2.decodingError(new IllegalArgumentException("missing phone challenge fields"));
            }
            return c;
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * Returns the phone identity; account ID, identity ID and display hint must all be non-empty,
     * otherwise AccountException is thrown.
     */
    public AccountIdentity verifyPhoneBind(String token, String challengeID, String deviceID, String code) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("challengeID", RadioUtils.trimOrEmpty(challengeID));
            payload.put("deviceID", deviceID.trim());
            payload.put("code", code.trim());
            JSONObject response = new JSONObject(sendRequest(buildAuthorizedPost("account/phone/bind/verify", token, payload)));
            AccountIdentity identity = new AccountIdentity(
                    response.optString("accountID"),
                    4,
                    response.optString("identityID"),
                    response.optString("displayHint"));
            if (identity.accountId.isEmpty() || identity.identityId.isEmpty() || identity.displayHint.isEmpty()) {
                throw ApiException2.decodingError(new IllegalArgumentException("missing phone identity fields"));
            }
            return identity;
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    /**
     * All three IDs go through RadioUtils.trimOrEmpty, and parsing is left entirely to
     * LegacyClaimResult.fromJson, with no extra field check here.
     */
    public LegacyClaimResult claimLegacyAccount(String token, String legacyAppUserID, String deviceID,
            String migrationRequestID) throws ApiException2 {
        try {
            JSONObject payload = new JSONObject();
            payload.put("legacyAppUserID", RadioUtils.trimOrEmpty(legacyAppUserID));
            payload.put("deviceID", RadioUtils.trimOrEmpty(deviceID));
            payload.put("migrationRequestID", RadioUtils.trimOrEmpty(migrationRequestID));
            HttpRequestConfig request = buildAuthorizedPost("account/legacy/claim", token, payload);
            return LegacyClaimResult.fromJson(sendRequest(request));
        } catch (JSONException e) {
            throw ApiException2.decodingError(e);
        }
    }

    // === Internals ===

    public HttpRequestConfig buildPost(String path, JSONObject json) {
        // Unauthorized POST, used by the login start and verify calls.
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/json");
        return new HttpRequestConfig("POST", buildUrl(path), headers, json.toString());
    }

    /**
     * The token is trimmed before it follows "Bearer ", so surrounding whitespace never reaches
     * the header.
     */
    public HttpRequestConfig buildAuthorizedPost(String path, String token, JSONObject json) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + RadioUtils.trimOrEmpty(token));
        return new HttpRequestConfig("POST", buildUrl(path), headers, json.toString());
    }

    /**
     * Removes every leading slash so the join adds exactly one. With baseUrl "host/api" and path
     * "//account/x", the result is "host/api/account/x".
     */
    public String buildUrl(String path) {
        String clean = RadioUtils.trimOrEmpty(path);
        while (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        return baseUrl + "/" + clean;
    }

    /**
     * Central error mapping for the AccountException path. Transport failures get the code
     * NETWORK_ERROR. Any status outside 200..299 uses the body's error field as the code, and as
     * the message unless it is empty, in which case a generic text carrying the status is used.
     */
    public String sendRequest(HttpRequestConfig request) throws ApiException2 {
        ErrorInfo response;
        try {
            response = httpClient.execute(request);
        } catch (IOException e) {
            throw new ApiException2("账户服务网络请求失败", "NETWORK_ERROR", e);
        }
        String body = response.message;
        int status = response.code;
        if (status < 200 || status > 299) {
            String error = "";
            try {
                // Non-JSON error bodies are tolerated and leave the code empty.
                error = new JSONObject(body).optString("error");
            } catch (JSONException ignored) {
            }
            String normalized = RadioUtils.trimOrEmpty(error);
            // A 401 without an error field is still reported as SESSION_INVALID. A 401 with body
            // "" gives code and message SESSION_INVALID, while a 503 with body "oops" gives an
            // empty code and a message containing 503.
            if (status == 401 && normalized.isEmpty()) {
                normalized = "SESSION_INVALID";
            }
            String finalMessage = normalized.isEmpty() ? "账户服务请求失败（" + status + "）" : normalized;
            throw new ApiException2(finalMessage, normalized, null);
        }
        return body;
    }

    /**
     * A null payload is sent as the empty JSON object "{}".
     */
    public JSONObject postJson(String path, String token, JSONObject payload) throws IOException, JSONException {
        return requestJson("POST", path, token, payload == null ? "{}" : payload.toString());
    }

    /**
     * Raw counterpart of sendRequest. The token is not trimmed, the path skips buildUrl's slash
     * cleanup, and Content-Type is set only for POST. Network errors surface as IOException, and a
     * non-2xx status throws HttpStatusException carrying the status and the body's error field.
     */
    public JSONObject requestJson(String method, String path, String token, String body) throws IOException, JSONException {
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Authorization", "Bearer " + token);
        if ("POST".equals(method)) {
            headers.put("Content-Type", "application/json");
        }
        HttpRequestConfig request = new HttpRequestConfig(method, baseUrl + "/" + path, headers, body);
        ErrorInfo response = httpClient.execute(request);
        String responseBody = response.message;
        int status = response.code;
        if (status < 200 || status >= 300) {
            String error = "";
            try {
                // Any exception while reading the error body leaves the field empty, which is a
                // wider catch than the JSONException one in sendRequest.
                error = new JSONObject(responseBody).optString("error");
            } catch (Exception ignored) {
            }
            throw new ApiException3(status, error);
        }
        // A 2xx body that is not a JSON object throws JSONException to the caller.
        return new JSONObject(responseBody);
    }

}
