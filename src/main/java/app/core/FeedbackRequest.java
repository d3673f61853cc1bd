/*
 * Builds the JSON body of an in-app feedback submission. The constructor normalizes the four
 * strings according to mode. toJson always sends cacheKey and feedbackType, and sends description
 * and contact only when they are non-empty.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内反馈载荷；mode 决定各字段的规整方式。
 */
public final class FeedbackRequest {
    public final String cacheKey;
    public final String feedbackType;
    public final String description;
    public final String contact;

    /**
     * Mode 1 passes the first three fields through RadioUtils.trimOrEmpty and only contact through
     * RadioUtils.trimNullSafe. Mode 2 cleans all four. Any other mode turns null into an empty
     * string and trims.
     */
    public FeedbackRequest(String cacheKey, String feedbackType, String description, String contact, int mode) {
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
                this.contact = contact != null ? contact.trim() : "";
                return;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("cacheKey", cacheKey);
        body.put("feedbackType", feedbackType);
        // Example: in the default mode a description of only spaces trims to empty and is left out
        // of the body.
        if (!description.isEmpty()) {
            body.put("description", description);
        }
        if (!contact.isEmpty()) {
            body.put("contact", contact);
        }
        return body;
    }
}
