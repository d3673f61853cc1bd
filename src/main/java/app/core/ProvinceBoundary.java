/*
 * Maps a latitude/longitude point to a canonical Chinese province name, using polygon data from
 * the app asset china_province_bounds.json. The asset is read and parsed on the first lookup into
 * ProvinceRegion objects, each holding a name, a bounding box and rings stored as flat
 * longitude/latitude arrays. A non-empty result is cached in a volatile singleton shared by all
 * callers. A lookup first tests exact containment in each ring, then falls back to the region with
 * the nearest ring edge. The class also wraps Cursor lists built by rotate, so regions does not
 * always hold ProvinceRegion.
 */
package app.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProvinceBoundary {
    /**
     * Volatile so the double-checked locking in lookupProvince publishes a fully built instance to
     * other threads.
     */
    public static volatile ProvinceBoundary instance;
    public final List regions;

    /**
     * Mode 3 copies the list before wrapping it. Any other value wraps the caller's list directly,
     * so later changes to that list show through the read-only view.
     */
    public ProvinceBoundary(ArrayList arrayList, int i) {
        switch (i) {
            case 3:
                regions = Collections.unmodifiableList(new ArrayList(arrayList));
                return;
            default:
                regions = Collections.unmodifiableList(arrayList);
                return;
        }
    }

    /**
     * str must not be null, since it is trimmed outside the try. Blank input or any parse
     * exception yields an empty boundary instead of throwing.
     */
    public static ProvinceBoundary parse(String str) {
        if (str.trim().isEmpty()) {
            return new ProvinceBoundary(Collections.emptyList());
        }
        try {
            JSONArray jSONArray = new JSONArray(str);
            ArrayList arrayList = new ArrayList(jSONArray.length());
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String canonicalName = ProvinceNames.canonicalName(optJSONObject.optString("name", ""));
                    JSONArray optJSONArray = optJSONObject.optJSONArray("bbox");
                    JSONArray optJSONArray2 = optJSONObject.optJSONArray("rings");
                    // An entry is skipped unless its name canonicalizes to a known province, its
                    // bbox has at least four numbers and it has a rings array.
                    if (!canonicalName.isEmpty() && optJSONArray != null) {
                        if ((optJSONArray.length() >= 4) && optJSONArray2 != null) {
                            ArrayList arrayList2 = new ArrayList(optJSONArray2.length());
                            for (int i2 = 0; i2 < optJSONArray2.length(); i2++) {
                                JSONArray optJSONArray3 = optJSONArray2.optJSONArray(i2);
                                if (optJSONArray3 != null && optJSONArray3.length() >= 3) {
                                    // Flattened ring: x0, y0, x1, y1, ...
                                    double[] dArr = new double[(optJSONArray3.length() * 2)];
                                    int i3 = 0;
                                    for (int i4 = 0; i4 < optJSONArray3.length(); i4++) {
                                        JSONArray optJSONArray4 = optJSONArray3.optJSONArray(i4);
                                        // Points with fewer than two numbers are skipped, which
                                        // leaves i3 as the count of doubles actually filled.
                                        if (optJSONArray4 != null && optJSONArray4.length() >= 2) {
                                            int i5 = i3 + 1;
                                            dArr[i3] = optJSONArray4.optDouble(0);
                                            i3 += 2;
                                            dArr[i5] = optJSONArray4.optDouble(1);
                                        }
                                    }
                                    // A ring needs at least three valid points (six doubles), and
                                    // the array is trimmed when points were skipped. Example: four
                                    // entries with one malformed give an 8-slot array with i3 = 6,
                                    // copied into a 6-slot array.
                                    if (i3 >= 6) {
                                        if (i3 != dArr.length) {
                                            double[] dArr2 = new double[i3];
                                            System.arraycopy(dArr, 0, dArr2, 0, i3);
                                            dArr = dArr2;
                                        }
                                        arrayList2.add(dArr);
                                    }
                                }
                            }
                            // A region with no usable ring is dropped.
                            if (!arrayList2.isEmpty()) {
                                arrayList.add(new ProvinceRegion(canonicalName, optJSONArray.optDouble(0), optJSONArray.optDouble(1), optJSONArray.optDouble(2), optJSONArray.optDouble(3), arrayList2));
                            }
                        }
                    }
                }
            }
            return new ProvinceBoundary(Collections.unmodifiableList(arrayList));
        } catch (Exception unused) {
            return new ProvinceBoundary(Collections.emptyList());
        }
    }

    public static String lookupProvince(Context context, double latitude, double longitude) {
        // A null context or a NaN or infinite coordinate returns an empty string before any asset
        // is loaded.
        if (context == null || Double.isInfinite(latitude) || Double.isNaN(latitude) || Double.isInfinite(longitude)
                || Double.isNaN(longitude)) {
            return "";
        }
        ProvinceBoundary provinceBoundary = instance;
        // The volatile field is read once without the lock, then rechecked inside it, so only one
        // thread reads the asset.
        if (provinceBoundary == null) {
            synchronized (ProvinceBoundary.class) {
                if (instance != null) {
                    provinceBoundary = instance;
                } else {
                    try (InputStream open = context.getApplicationContext().getAssets().open("china_province_bounds.json")) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        byte[] bArr = new byte[8192];
                        while (true) {
                            int read = open.read(bArr);
                            if (read == -1) {
                                break;
                            }
                            byteArrayOutputStream.write(bArr, 0, read);
                        }
                        provinceBoundary = parse(new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8));
                        // Only a non-empty parse is cached, so an empty or failed load is retried
                        // on the next call. This call still uses the empty result and returns an
                        // empty string.
                        if (!provinceBoundary.regions.isEmpty()) {
                            instance = provinceBoundary;
                        }
                    } catch (Exception unused) {
                        // Any read or parse error yields an empty string for this call and leaves
                        // instance unset.
                        provinceBoundary = null;
                    }
                }
            }
        }
        if (provinceBoundary == null) {
            return "";
        }
        String str = "";
        // A point at exactly (0, 0) is treated as no position and returns an empty string.
        if (Double.isInfinite(latitude) || Double.isNaN(latitude) || Double.isInfinite(longitude)
                || Double.isNaN(longitude) || (latitude == 0.0d && longitude == 0.0d)) {
            return str;
        }
        // Exact hit: the point lies inside one of a province's rings (even-odd rule).
        for (ProvinceRegion provinceRegion : (List<ProvinceRegion>) provinceBoundary.regions) {
            // The bounding box is a cheap prefilter. Regions are tried in list order, and the
            // first ring that contains the point wins; each ring is tested on its own.
            if (!(longitude < provinceRegion.minLon) && !(longitude > provinceRegion.maxLon) && !(latitude < provinceRegion.minLat) && !(latitude > provinceRegion.maxLat)) {
                Iterator it = provinceRegion.rings.iterator();
                while (it.hasNext()) {
                    double[] dArr = (double[]) it.next();
                    int length = dArr.length / 2;
                    int inside = 0;
                    int i2 = length - 1;
                    for (int i3 = 0; i3 < length; i3++) {
                        int i4 = i3 * 2;
                        double d3 = dArr[i4];
                        double d4 = dArr[i4 + 1];
                        int i5 = i2 * 2;
                        double d5 = dArr[i5];
                        double d6 = dArr[i5 + 1];
                        // An edge toggles inside when its endpoints lie on opposite sides of the
                        // point's latitude and the point lies west of where the edge crosses it.
                        // i2 trails i3, so the first edge runs from the last point. Example: for
                        // ring (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edges at x =
                        // 0 and x = 10 straddle; 5 < 10 toggles once, so inside is 1.
                        if ((d4 > latitude) != (d6 > latitude) && longitude < (((latitude - d4) * (d5 - d3)) / (d6 - d4)) + d3) {
                            inside ^= 1;
                        }
                        i2 = i3;
                    }
                    if (inside != 0) {
                        return provinceRegion.name;
                    }
                }
            }
        }
        // Otherwise take the province with the nearest ring edge closer than 0.15.
        double d7 = 0.15d;
        for (ProvinceRegion provinceRegion2 : (List<ProvinceRegion>) provinceBoundary.regions) {
            // d7 holds the best distance so far, starting at 0.15 in coordinate units. The box is
            // widened by d7, so later regions are filtered more tightly as closer edges are found.
            if (!(longitude < provinceRegion2.minLon - d7) && !(longitude > provinceRegion2.maxLon + d7) && !(latitude < provinceRegion2.minLat - d7) && !(latitude > provinceRegion2.maxLat + d7)) {
                Iterator it2 = provinceRegion2.rings.iterator();
                while (it2.hasNext()) {
                    double[] dArr2 = (double[]) it2.next();
                    int length2 = dArr2.length / 2;
                    int i6 = 0;
                    while (i6 < length2) {
                        int i7 = i6 + 1;
                        // The modulo joins the last point back to the first, closing the ring.
                        int i8 = i7 % length2;
                        int i9 = i6 * 2;
                        double d8 = dArr2[i9];
                        double d9 = dArr2[i9 + 1];
                        int i10 = i8 * 2;
                        double d10 = dArr2[i10];
                        double d11 = dArr2[i10 + 1];
                        double d12 = d10 - d8;
                        double d13 = d11 - d9;
                        double hypot;
                        // A zero-length edge measures straight to its point. Otherwise t is the
                        // point's projection onto the edge, clamped to [0, 1]. Example: edge
                        // (0,0)-(1,0) and point (0.5, 0.1) give t = 0.5, nearest point (0.5, 0)
                        // and distance 0.1, which beats 0.15.
                        if (d12 == 0.0d && d13 == 0.0d) {
                            hypot = Math.hypot(longitude - d8, latitude - d9);
                        } else {
                            double t = Math.max(0.0d, Math.min(1.0d, ((latitude - d9) * d13 + (longitude - d8) * d12) / (d13 * d13 + d12 * d12)));
                            hypot = Math.hypot(longitude - (d12 * t + d8), latitude - (t * d13 + d9));
                        }
                        // The strict comparison keeps the earlier region on a tie. Distances use
                        // raw longitude and latitude with no scaling.
                        if (hypot < d7) {
                            str = provinceRegion2.name;
                            d7 = hypot;
                        }
                        i6 = i7;
                    }
                }
            }
        }
        return str;
    }

    /**
     * The string argument is ignored, and the list is copied before wrapping.
     */
    public ProvinceBoundary(String str, ArrayList arrayList) {
        regions = Collections.unmodifiableList(new ArrayList(arrayList));
    }

    /**
     * Stores the list as given, with no copy or wrapping; parse passes in read-only lists.
     */
    public ProvinceBoundary(List list) {
        regions = list;
    }

    /**
     * Offsets each config item by an angle in degrees: duration moves by sin × threshold and
     * position by cos × maxLength, each rounded. Example: i = 90 gives sin 1 and a cosine term
     * that rounds to 0, so duration becomes duration + threshold and position is unchanged. The
     * Cursor list is local, so wrapping it without a copy leaves no outside reference.
     */
    public static ProvinceBoundary rotate(RecognizerConfig recognizerConfig, int i) {
        double radians = Math.toRadians((double) i);
        ArrayList arrayList = new ArrayList();
        for (RecognitionSettings recognitionSettings : (List<RecognitionSettings>) recognizerConfig.items) {
            int i2 = recognitionSettings.duration;
            arrayList.add(new Cursor(recognitionSettings, i2 + Math.round(((float) Math.sin(radians)) * ((float) recognitionSettings.threshold)), recognitionSettings.position + Math.round(((float) Math.cos(radians)) * ((float) recognitionSettings.maxLength))));
        }
        return new ProvinceBoundary(arrayList, 1);
    }
}
