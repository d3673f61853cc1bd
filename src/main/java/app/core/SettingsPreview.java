package app.core;

public final class SettingsPreview {
    public final int sampleId;
    public final boolean flagA;
    public final boolean flagB;

    public SettingsPreview(boolean flagA, int sample, boolean flagB) {
        this.sampleId = sample;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    public static StationInfo sampleStation() {
        return new StationInfo("settings-preview-station", "清晨音乐台", "https://example.com/settings-preview.mp3", "", "", "", "music", "China", "", "Chinese", 128, false);
    }
}
