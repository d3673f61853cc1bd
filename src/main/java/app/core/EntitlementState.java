/*
 * Immutable snapshot of a membership entitlement, built either directly or from a JSON document by
 * fromJson. fromJson maps string keys onto tier, feature-toggle, quota and status values, skipping
 * keys it does not recognise, and reads each timestamp field through parseIsoDate. The constructor
 * applies defaults for zero or blank inputs and copies the collections, so later changes to the
 * caller's set or map do not reach this object.
 */
package app.core;

import java.util.TimeZone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EntitlementState {
    public final int tier;
    public final Long validUntil;
    public final LinkedHashSet entitlements;
    public final LinkedHashMap quotas;
    public final int subscriptionStatus;
    public final long lastVerifiedAt;
    public final String source;

    public EntitlementState(int tier, Long validUntil, LinkedHashSet entitlements, LinkedHashMap quotas, int subscriptionStatus, long lastVerifiedAt, String source) {
        // A zero tier becomes 1 and a zero status becomes 7. A source whose trimNullSafe form is
        // empty falls back to billing; otherwise that trimmed form is kept.
        this.tier = tier == 0 ? 1 : tier;
        this.validUntil = validUntil;
        this.entitlements = new LinkedHashSet(entitlements);
        this.quotas = new LinkedHashMap();
        this.quotas.putAll(quotas);
        this.subscriptionStatus = subscriptionStatus == 0 ? 7 : subscriptionStatus;
        this.lastVerifiedAt = lastVerifiedAt;
        this.source = RadioUtils.trimNullSafe(source).isEmpty() ? "billing" : RadioUtils.trimNullSafe(source);
    }

    public static EntitlementState fromJson(String json) throws JSONException {
        int i;
        JSONObject object = new JSONObject(json);
        int tier = LayoutFactory.parseTier(object.optString("tier", "free"));
        Long validUntil = parseIsoDate(object, "validUntil");
        JSONArray entitlementsArray = object.optJSONArray("entitlements");
        LinkedHashSet parsedEntitlements;
        // A missing entitlements array yields the tier's default features from MatchSettings, but
        // an empty array yields an empty set.
        if (entitlementsArray == null) {
            parsedEntitlements = MatchSettings.defaultFeatures(tier);
        } else {
            parsedEntitlements = new LinkedHashSet();
            // Each string is matched against the FeatureToggle keys. Unknown strings are dropped
            // and repeats collapse in the set, so [a, a, x] with only a known gives one entry.
            for (i = 0; i < entitlementsArray.length(); i++) {
                FeatureToggle toggle = null;
                String key = entitlementsArray.optString(i);
                FeatureToggle[] featureToggleArr = FeatureToggle.values();
                int length = featureToggleArr.length;
                for (int i2 = 0; i2 < length; i2++) {
                    FeatureToggle candidate = featureToggleArr[i2];
                    if (candidate.key.equals(key)) {
                        toggle = candidate;
                        break;
                    }
                }
                if (toggle != null) {
                    parsedEntitlements.add(toggle);
                }
            }
        }
        JSONObject quotasObject = object.optJSONObject("quotas");
        LinkedHashMap parsedQuotas = new LinkedHashMap();
        if (quotasObject != null) {
            Iterator<String> keys = quotasObject.keys();
            while (keys.hasNext()) {
                QuotaType quotaType;
                String quotaKey = keys.next();
                QuotaType[] quotaTypeArr = QuotaType.values();
                int length2 = quotaTypeArr.length;
                int i3 = 0;
                while (true) {
                    if (i3 >= length2) {
                        quotaType = null;
                        break;
                    }
                    QuotaType type = quotaTypeArr[i3];
                    if (type.key.equals(quotaKey)) {
                        quotaType = type;
                        break;
                    }
                    i3++;
                }
                if (quotaType != null) {
                    // Quota values are floored at zero, so -3 is stored as 0. optInt also gives 0
                    // for a value that is not a number.
                    parsedQuotas.put(quotaType, Math.max(0, quotasObject.optInt(quotaKey)));
                }
            }
        }
        parseIsoDate(object, "offlineGraceUntil");
        String status = object.optString("subscriptionStatus", "free");
        // Status stays 7 unless a code from 1 to 7 has a statusName equal to the string, and the
        // first match wins.
        int statusCode = 7;
        int[] StatusArr = {1, 2, 3, 4, 5, 6, 7};
        int statusLength = StatusArr.length;
        int i4 = 0;
        while (true) {
            if (i4 >= statusLength) {
                break;
            }
            int candidateStatus = StatusArr[i4];
            if (LayoutFactory.statusName(candidateStatus).equals(status)) {
                statusCode = candidateStatus;
                break;
            }
            i4++;
        }
        // Without lastVerifiedAt the snapshot is stamped with the current time.
        long currentTimeMillis = System.currentTimeMillis();
        Long lastVerifiedAt = parseIsoDate(object, "lastVerifiedAt");
        if (lastVerifiedAt != null) {
            currentTimeMillis = lastVerifiedAt;
        }
        EntitlementState entitlementState = new EntitlementState(tier, validUntil, parsedEntitlements, parsedQuotas, statusCode, currentTimeMillis, object.optString("source", "billing"));
        return entitlementState;
    }

    public static Long parseIsoDate(JSONObject object, String key) throws JSONException {
        // An absent key or an explicit JSON null gives null rather than an error.
        if (!object.has(key) || object.isNull(key)) {
            return null;
        }
        String raw = object.getString(key);
        String trimmed = RadioUtils.trimNullSafe(raw);
        // Tries the format with milliseconds first, then without
        String[] formats = {"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX"};
        // Each pattern is tried in UTC with Locale.US, and X accepts Z or a numeric offset. A
        // timestamp with fractional seconds matches the first pattern, and one without matches the
        // second.
        for (int i = 0; i < 2; i++) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(formats[i], Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date parsed = sdf.parse(trimmed);
                if (parsed != null) {
                    return Long.valueOf(parsed.getTime());
                }
            } catch (ParseException e) {
            }
        }
        // This is only reached when neither pattern parses, and the message carries the untrimmed
        // input.
        throw new JSONException("Invalid ISO-8601 date: " + raw);
    }
}
