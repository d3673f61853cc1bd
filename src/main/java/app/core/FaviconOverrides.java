package app.core;

import java.util.HashMap;

/**
 * Station icons that replace the favicon a station list gives, keyed by the lower-case station
 * uuid. The app ships none; RadioUtils.parseStations keeps the list's own favicon then.
 */
public final class FaviconOverrides {
    public static final HashMap byStationId = new HashMap();
}
