/*
 * Holds an unmodifiable list of Segments, and builds the rotating particle layout for a
 * StarfieldDrawable from a config's rows.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LyricLayout {

    public final List<Segment> items;

    public LyricLayout(ArrayList<Segment> lines, int mode) {
        // Mode 2 copies the list first. Other modes wrap the caller's list, so later changes to it
        // show through items.
        switch (mode) {
            case 2:
                items = Collections.unmodifiableList(new ArrayList(lines));
                return;

            case 0:
                items = Collections.unmodifiableList(lines);
                return;
            default:
                items = Collections.unmodifiableList(lines);
                break;
        }
    }

    public LyricLayout(String label, ArrayList<Segment> list) {
        items = Collections.unmodifiableList(new ArrayList(list));
    }



    /**
     * frame is an angle in degrees. Each row moves on an ellipse around its x, y with radii
     * rotationRadiusX and rotationRadiusY. For example, frame 0 gives (x, y + radiusY) and frame
     * 90 gives (x + radiusX, y).
     */
    public static LyricLayout rotatedItems(FetchConfig config, int frame) {
        double angle = Math.toRadians(frame);
        ArrayList<Segment> particles = new ArrayList();

        Iterator stations = ((List) config.stations).iterator();
        while (stations.hasNext()) {
            final LyricRow row = (LyricRow) stations.next();
            final int x = Math.round((float) Math.sin(angle) * row.rotationRadiusX) + row.x;
            final int y = Math.round((float) Math.cos(angle) * row.rotationRadiusY) + row.y;
            // 新的 Segment(row, x, y) - 行及其旋转后的 x, y 坐标
            particles.add(new Segment(row, x, y));
        }
        // Mode 0 wraps the list without copying, which is enough here because the list is new and
        // not shared.
        return new LyricLayout(particles, 0);
    }
}
