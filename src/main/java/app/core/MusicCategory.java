/*
 * Music categories, each holding two strings and an int colour; ALL has empty strings and colour
 * 0.
 */
package app.core;

import java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public enum MusicCategory {
    ALL("", "", 0),
    INTERNET("云端声频", "cloud-music", -16721409),
    CITY("城市声音", "location-music", -8177428),
    NATIONAL("央广经典", "album-02", -11713);

    public final String icon;
    public final String content;
    public final int color;

    private MusicCategory(String string2, String string3, int n2) {
        this.icon = string2;
        this.content = string3;
        this.color = n2;
    }

    /**
     * Builds a new unmodifiable list on each call containing every category except ALL, in
     * declaration order.
     */
    public static List<MusicCategory> selectable() {
        ArrayList<MusicCategory> list = new ArrayList<>(3);
        list.add(INTERNET);
        list.add(CITY);
        list.add(NATIONAL);
        return Collections.unmodifiableList(list);
    }
}
