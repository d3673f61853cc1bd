/*
 * One province of ProvinceBoundary: its canonical name, its bounding box (in the asset's bbox
 * order, GeoJSON style: min longitude, min latitude, max longitude, max latitude) and its rings,
 * each a flat longitude/latitude double array.
 */
package app.core;

import java.util.List;

public final class ProvinceRegion {
    public final String name;
    public final double minLon;
    public final double minLat;
    public final double maxLon;
    public final double maxLat;
    public final List rings;

    public ProvinceRegion(String name, double minLon, double minLat, double maxLon, double maxLat, List rings) {
        this.name = name;
        this.minLon = minLon;
        this.minLat = minLat;
        this.maxLon = maxLon;
        this.maxLat = maxLat;
        this.rings = rings;
    }
}
