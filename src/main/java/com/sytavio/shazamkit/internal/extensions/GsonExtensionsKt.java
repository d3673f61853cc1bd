package com.sytavio.shazamkit.internal.extensions;

import com.google.gson.JsonElement;

public final class GsonExtensionsKt {
    /**
     * Get a string type member of a JsonObject instance by its key
     *
     * @param memberName key of the member
     */
    public static final String getStringMember(JsonElement element, String memberName) {
        // Gson throws IllegalStateException if the element is not an object. It throws
        // NullPointerException if the member is absent.
        String asString = element.getAsJsonObject().get(memberName).getAsString();
        return asString;
    }
}
