/*
 * Part of the stand-in for the outside hosts (tests and the start command): the app backend's AI
 * recognition of a sample (POST /v1/recognition/ai, {schemaVersion:1, mimeType:"audio/wav",
 * audioBase64, languageHint} with a Bearer session or {appUserID, deviceID}). A lyrics recogniser
 * is not rebuilt here, and it needs no more: AI recognition spends the aiActions quota of the
 * caller's entitlements, and every installation and account is free here (Billing, Accounts:
 * aiActions 0), so a well-formed request is refused with 403 AI_QUOTA_EXCEEDED and
 * {quota:{remaining:0}}. A malformed request: 400 REQUEST_INVALID; no identity: 400
 * DEVICE_ID_REQUIRED; a dead session: 401 SESSION_INVALID.
 */
package stubs;

import java.util.Base64;
import java.util.Map;

final class AiRecognition {
    private final Accounts accounts;

    AiRecognition(Accounts accounts) {
        this.accounts = accounts;
    }

    StandInServer.Response handle(StandInServer.Request request) {
        if (!request.method.equals("POST") || !request.path.equals("/v1/recognition/ai")) {
            return null;
        }
        Map<String, Object> in = Accounts.jsonBody(request);
        if (in == null || !(in.get("schemaVersion") instanceof Number) || ((Number) in.get("schemaVersion")).intValue() != 1
                || !"audio/wav".equals(Accounts.text(in, "mimeType"))) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        try {
            if (Base64.getDecoder().decode(Accounts.text(in, "audioBase64")).length == 0) {
                return Accounts.error(400, "REQUEST_INVALID");
            }
        } catch (IllegalArgumentException e) {
            return Accounts.error(400, "REQUEST_INVALID");
        }
        String authorization = request.header("Authorization");
        if (authorization != null) {
            if (accounts.accountOf(authorization.replaceFirst("^Bearer ", "").trim()) == null) {
                return Accounts.error(401, "SESSION_INVALID");
            }
        } else if (Accounts.text(in, "appUserID").isEmpty() || Accounts.text(in, "deviceID").isEmpty()) {
            return Accounts.error(400, "DEVICE_ID_REQUIRED");
        }
        return StandInServer.Response.json(403, Map.of("error", "AI_QUOTA_EXCEEDED", "quota", Map.of("remaining", 0)));
    }
}
