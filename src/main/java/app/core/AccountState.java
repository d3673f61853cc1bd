/*
 * Holds one user's account and payment state and drives it through an AccountApiClient.
 * startCheckout records a pending Checkout locally. checkOrder polls that order and, once it is
 * paid, calls loadAccount, which fetches profile and entitlements and passes the entitlements to
 * publishStatus. publishStatus pushes the new membership snapshot to the UserDataStore listener.
 * Every failing path goes through showError, which keeps the code and a user-facing message in
 * errorCode and errorMessage, while successful paths call clearError; checkOrder and loadAccount
 * both require hasValidSession before any request.
 */
package app.core;

import java.util.LinkedHashMap;

import org.json.JSONException;

public final class AccountState {

    public final AccountApiClient api;

    public final UserDataStore listener;

    public UserProfile profile;

    /**
     * Membership snapshot read by checkOrder through resolveLevel; it starts as an
     * "account:not-loaded" entry stamped at time 0 until publishStatus replaces it.
     */
    public MatchSettings status;

    public String checkoutUrl;

    public String errorCode;

    public String errorMessage;

    public String pendingUrl;

    public Checkout pendingOrder;

    public boolean paying;

    /**
     * True only after checkOrder's last poll found the order closed or expired; any other poll
     * outcome resets it.
     */
    public boolean orderClosed;

    // The legacy claim's outcome (AccountSyncTask2 0): claimed, else its error code.
    public boolean legacyClaimSucceeded;

    public String legacyClaimError = "";

    public AccountState(AccountApiClient api, UserDataStore listener) {
        this.status = MatchSettings.create("account:not-loaded", 0L);
        this.checkoutUrl = "";
        this.errorCode = "";
        this.errorMessage = "";
        this.pendingUrl = "";
        this.api = api;
        this.listener = listener;
    }

    /**
     * Builds the status from the entitlements, using the current time as its timestamp and an
     * "account:"-prefixed source tag.
     */
    public void publishStatus(Entitlements response) {
        long timestamp = System.currentTimeMillis();
        String sourceKey = response.source;
        // An empty source falls back to "server": source "cache" gives "account:cache", and an
        // empty one gives "account:server".
        if (sourceKey.isEmpty()) {
            sourceKey = "server";
        }

        String source = "account:" + sourceKey;
        status = new MatchSettings(response.tier, (Long) response.validUntil, timestamp, source);
        // The listener is optional; without one the snapshot is only kept in memory here.
        if (listener != null) {
            listener.saveMembership(status);
        }
    }

    /**
     * Returns to a signed-out state: status becomes an "account:cleared" entry stamped now, not
     * the initial not-loaded one, and the error is cleared as well.
     */
    public void clearState() {
        profile = null;
        status = MatchSettings.create("account:cleared", System.currentTimeMillis());
        pendingOrder = null;
        checkoutUrl = "";
        pendingUrl = "";
        paying = false;
        orderClosed = false;
        clearError();
    }

    public void clearError() {
        errorCode = "";
        errorMessage = "";
    }

    /**
     * The stored code is trimmed first, so " NETWORK_ERROR " still matches its case.
     */
    public void showError(String errorCode) {
        this.errorCode = RadioUtils.trimOrEmpty(errorCode);
        String code = this.errorCode;
        switch (code) {
            case "CHECKOUT_TERMINAL": {
                errorMessage = "订单已失效，请重新发起支付";
                break;
            }
            case "INVITE_CODE_REQUIRED": {
                errorMessage = "请输入邀请码";
                break;
            }
            case "NETWORK_ERROR": {
                errorMessage = "网络连接失败，请稍后重试";
                break;
            }
            default: {
                // Both session codes share one login message. Every other code, including
                // CHECKOUT_INVALID and an empty code, gets the generic service-unavailable
                // message, while errorCode keeps the code itself.
                switch (code) {
                    case "SESSION_REQUIRED":
                    case "SESSION_INVALID": {
                        errorMessage = "请先使用微信登录";
                        break;
                    }
                    default: {
                        errorMessage = "账户服务暂时不可用，请稍后重试";
                    }
                }
            }
        }
    }

    /**
     * Validity is checked against the clock at call time, so a session can pass once and fail on a
     * later call after it expires.
     */
    public boolean hasValidSession(AccountSession2 session) {
        return api != null && session != null && session.isValidAt(System.currentTimeMillis());
    }

    /**
     * Returns true only when the order is PAID, the account reload succeeds and the refreshed
     * status resolves to level 4 at this moment. Every false return leaves errorCode set, except
     * for a still-open order, which clears it.
     */
    public boolean checkOrder(AccountSession2 session) {
        if (!hasValidSession(session)) {
            showError("SESSION_REQUIRED");
            return false;
        }

        if (pendingOrder == null || RadioUtils.trimOrEmpty(pendingOrder.orderId).isEmpty()) {
            showError("CHECKOUT_INVALID");
            return false;
        }

        String orderStatus;
        try {
            orderStatus = api.fetchOrderStatus(session.sessionToken, pendingOrder.orderId).iconName;
        } catch (ApiException2 e) {
            // A failed poll says nothing about closure, so orderClosed is reset before the API
            // error code is shown.
            orderClosed = false;
            showError(e.code);
            return false;
        }

        // CLOSED and EXPIRED are terminal: the order and its checkout URL are dropped, so a new checkout
        // must be started.
        if ("CLOSED".equals(orderStatus) || "EXPIRED".equals(orderStatus)) {
            orderClosed = true;
            pendingOrder = null;
            checkoutUrl = "";
            showError("CHECKOUT_TERMINAL");
            return false;
        }

        orderClosed = false;
        // Any status other than PAID, CLOSED or EXPIRED counts as still open: no error is shown
        // and the pending order is kept.
        if (!"PAID".equals(orderStatus)) {
            clearError();
            return false;
        }

        // A failed reload has already set its own error through showError inside loadAccount.
        if (!loadAccount(session)) {
            return false;
        }

        long now = System.currentTimeMillis();
        return status.resolveLevel(now) == 4;
    }

    /**
     * Fetches account/me and then account/entitlements as bearer-authenticated GETs. A JSON parse
     * failure is rethrown as an ApiException2, so the outer catch reports it the same way as a
     * server error.
     */
    public boolean loadAccount(AccountSession2 session) {
        AccountApiClient api2 = api;
        if (!hasValidSession(session)) {
            showError("SESSION_REQUIRED");
            return false;
        }

        try {
            UserProfile loadedProfile;
            try {
                String url = api2.buildUrl("account/me");
                LinkedHashMap headers = new LinkedHashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + RadioUtils.trimOrEmpty(session.sessionToken));
                loadedProfile = UserProfile.fromJson(api2.sendRequest(new HttpRequestConfig("GET", url, headers, "")));
            } catch (JSONException e) {
                throw ApiException2.decodingError(e);
            }
            // The profile is stored before the second request, so if the entitlements request
            // fails the new profile stays while status keeps its old value.
            profile = loadedProfile;
            Entitlements entitlements;
            try {
                String url = api2.buildUrl("account/entitlements");
                LinkedHashMap headers = new LinkedHashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + RadioUtils.trimOrEmpty(session.sessionToken));
                entitlements = Entitlements.parse(api2.sendRequest(new HttpRequestConfig("GET", url, headers, "")));
            } catch (JSONException e) {
                throw ApiException2.decodingError(e);
            }
            publishStatus(entitlements);
            clearError();
            return true;
        } catch (ApiException2 e) {
            showError(e.code);
            return false;
        }
    }

    /**
     * Validates and records a new checkout locally without calling the API. The id must be
     * non-empty after trimming, and the channel must be exactly alipay_app or wechat_app.
     */
    public boolean startCheckout(String checkoutId, String paymentChannel, String enteredCode) {
        String code = RadioUtils.trimOrEmpty(checkoutId);
        String channel = RadioUtils.trimOrEmpty(paymentChannel);
        if (code.isEmpty() || (!"alipay_app".equals(channel) && !"wechat_app".equals(channel))) {
            showError("CHECKOUT_INVALID");
            return false;
        }

        // Replaces any earlier pending order and clears the old checkout URL and closed flag, so
        // checkOrder starts fresh.
        pendingOrder = new Checkout("", code, channel, null, enteredCode);
        checkoutUrl = "";
        orderClosed = false;
        clearError();
        return true;
    }

}
