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
 *   POST /account/billing/checkout     (Bearer) {paymentMethod, clientPlatform} -> a new order of the
 *                                      session's account: {orderID, channel: "web", url: its cashier
 *                                      page, orderString: "", status: "PENDING"}
 *   GET  /account/billing/orders/{id}  (Bearer) {orderID, status: "PENDING"}; unknown or another
 *                                      account's order: 404 ORDER_NOT_FOUND
 *   GET  /billing/cashier/{id}         an HTML page: the stand-in takes no payment (unknown: 404 page)
 * handle answers null for any other request.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Billing {
    private static final long RESTORE_MILLIS = 10 * 60_000L;
    private static final String ORDERS = "/account/billing/orders/";
    private static final String CASHIER = "/billing/cashier/";
    private static final Set<String> ROUTES = Set.of("GET /billing/entitlements", "POST /billing/invite/redeem",
            "POST /billing/restore/start", "POST /billing/restore/verify", "POST /billing/devices/remove",
            "POST /account/billing/checkout");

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
        return StandInServer.Response.json(200, Map.of("orderID", id, "channel", "web",
                "url", "https://" + Backend.HOST + CASHIER + id, "orderString", "", "status", "PENDING"));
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
