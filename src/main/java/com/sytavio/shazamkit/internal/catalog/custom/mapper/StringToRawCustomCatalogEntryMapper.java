/*
 * Parses one JSON catalog entry into a RawCustomCatalogEntry with a Gson instance that has five
 * registered deserializers. The top-level deserializer dispatches on the string member "type". A
 * "signature" entry becomes an id plus the signature bytes decoded from the Base64 string in
 * "data". A "media" entry becomes an id plus a media item built from the key/value map in "data".
 * The id is always read from the whole entry object. The Base64 decoder is passed in through the
 * constructor and reaches only the signature adapter.
 */
package com.sytavio.shazamkit.internal.catalog.custom.mapper;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.sytavio.shazamkit.MediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.Id;
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithMediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithRawSignature;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;
import com.sytavio.shazamkit.internal.extensions.GsonExtensionsKt;

import java.lang.reflect.Type;
import java.util.Map;

public final class StringToRawCustomCatalogEntryMapper implements Function1 {
    /**
     * Built once in the constructor and shared by every invoke call.
     */
    private final Gson gson;

    public static final class IdWithMediaItemDeserializer implements JsonDeserializer<IdWithMediaItem> {
        public IdWithMediaItemDeserializer() {
        }

        @Override
        public IdWithMediaItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            Intrinsics.checkNotNullParameter(jsonElement, "json");
            Intrinsics.checkNotNullParameter(type, "typeOfT");
            Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
            // The id is read from the whole entry object, so the id fields sit beside "type" and
            // "data" rather than inside "data".
            Object deserialize = jsonDeserializationContext.deserialize(jsonElement, Id.class);
            Intrinsics.checkNotNullExpressionValue(deserialize, "deserialize(...)");
            Id id = (Id) deserialize;
            // getAsJsonObject throws if the entry is not a JSON object. "data" goes through the
            // MediaItem adapter registered on the same Gson. A missing "data" deserializes to null
            // and fails the not-null check below.
            Object deserialize2 = jsonDeserializationContext.deserialize(jsonElement.getAsJsonObject().get("data"), MediaItem.class);
            Intrinsics.checkNotNullExpressionValue(deserialize2, "deserialize(...)");
            MediaItem mediaItem = (MediaItem) deserialize2;
            IdWithMediaItem idWithMediaItem = new IdWithMediaItem(id, mediaItem);
            return idWithMediaItem;
        }
    }

    public static final class IdWithRawSignatureDeserializer implements JsonDeserializer<IdWithRawSignature> {
        public IdWithRawSignatureDeserializer() {
        }

        @Override
        public IdWithRawSignature deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            Intrinsics.checkNotNullParameter(jsonElement, "json");
            Intrinsics.checkNotNullParameter(type, "typeOfT");
            Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
            Object deserialize = jsonDeserializationContext.deserialize(jsonElement, Id.class);
            Intrinsics.checkNotNullExpressionValue(deserialize, "deserialize(...)");
            Id id = (Id) deserialize;
            // Unlike the media case, the whole entry object is passed on, and the RawSignature
            // adapter picks out "data" itself.
            Object deserialize2 = jsonDeserializationContext.deserialize(jsonElement, RawSignature.class);
            Intrinsics.checkNotNullExpressionValue(deserialize2, "deserialize(...)");
            RawSignature rawSignature = (RawSignature) deserialize2;
            IdWithRawSignature idWithRawSignature = new IdWithRawSignature(id, rawSignature);
            return idWithRawSignature;
        }
    }

    public static final class MediaItemDeserializer implements JsonDeserializer<MediaItem> {
        /**
         * The anonymous TypeToken subclass keeps the Map<String, Object> type arguments, so Gson
         * builds a full key/value map rather than an untyped object.
         */
        private final Type stringToAny = new com.google.gson.reflect.TypeToken<Map<String, Object>>() {}.getType();

        public final Type getStringToAny() {
            return this.stringToAny;
        }

        @Override
        public MediaItem deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            Intrinsics.checkNotNullParameter(jsonElement, "json");
            Intrinsics.checkNotNullParameter(type, "typeOfT");
            Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
            // Every member of the JSON object becomes a map entry. Under Gson's default Object
            // handling, numbers arrive as Double and nested objects as maps.
            Map map = (Map) jsonDeserializationContext.deserialize(jsonElement.getAsJsonObject(), this.stringToAny);
            Intrinsics.checkNotNull(map);
            return new MediaItem(map);
        }
    }

    public static final class RawCustomCatalogEntryDeserializer implements JsonDeserializer<RawCustomCatalogEntry> {
        public RawCustomCatalogEntryDeserializer() {
        }

        @Override
        public RawCustomCatalogEntry deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            Intrinsics.checkNotNullParameter(jsonElement, "json");
            Intrinsics.checkNotNullParameter(type, "typeOfT");
            Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
            String stringMember = GsonExtensionsKt.getStringMember(jsonElement, "type");
            // For example, {"type":"signature","data":"..."} takes this path, and "media" takes
            // the next one; matching is exact and case-sensitive.
            if (Intrinsics.areEqual(stringMember, "signature")) {
                return (RawCustomCatalogEntry) jsonDeserializationContext.deserialize(jsonElement, IdWithRawSignature.class);
            }
            // entries of any other type map to null
            return Intrinsics.areEqual(stringMember, "media") ? (RawCustomCatalogEntry) jsonDeserializationContext.deserialize(jsonElement, IdWithMediaItem.class) : null;
        }
    }

    public static final class RawSignatureDeserializer implements JsonDeserializer<RawSignature> {
        /**
         * Decoder from String to byte[]. Its result is cast to byte[], so the function must return
         * one.
         */
        private final Function1 decodeBase64;

        public RawSignatureDeserializer(Function1 function1) {
            Intrinsics.checkNotNullParameter(function1, "decodeBase64");
            this.decodeBase64 = function1;
        }

        @Override
        public RawSignature deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
            Intrinsics.checkNotNullParameter(jsonElement, "json");
            Intrinsics.checkNotNullParameter(type, "typeOfT");
            Intrinsics.checkNotNullParameter(jsonDeserializationContext, "context");
            // "data" must be a JSON string. If the member is missing, deserialize returns null and
            // the not-null check below throws.
            Object deserialize = jsonDeserializationContext.deserialize(jsonElement.getAsJsonObject().get("data"), String.class);
            Function1 function1 = this.decodeBase64;
            Intrinsics.checkNotNull(deserialize);
            RawSignature rawSignature = new RawSignature((byte[]) function1.invoke(deserialize));
            return rawSignature;
        }
    }

    public StringToRawCustomCatalogEntryMapper(Function1 function1) {
        Intrinsics.checkNotNullParameter(function1, "decodeBase64");
        // The nested adapters reach one another through the context of this same Gson, so every
        // adapter must be registered here for the chain to work. Type-hierarchy registration also
        // covers subclasses of each registered type.
        Gson create = new GsonBuilder().registerTypeHierarchyAdapter(RawCustomCatalogEntry.class, new RawCustomCatalogEntryDeserializer()).registerTypeHierarchyAdapter(IdWithMediaItem.class, new IdWithMediaItemDeserializer()).registerTypeHierarchyAdapter(IdWithRawSignature.class, new IdWithRawSignatureDeserializer()).registerTypeHierarchyAdapter(MediaItem.class, new MediaItemDeserializer()).registerTypeHierarchyAdapter(RawSignature.class, new RawSignatureDeserializer(function1)).create();
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        this.gson = create;
    }

    @Override
    public Object invoke(Object obj) {
        return invoke((String) obj);
    }

    public RawCustomCatalogEntry invoke(String str) {
        Intrinsics.checkNotNullParameter(str, "jsonString");
        // Returns null for a JSON null literal or an unrecognised "type"; malformed JSON makes
        // Gson throw JsonSyntaxException.
        return (RawCustomCatalogEntry) this.gson.fromJson(str, RawCustomCatalogEntry.class);
    }
}
