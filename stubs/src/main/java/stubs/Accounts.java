/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app backend's
 * account endpoints on api.radioapp.example (Backend hands them over), as AccountApiClient,
 * AccountState and the account tasks call them. JSON in and out; an error is a non-2xx reply
 * {"error": CODE}. "Bearer" means Authorization: Bearer <sessionToken> of a live session, else
 * 401 SESSION_INVALID. Times are ISO-8601 UTC ("2025-01-31T08:00:00Z").
 *   POST /auth/phone/start            {phone, deviceID} -> {challengeID, retryAfterSeconds: 60,
 *                                     expiresAt: +10 min}; the 6-digit code goes to the phone
 *                                     (lastSmsCode); a phone not of 11 digits from 1: 400 PHONE_INVALID
 *   POST /auth/phone/verify           {challengeID, deviceID, code} -> {accountID, sessionID,
 *                                     sessionToken, expiresAt: +30 days} of the phone's account (made at
 *                                     its first login); unknown, used or expired challenge: 400
 *                                     CHALLENGE_INVALID; wrong code: 400 CODE_INVALID
 *   POST /account/phone/bind/start    (Bearer) as /auth/phone/start; a phone of another account: 409
 *                                     PHONE_ALREADY_BOUND
 *   POST /account/phone/bind/verify   (Bearer) as /auth/phone/verify, then binds the phone to the
 *                                     session's account: {accountID, identityID, displayHint: 138****0000}
 *   POST /auth/wechat/mobile/start    {deviceID} -> {challengeID, state, expiresAt: +10 min}
 *   POST /auth/wechat/mobile/exchange {challengeID, deviceID, code, state} -> a session as above; the
 *                                     same WeChat code is the same WeChat user (WeChat is not rebuilt);
 *                                     state or deviceID not the challenge's: 400 CHALLENGE_INVALID;
 *                                     blank code: 400 CODE_INVALID
 *   GET  /account/me                  (Bearer) {accountID, sessionID, status: "active", identities:
 *                                     [{identityID, provider: "wechat" | "phone", displayHint, avatarURL?}]}
 *   GET  /account/entitlements        (Bearer) every account is free: {tier: "free", subscriptionStatus:
 *                                     "free", entitlements: [], lastVerifiedAt, source: "account"}
 *   POST /account/logout              (Bearer) revokes the token: {}; counted (logouts)
 *   POST /account/legacy/claim        (Bearer) no older purchase exists here: 404 LEGACY_PRO_NOT_FOUND
 * /account/library/... goes to Library with the session's account (null for no live session).
 * handle answers null for any other request.
 */
package stubs;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Accounts {
    private static final long MINUTE = 60_000L;
    private static final long DAY = 24 * 60 * MINUTE;
    private static final Set<String> ROUTES = Set.of("POST /auth/phone/start", "POST /auth/phone/verify",
            "POST /auth/wechat/mobile/start", "POST /auth/wechat/mobile/exchange", "POST /account/phone/bind/start",
            "POST /account/phone/bind/verify", "GET /account/me", "GET /account/entitlements",
            "POST /account/logout", "POST /account/legacy/claim");
    /** The last SMS code sent to each phone: the stand-in's phones. */
    private static final Map<String, String> SMS = new ConcurrentHashMap<>();
    /** How many sessions were signed out. */
    public static final AtomicInteger logouts = new AtomicInteger();

    /** kind: "phone" (login), "bind" (for accountId) or "wechat"; secret: the SMS code or the WeChat state. */
    private record Challenge(String kind, String phone, String deviceId, String secret, String accountId, long expiresAt) {}

    private record Session(String id, String accountId, long expiresAt) {}

    private static final class Account {
        final String id = UUID.randomUUID().toString();
        String phone;
        final Map<String, Map<String, Object>> identities = new LinkedHashMap<>(); // by provider
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>(); // by token
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byWechatCode = new HashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    private final Library library = new Library();

    /** The last SMS code sent to phone, or null: what its owner would read. */
    public static String lastSmsCode(String phone) {
        return SMS.get(phone == null ? "" : phone.trim());
    }

    /** The account of a live session token, else null (for Billing). */
    synchronized String accountOf(String token) {
        Session session = sessions.get(token);
        return session == null || session.expiresAt <= System.currentTimeMillis() ? null : session.accountId;
    }

    @SuppressWarnings("unchecked")
    public synchronized StandInServer.Response handle(StandInServer.Request request) {
        String route = request.method + " " + request.path;
        if (request.path.startsWith(Library.PREFIX)) {
            String authorization = request.header("Authorization");
            return library.handle(request, accountOf(authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : ""));
        }
        if (!ROUTES.contains(route)) {
            return null;
        }
        Map<String, Object> in = jsonBody(request);
        if (in == null) {
            return error(400, "REQUEST_INVALID");
        }
        long now = System.currentTimeMillis();
        switch (route) {
            case "POST /auth/phone/start":
                return startPhone(in, "phone", null, now);
            case "POST /auth/phone/verify": {
                Challenge c = challenge(in, "phone", null, now);
                if (c == null || !c.secret.equals(text(in, "code"))) {
                    return error(400, c == null ? "CHALLENGE_INVALID" : "CODE_INVALID");
                }
                challenges.remove(text(in, "challengeID"));
                Account account = byPhone.get(c.phone);
                if (account == null) {
                    account = newAccount();
                    bindPhone(account, c.phone);
                }
                return session(account, now);
            }
            case "POST /auth/wechat/mobile/start": {
                String id = UUID.randomUUID().toString();
                String state = token();
                challenges.put(id, new Challenge("wechat", null, text(in, "deviceID"), state, null, now + 10 * MINUTE));
                return StandInServer.Response.json(200, Map.of("challengeID", id, "state", state, "expiresAt", iso(now + 10 * MINUTE)));
            }
            case "POST /auth/wechat/mobile/exchange": {
                Challenge c = challenge(in, "wechat", null, now);
                if (c == null || !c.secret.equals(text(in, "state")) || !c.deviceId.equals(text(in, "deviceID"))) {
                    return error(400, "CHALLENGE_INVALID");
                }
                String code = text(in, "code");
                if (code.isEmpty()) {
                    return error(400, "CODE_INVALID");
                }
                challenges.remove(text(in, "challengeID"));
                Account account = byWechatCode.computeIfAbsent(code, k -> newAccount());
                account.identities.computeIfAbsent("wechat", k -> Map.of("identityID", UUID.randomUUID().toString(),
                        "provider", "wechat", "displayHint", "微信用户" + account.id.substring(0, 6), "avatarURL", ""));
                return session(account, now);
            }
            default:
                break;
        }
        String authorization = request.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Session session = sessions.get(token);
        if (session == null || session.expiresAt <= now) {
            return error(401, "SESSION_INVALID");
        }
        Account account = byId.get(session.accountId);
        switch (route) {
            case "POST /account/phone/bind/start":
                return startPhone(in, "bind", account, now);
            case "POST /account/phone/bind/verify": {
                Challenge c = challenge(in, "bind", account, now);
                if (c == null || !c.secret.equals(text(in, "code"))) {
                    return error(400, c == null ? "CHALLENGE_INVALID" : "CODE_INVALID");
                }
                if (byPhone.containsKey(c.phone) && byPhone.get(c.phone) != account) {
                    return error(409, "PHONE_ALREADY_BOUND");
                }
                challenges.remove(text(in, "challengeID"));
                Map<String, Object> identity = bindPhone(account, c.phone);
                return StandInServer.Response.json(200, Map.of("accountID", account.id,
                        "identityID", identity.get("identityID"), "displayHint", identity.get("displayHint")));
            }
            case "GET /account/me":
                return StandInServer.Response.json(200, Map.of("accountID", account.id, "sessionID", session.id,
                        "status", "active", "identities", new ArrayList<>(account.identities.values())));
            case "GET /account/entitlements":
                return StandInServer.Response.json(200, Map.of("tier", "free", "subscriptionStatus", "free",
                        "entitlements", new ArrayList<>(), "lastVerifiedAt", iso(now), "source", "account"));
            case "POST /account/logout":
                sessions.remove(token);
                logouts.incrementAndGet();
                return StandInServer.Response.json(200, Map.of());
            default: // POST /account/legacy/claim
                return error(404, "LEGACY_PRO_NOT_FOUND");
        }
    }

    /** A login ("phone") or bind challenge for the asked phone; its code goes to the phone. */
    private StandInServer.Response startPhone(Map<String, Object> in, String kind, Account account, long now) {
        String phone = text(in, "phone");
        if (!phone.matches("1\\d{10}")) {
            return error(400, "PHONE_INVALID");
        }
        if (account != null && byPhone.containsKey(phone) && byPhone.get(phone) != account) {
            return error(409, "PHONE_ALREADY_BOUND");
        }
        String id = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        challenges.put(id, new Challenge(kind, phone, text(in, "deviceID"), code, account == null ? null : account.id, now + 10 * MINUTE));
        SMS.put(phone, code);
        return StandInServer.Response.json(200, Map.of("challengeID", id, "retryAfterSeconds", 60, "expiresAt", iso(now + 10 * MINUTE)));
    }

    /** The unexpired challenge of that kind (and account, for a bind) named by challengeID, else null. */
    private Challenge challenge(Map<String, Object> in, String kind, Account account, long now) {
        Challenge c = challenges.get(text(in, "challengeID"));
        if (c != null && c.expiresAt <= now) {
            challenges.remove(text(in, "challengeID"));
            return null;
        }
        return c == null || !c.kind.equals(kind) || (account != null && !account.id.equals(c.accountId)) ? null : c;
    }

    private Account newAccount() {
        Account account = new Account();
        byId.put(account.id, account);
        return account;
    }

    /** Makes phone the account's phone identity (replacing an earlier phone) and returns it. */
    private Map<String, Object> bindPhone(Account account, String phone) {
        if (!phone.equals(account.phone)) {
            byPhone.remove(account.phone == null ? "" : account.phone);
            account.phone = phone;
            byPhone.put(phone, account);
            account.identities.put("phone", Map.of("identityID", UUID.randomUUID().toString(), "provider", "phone",
                    "displayHint", phone.substring(0, 3) + "****" + phone.substring(7)));
        }
        return account.identities.get("phone");
    }

    private StandInServer.Response session(Account account, long now) {
        String id = UUID.randomUUID().toString();
        String token = token();
        sessions.put(token, new Session(id, account.id, now + 30 * DAY));
        return StandInServer.Response.json(200, Map.of("accountID", account.id, "sessionID", id,
                "sessionToken", token, "expiresAt", iso(now + 30 * DAY)));
    }

    private String token() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A request's JSON object body (empty when blank), or null when it is not one (for Billing and Library too). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> jsonBody(StandInServer.Request request) {
        try {
            String text = new String(request.body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? Map.of() : (Map<String, Object>) Json.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static StandInServer.Response error(int status, String code) {
        return StandInServer.Response.json(status, Map.of("error", code));
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String text(Map<String, Object> in, String key) {
        Object value = in.get(key);
        return value == null ? "" : value.toString().trim();
    }
}
