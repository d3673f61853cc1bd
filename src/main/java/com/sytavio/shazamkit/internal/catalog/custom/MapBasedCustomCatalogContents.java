package com.sytavio.shazamkit.internal.catalog.custom;

import kotlin.jvm.internal.Intrinsics;

import com.sytavio.shazamkit.MediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.Id;
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithMediaItem;
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithRawSignature;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog;
import com.sytavio.shazamkit.internal.catalog.custom.model.RawSignature;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;

/**
 * Contain the Map and methods used to perform the catalog population.
 */
public final class MapBasedCustomCatalogContents implements CustomCatalogContents {
    /**
     * Linked maps keep insertion order. indexToId maps a signature's position in the array from
     * getSignatures to its id.
     */
    private Map<Id, Set<MediaItem>> idToMediaItems = (Map) new LinkedHashMap();
    private LinkedHashMap<RawSignature, Id> rawSignaturesToId = new LinkedHashMap();
    private Map<Long, Id> indexToId = (Map) new LinkedHashMap();

    /**
     * The first lookup for an id stores an empty set, so repeated ids add into that one set.
     */
    private final Set<MediaItem> getSetFor(Id id) {
        Map<Id, Set<MediaItem>> map = this.idToMediaItems;
        Set<MediaItem> set = (Set) map.get(id);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(id, set);
        }
        return set;
    }

    @Override
    public Set<MediaItem> getMediaItemForSignature(long signatureIndex) {
        Map<Long, Id> indexToId = this.indexToId;
        Long key = signatureIndex;
        Intrinsics.checkNotNullParameter(indexToId, "<this>");
        Object value = indexToId.get(key);
        // A populated index may hold a null id. An index never populated throws; for example,
        // index 5 fails after a three-signature catalog.
        if (value == null && !indexToId.containsKey(key)) {
            throw new NoSuchElementException("Key " + key + " is missing in the map.");
        }
        Id id = (Id) value;
        // An id without media items does not throw and returns EmptySet.INSTANCE instead.
        Set<MediaItem> set = (Set) this.idToMediaItems.get(id);
        if (set != null) {
            return CollectionsKt.toSet(set);
        }
        return EmptySet.INSTANCE;
    }

    @Override
    public RawSignature[] getSignatures() {
        Set<RawSignature> keys = this.rawSignaturesToId.keySet();
        Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
        // Map keys are unique, so a signature held twice fills one slot, and populate stores
        // indices by these array positions.
        return (RawSignature[]) keys.toArray(new RawSignature[0]);
    }

    @Override
    public void populate(RawCustomCatalog rawCustomCatalog) {
        Intrinsics.checkNotNullParameter(rawCustomCatalog, "fromCatalog");
        for (IdWithMediaItem item : rawCustomCatalog.getIdWithMediaItems()) {
            getSetFor(item.getId()).add(item.getMediaItem());
        }
        Map<RawSignature, Id> map = this.rawSignaturesToId;
        Iterable<IdWithRawSignature> idWithRawSignatures = rawCustomCatalog.getIdWithRawSignatures();
        for (IdWithRawSignature entry : idWithRawSignatures) {
            Id id = entry.component1();
            RawSignature signature = entry.component2();
            // Each entry is stored under its signature's position in the map, so a repeated
            // signature reuses its slot and takes the later id, and later populate calls continue
            // after earlier ones.
            long position = map.containsKey(signature) ? CollectionsKt.indexOf(map.keySet(), signature) : map.size();
            map.put(signature, id);
            this.indexToId.put(position, id);
        }
    }
}
