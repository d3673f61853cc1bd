/*
 * Holds one feedback submission of cache key, type, description and contact, trimmed at
 * construction, and turns it into a JSONObject; mode picks which trimming helper each field uses.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackDraft {
    public final String cacheKey;
    public final String feedbackType;
    public final String description;
    public final String contact;

    // mode selects how the fields are normalized
    public FeedbackDraft(
        final String cacheKey,
        final String feedbackType,
        final String description,
        final String contact,
        final int mode
    ) {
        // Mode 1 uses RadioUtils.trimOrEmpty for the first three fields and trimNullSafe for
        // contact, mode 2 uses trimNullSafe for all four, and any other mode maps null to "" and
        // trims inline.
        switch (mode) {
            case 1:
                this.cacheKey = RadioUtils.trimOrEmpty(cacheKey);
                this.feedbackType = RadioUtils.trimOrEmpty(feedbackType);
                this.description = RadioUtils.trimOrEmpty(description);
                this.contact = RadioUtils.trimNullSafe(contact);
                return;
            case 2:
                this.cacheKey = RadioUtils.trimNullSafe(cacheKey);
                this.feedbackType = RadioUtils.trimNullSafe(feedbackType);
                this.description = RadioUtils.trimNullSafe(description);
                this.contact = RadioUtils.trimNullSafe(contact);
                return;
            default:
                this.cacheKey = cacheKey == null ? "" : cacheKey.trim();
                this.feedbackType = feedbackType == null ? "" : feedbackType.trim();
                this.description = description == null ? "" : description.trim();
                this.contact = contact == null ? "" : contact.trim();
                return;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        // cacheKey and feedbackType are always written, even when empty; description and contact
        // are left out when empty, so a draft with neither gives just
        // {"cacheKey":…,"feedbackType":…}.
        object.put("cacheKey", cacheKey);
        object.put("feedbackType", feedbackType);
        if (!description.isEmpty()) {
            object.put("description", description);
        }
        if (!contact.isEmpty()) {
            object.put("contact", contact);
        }
        return object;
    }
}
