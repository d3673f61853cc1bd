/*
 * Station categories, each with a title, an icon name and an ARGB accent colour. ALL has colour 0
 * and is left out of the list returned by nonAllCategories.
 */
package app.core;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum StationCategory
{
    ALL("", "", 0),
    INTERNET("", "cloud-music", 0xff00d9ff),
    CITY("", "location-music", 0xff8338ec),
    NATIONAL("", "album-02", 0xffffd23f);


    public final String title;
    public final String iconName;
    public final int color;

    StationCategory(String title, String iconName, int color)
    {
        this.title = title;
        this.iconName = iconName;
        this.color = color;
    }

    /**
     * Each call returns a new read-only list of the three concrete categories in declaration
     * order.
     */
    public static List<StationCategory> nonAllCategories()
    {
        return Collections.unmodifiableList(Arrays.asList(
                INTERNET, CITY, NATIONAL));
    }
}
