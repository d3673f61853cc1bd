/*
 * Gson deserializer turning a JSON object keyed by string into ResourcesSongs. Each member value
 * is deserialized as a ResourcesSong through the context, and the members keep their document
 * order in a LinkedHashMap.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.serialization;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSong;
import com.sytavio.shazamkit.internal.catalog.shazam.server.model.ResourcesSongs;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class ResourceSongsTypeAdapter implements JsonDeserializer<ResourcesSongs> {
    @Override
    public ResourcesSongs deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullParameter(typeOfT, "typeOfT");
        Intrinsics.checkNotNullParameter(context, "context");

        // A non-object element makes getAsJsonObject throw IllegalStateException; an empty object
        // gives an empty map.
        Set<Entry<String, JsonElement>> jsonObject = json.getAsJsonObject().entrySet();
        Intrinsics.checkNotNullExpressionValue(jsonObject, "entrySet(...)");

        int capacity = MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(jsonObject, 10));
        Map songs = new LinkedHashMap(capacity < 16 ? 16 : capacity);

        for (Object item : jsonObject) {
            Entry entry = (Entry) item;

            Intrinsics.checkNotNull(entry);

            // A failure from context.deserialize propagates out of this method, so one bad entry
            // fails the whole object instead of being skipped.
            songs.put(
                entry.getKey(),
                context.deserialize((JsonElement) entry.getValue(), ResourcesSong.class)
            );
        }
        return new ResourcesSongs(songs);
    }
}
