/*
 * Keeps the Pro membership state that the UI reads: cached entitlements, plans on sale, the
 * email-restore flow and the device-binding outcome. Network calls go through ApiClient and block,
 * so loadPlans, restoreByEmail, verifyRestoreCode and refreshSubscription belong off the UI
 * thread. They report through fields such as loading and errorMessage; only refreshSubscription
 * also returns a success flag. Restore has an order: restoreByEmail stores a session, then
 * verifyRestoreCode uses it with the typed code. Each fetched entitlement set passes through
 * applyCache, which replaces the cache and writes it to the device store.
 */
package app.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProSubscriptionController {
    public boolean busy;
    public Checkout subscriptionInfo;
    public String checkoutUrl;
    /**
     * Non-null after construction: a missing initial cache becomes an empty "local-cache" one
     * stamped 0, and applyCache replaces it with each fetched state.
     */
    public MatchSettings cache;
    public final ApiClient store;
    public final UserDataStore deviceStore;
    public final AccountKey config;
    public String restoreEmail;
    public String verifyCode;
    public String restoreSession;
    public boolean verified;
    public boolean boundDeviceExceeded;
    public String userEmail;
    public boolean loading;
    public String deviceId;
    public String pendingToken;
    public boolean hasPending;
    public boolean deviceBound;
    public String errorMessage;
    public boolean restored;
    public String pendingMessage;
    /**
     * Device ids listed by the server when a restore hits the device limit. parseBoundDevices
     * fills the list and clearRestoreState empties it.
     */
    public final ArrayList boundDevices;
    /** The plans on sale as cards (ItemModel; sortOrder 3 is paid in the app, 4 at the web cashier). */
    public final ArrayList plans = new ArrayList();
    /** The invite code as typed, the invite form's and the plans' (paywall's) visibility (MainActionTask 8 and 14). */
    public String inviteCodeInput = "";
    public boolean inviteFormVisible;
    public boolean paywallVisible;
    /** Told after a redeemed invite changed the membership (MainActivity refreshes its account views). */
    public Runnable changeListener;

    /**
     * Store, deviceStore and config may be null. isConfigured and refreshSubscription then report
     * failure, and applyCache and persist skip saving.
     */
    public ProSubscriptionController(ApiClient store, UserDataStore deviceStore, AccountKey config, MatchSettings initialCache) {
        this.store = store;
        this.deviceStore = deviceStore;
        this.config = config;
        this.checkoutUrl = "";
        this.restoreEmail = "";
        this.verifyCode = "";
        this.deviceId = "";
        ArrayList devices = new ArrayList();
        this.boundDevices = devices;
        MatchSettings cache;
        if (initialCache == null) {
            cache = MatchSettings.create("local-cache", 0L);
        } else {
            cache = initialCache;
        }

        this.cache = cache;
    }

    public static String trimOrEmpty(String value) {
        String result;
        if (value == null) {
            result = "";
        } else {
            result = value.trim();
        }

        return result;
    }

    /**
     * The source key joins the state's source and its status name with a colon, giving
     * "<source>:<status name>"; this becomes the new cache together with the tier, expiry,
     * entitlements, quotas and verification time.
     */
    public final void applyCache(Entitlements state) {
        LinkedHashSet entitlements = state.entitlementSet;
        LinkedHashMap quotas = state.quotas;
        StringBuilder sourceBuilder = new StringBuilder();
        sourceBuilder.append(state.source);
        sourceBuilder.append(":");
        String status = LayoutFactory.statusName(state.status);
        sourceBuilder.append(status);
        String sourceKey = sourceBuilder.toString();
        long lastVerifiedAt = state.lastVerifiedAt;
        int tier = state.tier;
        Long validUntil = state.validUntil;
        MatchSettings settings = new MatchSettings(tier, validUntil, entitlements, quotas, lastVerifiedAt, sourceKey);
        this.cache = settings;
        UserDataStore dataStore = this.deviceStore;
        // With a null deviceStore the new cache lives in memory only.
        if (dataStore != null) {
            dataStore.saveMembership(settings);
        }

    }

    /** The cached membership into the device store. */
    public final void persist() {
        if (deviceStore != null) {
            deviceStore.saveMembership(cache);
        }
    }

    /** A purchase starts from the plans, loaded anew. */
    public final void beginPurchaseFlow() {
        plans.clear();
        errorMessage = null;
        loading = true;
    }

    /** The purchase flow ends: its plans go and nothing loads (ConfirmClickListener posts MainActionTask 3). */
    public final void endPurchaseFlow() {
        plans.clear();
        loading = false;
    }

    /**
     * Does nothing when no changeListener is set.
     */
    public final void notifyChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }

    /** The restore's flag cleared (DialogAction 0): the membership is shown anew. */
    public final void refreshRestored() {
        notifyChanged();
    }

    /** The verification's flag cleared (DialogAction's last kind): the membership is shown anew. */
    public final void refreshVerified() {
        notifyChanged();
    }

    /** An invite code as the server takes it: trimmed and in upper case. */
    public static String normalizeInviteCode(String input) {
        // Example: " ab12 " becomes "AB12". Locale.ROOT keeps the upper-casing the same whatever
        // the device language.
        return trimOrEmpty(input).toUpperCase(java.util.Locale.ROOT);
    }

    /** The plans from the billing service (blocking); on a failure none are kept and errorMessage says why. */
    public final void loadPlans() {
        plans.clear();
        try {
            // The response must be an object holding a "plans" array. Each plan needs "title" and
            // "planID", because getString throws when either is missing and the whole load then
            // fails.
            JSONArray list = new JSONObject(store.execute(new HttpRequestConfig("GET", store.buildUrl("billing/plans"), new LinkedHashMap(), "")))
                    .getJSONArray("plans");
            for (int i = 0; i < list.length(); i++) {
                JSONObject plan = list.getJSONObject(i);
                // The checkout value picks sortOrder: "app" gives 3, "web" gives 4, and anything
                // else or a missing key gives 0.
                String checkout = plan.optString("checkout");
                plans.add(new ItemModel("app".equals(checkout) ? 3 : "web".equals(checkout) ? 4 : 0, 1, plan.getString("title"), null, null, null,
                        plan.optString("price"), null, null, new ArrayList(), plan.optString("description"), null, null, null, plan.optString("url"),
                        null, null, plan.getString("planID"), null, null, false, true, null, null));
            }
        } catch (ApiException | JSONException e) {
            // Plans added before the failure are dropped too, so the list ends either complete or
            // empty; loading is cleared in both cases.
            plans.clear();
            errorMessage = "会员方案加载失败: " + e.getMessage();
        }
        loading = false;
    }

    /**
     * Drops the fetched checkout and its URL and clears busy.
     */
    public final void clearSubscriptionInfo() {
        this.busy = false;
        this.subscriptionInfo = null;
        this.checkoutUrl = "";
    }

    /**
     * Configured means an AccountKey with non-blank accountId and channel plus a non-null
     * ApiClient. Whitespace-only values count as missing.
     */
    public final boolean isConfigured() {
        AccountKey key = config;
        boolean configured = false;
        if (key != null) {
            String value = trimOrEmpty(key.accountId);
            if (!value.isEmpty()) {
                value = trimOrEmpty(key.channel);
                if (!value.isEmpty() && store != null) {
                    configured = true;
                }
            }
        }

        return configured;
    }

    /**
     * Reads the 403 body passed on by verifyRestoreCode. Blank entries are skipped, but kept ones
     * are stored as sent, untrimmed.
     */
    public final void parseBoundDevices(String body) {
        try {
            JSONObject object = new JSONObject(body);
            JSONArray devices = object.optJSONArray("bound_devices");
            ArrayList list = this.boundDevices;
            list.clear();
            if (devices != null) {
                int index = 0;

                for (int count = devices.length(); index < count; ++index) {
                    String device = devices.optString(index);
                    String trimmed = trimOrEmpty(device);
                    if (!trimmed.isEmpty()) {
                        this.boundDevices.add(device);
                    }
                }
            }

            object.optString("app_user_id", null);
            // Only a parsed body sets deviceBound and the device-limit message. On a JSON error
            // deviceBound keeps its value and the message carries the parse error instead.
            this.deviceBound = true;
            this.errorMessage = "设备超限：当前订阅已绑定 1 台设备，请先解绑旧设备再绑定此设备。";
        } catch (JSONException e) {
            StringBuilder message = new StringBuilder();
            message.append("设备超限，但解析绑定设备列表失败: ");
            String detail = e.getMessage();
            message.append(detail);
            String text = message.toString();
            this.errorMessage = text;
        }
    }

    /** When the membership was last polled while a checkout is pending (ActivityAction 6). */
    public long lastPolledAt;

    /** A pending checkout's membership is polled at most once in POLL_INTERVAL_MS; a due poll counts from now. */
    public final boolean isPollingDue() {
        // Example: with lastPolledAt at 10000, a call at 12500 returns false and leaves it
        // unchanged, while a call at 13000 returns true and moves it to 13000. Since it starts at
        // 0, the first call is due.
        long now = System.currentTimeMillis();
        if (now - lastPolledAt < POLL_INTERVAL_MS) {
            return false;
        }
        lastPolledAt = now;
        return true;
    }

    public static final long POLL_INTERVAL_MS = 3000L;

    /**
     * Forgets the pending checkout: the device id, its token and the pending flag.
     */
    public final void clearPendingState() {
        this.deviceId = "";
        this.pendingToken = null;
        this.hasPending = false;
    }

    /**
     * Also empties boundDevices and clears deviceBound and errorMessage, so no device-limit result
     * outlives the restore.
     */
    public final void clearRestoreState() {
        this.restoreEmail = "";
        this.restoreSession = null;
        this.verifyCode = "";
        this.errorMessage = null;
        this.deviceBound = false;
        this.boundDevices.clear();
    }

    public final void restoreByEmail() {
        boolean configured = this.isConfigured();
        if (!configured) {
            this.errorMessage = "未找到设备身份标识";
        } else {
            // Checks run in order, device identity first and then a non-blank email. Each failure
            // sets errorMessage and returns without a network call.
            String email = trimOrEmpty(this.restoreEmail);
            if (email.isEmpty()) {
                this.errorMessage = "请输入邮箱";
            } else {
                this.errorMessage = null;
                this.loading = true;

                try {
                    // The returned object's iconName is kept as the restore session that
                    // verifyRestoreCode needs. Loading is cleared on both success and failure.
                    this.restoreSession = this.store.startRestore(email, this.config.channel).iconName;
                    this.loading = false;
                } catch (ApiException e) {
                    this.errorMessage = "发起恢复失败: " + e.getMessage();
                    this.loading = false;
                }

            }
        }
    }

    /**
     * Returns true only when entitlements were fetched and applied. A missing config or client, or
     * an ApiException, returns false and leaves the old cache.
     */
    public final boolean refreshSubscription() {
        boolean refreshed = false;
        AccountKey key = this.config;
        if (key != null) {
            ApiClient client = this.store;
            if (client != null) {
                try {
                    this.applyCache(client.getEntitlements(key.accountId, key.channel));
                    long now = System.currentTimeMillis();
                    // The unbind notice in pendingMessage is dropped once the refreshed cache
                    // resolves to level 4 at the current time; any other message stays.
                    if (this.cache.resolveLevel(now) == 4
                            && "已解除本机会员绑定。若是误操作，可点击重新绑定本机恢复 Pro。".equals(this.pendingMessage)) {
                        this.pendingMessage = null;
                    }
                    refreshed = true;
                } catch (ApiException e) {
                    // the cached membership stays in place
                }
            }
        }

        return refreshed;
    }

    /**
     * Needs device identity, a session from restoreByEmail and a non-blank code, checked in that
     * order. The trimmed code is what gets sent.
     */
    public final void verifyRestoreCode() {
        boolean configured = this.isConfigured();
        String value;
        if (!configured) {
            this.errorMessage = "未找到设备身份标识";
        } else {
            value = trimOrEmpty(this.restoreSession);
            if (value.isEmpty()) {
                this.errorMessage = "无恢复会话";
            } else {
                value = trimOrEmpty(this.verifyCode);
                if (value.isEmpty()) {
                    this.errorMessage = "请输入验证码";
                } else {
                    this.errorMessage = null;
                    this.loading = true;

                    try {
                        ApiClient client = this.store;
                        String session = this.restoreSession;
                        Entitlements state = client.verifyRestore(session, value, this.config.channel);
                        this.applyCache(state);
                        this.loading = false;
                        this.verified = false;
                        this.boundDeviceExceeded = false;
                        // Success clears the verified and device-limit flags, then the whole
                        // restore state, including email, session, code and errorMessage.
                        this.clearRestoreState();
                    } catch (ApiException e) {
                        this.loading = false;
                        String body = e.body;
                        int code = e.statusCode;
                        // A 403 is the device limit, and parseBoundDevices fills boundDevices and
                        // the message. A 404 whose body names RESTORE_EMAIL_NOT_FOUND means no
                        // subscription is bound to that email. Anything else shows the exception
                        // message.
                        if (code == 403) {
                            this.parseBoundDevices(body);
                        } else if (code == 404 && body.contains("RESTORE_EMAIL_NOT_FOUND")) {
                            this.errorMessage = "没有找到绑定该邮箱的 Pro 订阅。如果购买时未填写恢复邮箱，请联系管理员并提供订单信息。";
                        } else {
                            this.errorMessage = "验证失败: " + e.getMessage();
                        }
                    }

                }
            }
        }
    }
}
