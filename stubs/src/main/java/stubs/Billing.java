/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app backend's
 * billing endpoints on api.radioapp.example (Backend hands them over), as ApiClient and
 * AccountApiClient call them. It takes no payment and grants no Pro: every installation and
 * account is free, no invite code exists, no subscription is tied to an email or a device, and an
 * order stays PENDING. JSON in and out; an error is a non-2xx reply {"error": CODE}. "Bearer" means
 * a live session of Accounts, else 401 SESSION_INVALID. Times are ISO-8601 UTC.
 *   GET  /billing/entitlements         ?app_user_id&device_id -> {tier: "free", subscriptionStatus:
 *                                      "free", entitlements: [], quotas: {cloudRecognitionMatches: 0,
 *                                      aiActions: 0}, lastVerifiedAt, source: "billing"}
 *   POST /billing/invite/redeem        {appUserID, deviceID, code}: a blank code: 400
 *                                      INVITE_CODE_REQUIRED, any other: 404 INVITE_CODE_NOT_FOUND
 *   POST /billing/restore/start        {email, deviceID} -> {restoreSessionID} (valid 10 min); an
 *                                      email not of the form a@b.c: 400 EMAIL_INVALID
 *   POST /billing/restore/verify       {restoreSessionID, code, deviceID}: unknown or expired session:
 *                                      400 RESTORE_SESSION_INVALID, else 404 RESTORE_EMAIL_NOT_FOUND
 *   POST /billing/devices/remove       header X-Device-ID, {deviceIDToRemove}: either blank: 400
 *                                      DEVICE_ID_REQUIRED, else 404 DEVICE_NOT_BOUND (nothing is bound)
 *   GET  /billing/plans                the plans on sale, kept here (PLANS): {plans: [{planID, title,
 *                                      price, description, checkout: "app" | "web"}]}
 *   POST /account/billing/checkout     (Bearer) {paymentMethod, clientPlatform} -> a new order of the
 *                                      session's account: {orderID, channel, url: its cashier page,
 *                                      orderString, status: "PENDING"}; clientPlatform "android" is an
 *                                      app payment: paymentMethod "wechat" gives channel "wechat_app"
 *                                      and WeChat Pay's parameters as the orderString (a JSON object:
 *                                      appId, partnerId, prepayId, packageValue "Sign=WXPay", nonceStr,
 *                                      timeStamp, sign), "alipay" gives "alipay_app" and Alipay's app
 *                                      order string (method alipay.trade.app.pay, biz_content with
 *                                      out_trade_no = orderID); any other platform: channel "web", orderString ""
 *   GET  /account/billing/orders/{id}  (Bearer) {orderID, status: "PENDING"}; unknown or another
 *                                      account's order: 404 ORDER_NOT_FOUND
 *   GET  /billing/cashier/{id}         an HTML page: the stand-in takes no payment (unknown: 404 page)
 * handle answers null for any other request.
 */
package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Billing {
    private static final long RESTORE_MILLIS = 10 * 60_000L;
    private static final String ORDERS = "/account/billing/orders/";
    private static final String CASHIER = "/billing/cashier/";
    private static final Set<String> ROUTES = Set.of("GET /billing/entitlements", "POST /billing/invite/redeem",
            "POST /billing/restore/start", "POST /billing/restore/verify", "POST /billing/devices/remove",
            "POST /account/billing/checkout", "GET /billing/plans");
    /** The plans on sale: one year of Pro, paid in the app (WeChat Pay or Alipay) or at the web cashier. */
    private static final List<Map<String, Object>> PLANS = List.of(
            Map.of("planID", "pro_annual_app", "title", "年度 Pro 会员", "price", "¥98 / 年",
                    "description", "微信支付或支付宝，在 App 内付款", "checkout", "app"),
            Map.of("planID", "pro_annual_web", "title", "年度 Pro 会员 · 网页收银台", "price", "¥98 / 年",
                    "description", "在浏览器的收银台付款", "checkout", "web"));

    private final Accounts accounts;
    private final Map<String, Long> restoreSessions = new HashMap<>(); // id -> expiry
    private final Map<String, String> orders = new HashMap<>(); // orderID -> accountID

    public Billing(Accounts accounts) {
        this.accounts = accounts;
    }

    @SuppressWarnings("unchecked")
    public synchronized StandInServer.Response handle(StandInServer.Request request) {
        String route = request.method + " " + request.path;
        boolean get = request.method.equals("GET");
        if (get && request.path.startsWith(CASHIER)) {
            return cashier(StandInServer.Request.decodePath(request.path.substring(CASHIER.length())));
        }
        boolean order = get && request.path.startsWith(ORDERS);
        if (!order && !ROUTES.contains(route)) {
            return null;
        }
        Map<String, Object> in = Accounts.jsonBody(request);
        if (in == null) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        long now = System.currentTimeMillis();
        switch (route) {
            case "GET /billing/plans":
                return StandInServer.Response.json(200, Map.of("plans", PLANS));
            case "GET /billing/entitlements":
                return StandInServer.Response.json(200, Map.of("tier", "free", "subscriptionStatus", "free",
                        "entitlements", new ArrayList<>(), "quotas", Map.of("cloudRecognitionMatches", 0, "aiActions", 0),
                        "lastVerifiedAt", Accounts.iso(now), "source", "billing"));
            case "POST /billing/invite/redeem":
                return Accounts.text(in, "code").isEmpty() ? Accounts.error(400, "INVITE_CODE_REQUIRED") : Accounts.error(404, "INVITE_CODE_NOT_FOUND");
            case "POST /billing/restore/start": {
                if (!Accounts.text(in, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return Accounts.error(400, "EMAIL_INVALID");
                }
                String id = UUID.randomUUID().toString();
                restoreSessions.put(id, now + RESTORE_MILLIS);
                return StandInServer.Response.json(200, Map.of("restoreSessionID", id));
            }
            case "POST /billing/restore/verify": {
                Long expiresAt = restoreSessions.get(Accounts.text(in, "restoreSessionID"));
                return expiresAt == null || expiresAt <= now ? Accounts.error(400, "RESTORE_SESSION_INVALID") : Accounts.error(404, "RESTORE_EMAIL_NOT_FOUND");
            }
            case "POST /billing/devices/remove": {
                String own = request.header("X-Device-ID");
                return own == null || own.trim().isEmpty() || Accounts.text(in, "deviceIDToRemove").isEmpty()
                        ? Accounts.error(400, "DEVICE_ID_REQUIRED") : Accounts.error(404, "DEVICE_NOT_BOUND");
            }
            default:
                break;
        }
        String authorization = request.header("Authorization");
        String account = accounts.accountOf(authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "");
        if (account == null) {
            return Accounts.error(401, "SESSION_INVALID");
        }
        if (order) {
            String id = StandInServer.Request.decodePath(request.path.substring(ORDERS.length()));
            return account.equals(orders.get(id)) ? StandInServer.Response.json(200, Map.of("orderID", id, "status", "PENDING"))
                    : Accounts.error(404, "ORDER_NOT_FOUND");
        }
        String id = UUID.randomUUID().toString(); // POST /account/billing/checkout
        orders.put(id, account);
        String method = Accounts.text(in, "paymentMethod");
        boolean app = "android".equals(Accounts.text(in, "clientPlatform")) && (method.equals("wechat") || method.equals("alipay"));
        String channel = app ? method + "_app" : "web";
        String orderString = !app ? "" : method.equals("wechat") ? wechatPayParameters(id, now) : alipayOrderString(id, now);
        return StandInServer.Response.json(200, Map.of("orderID", id, "channel", channel,
                "url", "https://" + Backend.HOST + CASHIER + id, "orderString", orderString, "status", "PENDING"));
    }

    /** WeChat Pay's app parameters of an order (its prepay id is the order's), signed by the stand-in merchant. */
    private static String wechatPayParameters(String id, long now) {
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("appId", "YOUR_WECHAT_APP_ID");
        pay.put("partnerId", "1900000109");
        pay.put("prepayId", "wx" + id.replace("-", ""));
        pay.put("packageValue", "Sign=WXPay");
        pay.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timeStamp", String.valueOf(now / 1000));
        pay.put("sign", sign(pay.toString()));
        return Json.write(pay);
    }

    /** Alipay's app order string of an order (its out_trade_no is the order id), signed by the stand-in merchant. */
    private static String alipayOrderString(String id, long now) {
        String content = Json.write(Map.of("out_trade_no", id, "total_amount", "98.00", "subject", PLANS.get(0).get("title"),
                "product_code", "QUICK_MSECURITY_PAY"));
        String unsigned = "app_id=2021000000000000&biz_content=" + encode(content) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + encode(Accounts.iso(now)) + "&version=1.0";
        return unsigned + "&sign=" + encode(sign(unsigned));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String sign(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The web cashier of an order: a page that takes no payment. */
    private StandInServer.Response cashier(String id) {
        boolean known = orders.containsKey(id);
        String body = "<!doctype html><html><head><meta charset=\"utf-8\"><title>Cashier</title></head><body>"
                + (known ? "<h1>Order " + id + "</h1><p>This stand-in takes no payment: the order stays unpaid (PENDING).</p>"
                        : "<h1>No such order</h1>")
                + "</body></html>";
        return StandInServer.Response.bytes(known ? 200 : 404, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
