/*
 * Static helpers shared across the app that have no other home. The trim, URL, date, colour, bar
 * and search helpers that callers also reach through AppUtil live in RadioUtils, Entitlements and
 * the libraries (see the list kept with the build notes); only what exists nowhere else is here.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.List;

public final class AppUtil {

    private AppUtil() {
    }

    /**
     * Null becomes an empty string; any other value is returned as given, not trimmed.
     */
    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * A fix is usable when it exists and has finite coordinates other than exactly (0, 0), which
     * ProvinceBoundary.lookupProvince also treats as no position.
     */
    public static boolean isUsable(Location location) {
        if (location == null) {
            return false;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        return !Double.isNaN(latitude) && !Double.isInfinite(latitude) && !Double.isNaN(longitude)
                && !Double.isInfinite(longitude) && !(latitude == 0.0d && longitude == 0.0d);
    }

    /**
     * Runs every cancel action (a Runnable) held in the list of outstanding location requests, then
     * empties the list, so a second call does nothing.
     */
    public static void cancelAll(List list) {
        for (Object cancel : list) {
            ((Runnable) cancel).run();
        }
        list.clear();
    }

    /**
     * Turns a fix into a location result through the offline province boundaries: outcome 1 with
     * the Chinese name in code and the English name in state, the Chinese name also stored as
     * local_province_zh; outcome 4 with empty names when no province contains the point. The
     * outcomes follow RadioUtils.detectLocalProvince, the older synchronous path.
     */
    public static WeChatAuthResult resolveForLocation(Context context, SharedPreferences prefs, Location location) {
        String province = ProvinceBoundary.lookupProvince(context, location.getLatitude(), location.getLongitude());
        if (province.isEmpty()) {
            return new WeChatAuthResult(4, 0, "", "");
        }
        prefs.edit().putString("local_province_zh", province).apply();
        return new WeChatAuthResult(1, 0, province, ProvinceNames.toEnglish(province));
    }
}
