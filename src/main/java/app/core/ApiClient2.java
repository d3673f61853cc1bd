/*
 * Wraps calls to an account and billing HTTP service. Each endpoint method builds a JSON body and
 * headers, passes an HttpRequestConfig to execute, and turns the reply text into a result object.
 * execute and requestJson both send through the shared httpClient and treat any status outside
 * 200–299 as an error. They differ in how failures surface: execute throws ApiException2 with a
 * code, while requestJson throws HttpStatusException and lets IOException escape. URLs come from
 * baseUrl, which is stored without trailing slashes, joined to a path by a single "/". In the
 * endpoint methods, JSON failures become ApiException2.decodingError.
 */
package app.core;

import app.account.LegacyClaim;
import app.audio.Payload;
import app.billing.OpenIdBinder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Client for the account, billing and WeChat login endpoints. */
public final class ApiClient2 {
    /**
     * Shared by execute and requestJson. Both constructor branches create it with the argument 16.
     */
    public final HttpClient httpClient;
    /**
     * Held without trailing slashes, so buildUrl and requestJson can each add exactly one "/"
     * before the path.
     */
    public final String baseUrl;

    public ApiClient2(String baseUrl, int mode) {
        switch (mode) {
            case 1: {
                HttpClient client = new HttpClient(16);
                this.baseUrl = baseUrl.replaceAll("/+$", "");
                this.httpClient = client;
                return;
            }
            default: {
                HttpClient client = new HttpClient(16);
                String normalized = baseUrl.trim();
                while (normalized.endsWith("/")) {
                    normalized = normalized.substring(0, normalized.length() - 1);
                }
                this.baseUrl = normalized;
                this.httpClient = client;
                return;
            }
        }
    }

    /**
     * Posts the four values without an Authorization header and builds an AccountSession from the
     * reply; clientType is sent under the key deviceID. A reply lacking any of the account id,
     * session id or token is rejected as a decoding error instead of being returned half-filled.
     */
    public AccountSession exchangeWechatSession(
            String challengeId, String clientType, String code, String state) throws ApiException2 {
        try {
            JSONObject body = new JSONObject();
            body.put("challengeID", RadioUtils.trimOrEmpty(challengeId));
            body.put("deviceID", RadioUtils.trimOrEmpty(clientType));
            body.put("code", RadioUtils.trimOrEmpty(code));
            body.put("state", RadioUtils.trimOrEmpty(state));
            String url = buildUrl("auth/wechat/mobile/exchange");
            LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String responseText = execute(new HttpRequestConfig("POST", url, headers, body.toString()));
            JSONObject response = new JSONObject(responseText);
            AccountSession result = new AccountSession(
                    response.optString("accountID"),
                    response.optString("sessionID"),
                    response.optString("sessionToken"),
                    RadioUtils.parseIsoDate(response, "expiresAt"),
                    1);
            // optString returns an empty string for an absent key, so this check catches missing
            // fields as well as empty ones.
            if (result.accountId.isEmpty() || result.sessionId.isEmpty() || result.sessionToken.isEmpty()) {
                throw ApiException2.decodingError(new IllegalArgumentException("missing session fields"));
            }
            return result;
        } catch (JSONException error) {
            throw ApiException2.decodingError(error);
        }
    }

    /**
     * Sends the legacy account id, clientType as deviceID and wechatCallbackUrl as
     * migrationRequestID in an authenticated POST. Parsing of the reply is left to
     * LegacyClaim.fromJson, and any JSONException raised while building or parsing is turned into
     * a decoding error.
     */
    public LegacyClaim claimLegacyAccount(
            String sessionToken,
            String legacyAccountId,
            String clientType,
            String wechatCallbackUrl) throws ApiException2 {
        try {
            JSONObject body = new JSONObject();
            body.put("legacyAppUserID", RadioUtils.trimOrEmpty(legacyAccountId));
            body.put("deviceID", RadioUtils.trimOrEmpty(clientType));
            body.put("migrationRequestID", RadioUtils.trimOrEmpty(wechatCallbackUrl));
            String responseText = execute(buildPostRequest(
                    "account/legacy/claim", sessionToken, body));
            return LegacyClaim.fromJson(responseText);
        } catch (JSONException error) {
            throw ApiException2.decodingError(error);
        }
    }

    /**
     * Rejects a blank order id before any network call, then issues an authenticated GET to the
     * order path with an empty body. Only the status string goes into the result. The literal 0
     * selects the int SidebarIcon constructor, whose kind 0 upper-cases the value, so a reply
     * status "paid" comes back as "PAID".
     */
    public SidebarIcon fetchOrderStatus(String sessionToken, String orderId) throws ApiException2 {
        String normalizedOrderId = RadioUtils.trimOrEmpty(orderId);
        if (normalizedOrderId.isEmpty()) {
            throw ApiException2.decodingError(new IllegalArgumentException("missing order id"));
        }
        try {
            String url = buildUrl("account/billing/orders/" + normalizedOrderId);
            LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + RadioUtils.trimOrEmpty(sessionToken));
            String responseText = execute(new HttpRequestConfig("GET", url, headers, ""));
            JSONObject response = new JSONObject(responseText);
            String status = response.optString("status");
            response.optInt("amountFen");
            return new SidebarIcon(status, 0);
        } catch (JSONException error) {
            throw ApiException2.decodingError(error);
        }
    }

    /**
     * Posts a fixed body of paymentMethod and clientPlatform under the caller's session token, and
     * hands the raw reply text to OpenIdBinder.fromJson.
     */
    public OpenIdBinder createCheckout(String sessionToken) throws ApiException2 {
        try {
            JSONObject body = new JSONObject();
            body.put("paymentMethod", "alipay");
            body.put("clientPlatform", "android");
            return OpenIdBinder.fromJson(execute(
                    buildPostRequest("account/billing/checkout", sessionToken, body)));
        } catch (JSONException error) {
            throw ApiException2.decodingError(error);
        }
    }

    /**
     * Posts the device id unauthenticated and returns the challengeID, state and expiry. These
     * match the challengeId and state parameters that exchangeWechatSession takes. Unlike that
     * method, it checks no fields for emptiness, so a reply without challengeID yields a Payload
     * holding an empty value. trim() is called directly, so a null clientType throws
     * NullPointerException.
     */
    public Payload startWechatLogin(String clientType) throws ApiException2 {
        try {
            JSONObject body = new JSONObject();
            body.put("deviceID", clientType.trim());
            String url = buildUrl("auth/wechat/mobile/start");
            LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String responseText = execute(new HttpRequestConfig("POST", url, headers, body.toString()));
            JSONObject response = new JSONObject(responseText);
            return new Payload(
                    response.optString("challengeID"),
                    response.optString("state"),
                    RadioUtils.parseIsoDate(response, "expiresAt"));
        } catch (JSONException error) {
            throw ApiException2.decodingError(error);
        }
    }

    /**
     * Used by claimLegacyAccount and createCheckout for authenticated JSON POSTs; the token is
     * trimmed before "Bearer " is prepended. It only builds the request, and execute must still be
     * called to send it.
     */
    public HttpRequestConfig buildPostRequest(String path, String sessionToken, JSONObject body) {
        String url = buildUrl(path);
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + RadioUtils.trimOrEmpty(sessionToken));
        return new HttpRequestConfig("POST", url, headers, body.toString());
    }

    /**
     * A null body is sent as "{}" rather than as an empty string.
     */
    public JSONObject postJson(String path, String sessionToken, JSONObject body)
            throws IOException, JSONException {
        return requestJson("POST", path, sessionToken, body == null ? "{}" : body.toString());
    }

    /**
     * Lower-level than execute: the token and path are used exactly as given, with no trimming or
     * slash stripping. IOException from fetch propagates to the caller. A 2xx reply is parsed as a
     * JSONObject, and any other status throws HttpStatusException carrying the reply's error
     * field, or "" when there is none.
     */
    public JSONObject requestJson(String method, String path, String sessionToken, String body)
            throws IOException, JSONException {
        LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Authorization", "Bearer " + sessionToken);
        // Only POST gets a Content-Type header; other methods send just Authorization.
        if ("POST".equals(method)) {
            headers.put("Content-Type", "application/json");
        }
        HttpRequestConfig request = new HttpRequestConfig(method, baseUrl + "/" + path, headers, body);
        CodedText response = httpClient.fetch(request);
        String responseText = response.text;
        int statusCode = response.code;
        if (statusCode >= 200 && statusCode < 300) {
            return new JSONObject(responseText);
        }
        String remoteError = "";
        // The error body may not be JSON at all. Any parse failure leaves remoteError empty, so
        // the status code is still reported.
        try {
            remoteError = new JSONObject(responseText).optString("error");
        } catch (Exception ignored) {
        }
        throw new HttpStatusException(statusCode, remoteError);
    }

    /**
     * Trims the path and then removes every leading slash. As a result, "/auth/x", "//auth/x" and
     * "auth/x" all yield baseUrl + "/auth/x".
     */
    public String buildUrl(String path) {
        String normalizedPath = RadioUtils.trimOrEmpty(path);
        while (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1);
        }
        return baseUrl + "/" + normalizedPath;
    }

    /**
     * Returns the raw body text on a 2xx reply and throws ApiException2 otherwise. An IOException
     * becomes code NETWORK_ERROR with a fixed message and the cause kept. A status outside 200–299
     * becomes an exception with no cause, whose code comes from the reply's error field.
     */
    public String execute(HttpRequestConfig request) throws ApiException2 {
        CodedText response;
        try {
            response = httpClient.fetch(request);
        } catch (IOException error) {
            throw new ApiException2("账户服务网络请求失败", "NETWORK_ERROR", error);
        }
        String body = response.text;
        int statusCode = response.code;
        if (statusCode < 200 || statusCode > 299) {
            String remoteError = "";
            try {
                // A non-JSON error body leaves remoteError empty.
                remoteError = new JSONObject(body).optString("error");
            } catch (JSONException ignored) {
            }
            // For 401, an empty error field yields SESSION_INVALID, and so does a blank one such
            // as "  ", because it trims to empty and code keeps its initial value. A non-empty
            // error field becomes the code. For any other status the trimmed error field is the
            // code and may be empty. In that case the message falls back to a fixed text
            // containing the status, so a 500 with no error field gives code "" and a message
            // ending in "（500）". When code is not empty, the message is the code itself.
            String code = "SESSION_INVALID";
            String normalized = RadioUtils.trimOrEmpty(
                    statusCode == 401 && remoteError.isEmpty() ? "SESSION_INVALID" : remoteError);
            if (statusCode == 401) {
                if (!normalized.isEmpty()) {
                    code = normalized;
                }
            } else {
                code = normalized;
            }
            String message = code.isEmpty() ? "账户服务请求失败（" + statusCode + "）" : code;
            throw new ApiException2(message, code, null);
        }
        return body;
    }
}
