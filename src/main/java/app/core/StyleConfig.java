package app.core;

public final class StyleConfig {
    public final String[] titles;
    public final String[] subtitles;
    public final String[] urls;
    public final String[] images;
    public final int version;
    public final boolean visible;
    public final int maxItems;
    public final String accentColor;
    public final int limit;
    public final boolean enabled;

    public StyleConfig(String[] strArr, String[] strArr2, String[] strArr3, String[] strArr4, int i, boolean z, int i2, int i3, int i4, int i5) {
        // The arrays are cloned so that later changes to the caller's arrays do not reach this
        // config.
        this.titles = strArr.clone();
        this.subtitles = strArr2.clone();
        this.urls = strArr3.clone();
        this.images = strArr4.clone();
        this.version = 1;
        this.visible = z;
        this.maxItems = Math.max(0, i2);
        this.accentColor = "00D9FF";
        Math.min(100, Math.max(0, i3));
        Math.min(100, Math.max(0, i4));
        this.limit = Math.max(0, i5);
        boolean z2 = false;
        // Enabled only with a positive limit and at least one URL. Version and accent colour are
        // fixed regardless of the arguments.
        this.enabled = this.limit > 0 && this.urls.length > 0 ? true : z2;
    }
}
