/*
 * Holds a subscription state and builds it from JSON text: tier, expiry, granted entitlements,
 * numeric quotas, status code, last verification time and source. parse reads each field with a
 * default and maps entitlement and quota names onto the Entitlement and Quota enums by their key
 * strings, dropping names it does not know. parseDate turns ISO-8601 timestamps into epoch
 * milliseconds. The constructor then fills zero codes and a blank source with defaults and copies
 * the collections it is given.
 */
package app.core;

import java.util.TimeZone;

import java.text.DateFormat;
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

public final class Entitlements {
    public final Long validUntil;
    public final LinkedHashSet entitlementSet;
    public final LinkedHashMap quotas;
    public final int status;
    public final int tier;
    public final long lastVerifiedAt;
    public final String source;

    public Entitlements(int tierCode, Long validUntil, LinkedHashSet entitlements, LinkedHashMap quotaMap, int statusCode, long lastVerifiedAt, String sourceName) {
        super();
        // A tier of 0 becomes 1 and a status of 0 becomes 7, so the stored codes are never 0.
        tierCode = tierCode == 0 ? 1 : tierCode;
        tier = tierCode;
        this.validUntil = validUntil;
        // The set and map are copied, so later changes to the caller's collections do not reach
        // this object; both arguments must be non-null.
        entitlementSet = new LinkedHashSet<>(entitlements);
        LinkedHashMap map = new LinkedHashMap<>();
        quotas = map;
        map.putAll(quotaMap);
        statusCode = statusCode == 0 ? 7 : statusCode;
        status = statusCode;
        this.lastVerifiedAt = lastVerifiedAt;
        // A null or blank source name falls back to "billing"; otherwise it is stored trimmed.
        source = RadioUtils.trimOrEmpty(sourceName).isEmpty() ? "billing" : RadioUtils.trimOrEmpty(sourceName);
    }

    public static Entitlements parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        // A missing tier is read as "free" before LayoutFactory.parseTier converts it.
        int tier = LayoutFactory.parseTier(json.optString("tier", "free"));
        Long validUntil = Entitlements.parseDate("validUntil", json);
        JSONArray entitlementArray = json.optJSONArray("entitlements");
        LinkedHashSet set;
        // An absent entitlements array means the tier's defaults, while a present but empty array
        // means no entitlements at all.
        if (entitlementArray == null) {
            set = MatchSettings.defaultFeatures(tier);
        } else {
            set = new LinkedHashSet();
            for (int k = 0; k < entitlementArray.length(); ++k) {
                String name = entitlementArray.optString(k);
                FeatureToggle match = null;
                if (name != null) {
                    int count = FeatureToggle.values().length;
                    int index = 0;
                    while (index < count) {
                        FeatureToggle candidate = FeatureToggle.values()[index];
                        // Linear match on Entitlement.key; a name with no match is skipped rather
                        // than failing the parse, and the set drops duplicates.
                        if (candidate.key.equals(name)) {
                            match = candidate;
                            break;
                        }
                        ++index;
                    }
                }
                if (match != null) set.add(match);
            }
        }
        JSONObject quotaJson = json.optJSONObject("quotas");
        LinkedHashMap quotaMap = new LinkedHashMap<>();
        if (quotaJson != null) {
            Iterator<String> keyIterator = quotaJson.keys();
            while (keyIterator.hasNext()) {
                String name = keyIterator.next();
                QuotaType match = null;
                if (name != null) {
                    for (QuotaType candidate : QuotaType.values()) {
                        if (candidate.key.equals(name)) {
                            match = candidate;
                            break;
                        }
                    }
                }
                // Quota values below 0 clamp to 0, and optInt yields 0 when the value is not a
                // number; e.g. a value of -3 under a known Quota key is stored as 0, and under an
                // unknown key nothing is stored.
                if (match != null) quotaMap.put(match, Math.max(0, quotaJson.optInt(name)));
            }
        }
        Entitlements.parseDate("offlineGraceUntil", json);
        String subscriptionStatus = json.optString("subscriptionStatus", "free");
        int status = 7;
        // The status is found by comparing subscriptionStatus with LayoutFactory.statusName of each
        // code from CodeEnum.values(7); with no match it stays 7.
        int[] statusCodes = {1, 2, 3, 4, 5, 6, 7};
        boolean found = false;
        for (int code : statusCodes) {
            if (LayoutFactory.statusName(code).equals(subscriptionStatus)) {
                status = code;
                found = true;
                break;
            }
        }
        if (!found) status = 7;
        // lastVerifiedAt defaults to the current time when the field is absent or null.
        long verifiedAt = System.currentTimeMillis();
        Long parsedVerifiedAt = Entitlements.parseDate("lastVerifiedAt", json);
        if (parsedVerifiedAt != null) verifiedAt = parsedVerifiedAt.longValue();
        return new Entitlements(tier, validUntil, set, quotaMap, status, verifiedAt, json.optString("source", "billing"));
    }

    public static Long parseDate(String key, JSONObject json) throws JSONException {
        // Returns null for an absent key or a JSON null, so callers treat both as "not set".
        if (!json.has(key)) return null;
        if (!json.isNull(key)) {
            String string = json.getString(key);
            String trimmed = RadioUtils.trimOrEmpty(string);
            // The pattern with milliseconds is tried first, then the one without; X accepts Z or a
            // numeric offset. Each attempt uses a new UTC formatter with Locale.US, so parsing
            // does not depend on the device locale or time zone.
            String[] patterns = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX"};
            int length = patterns.length;
            int ii = 0;
            while (ii < length) {
                String pattern = patterns[ii];
                Date date;
                try {
                    DateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    date = format.parse(trimmed);
                } catch (ParseException exception) {
                    ii++;
                    continue;
                }
                if (date != null) return date.getTime();
                ii++;
            }
            // Only when both patterns fail does the parse fail, and the message quotes the
            // untrimmed input.
            throw new JSONException("Invalid ISO-8601 date: " + string);
        }
        return null;
    }
}
