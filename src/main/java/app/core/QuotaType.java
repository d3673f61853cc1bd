/*
 * Lists the two metered quotas; each constant carries a string key and a display label given to
 * its constructor.
 */
package app.core;

public enum QuotaType {
    CLOUD_RECOGNITION_MATCHES("cloudRecognitionMatches", "高级识歌配额"),
    AI_ACTIONS("aiActions", "AI 配额");

    public final String key;

    QuotaType(String key, String label) {
        this.key = key;
    }

}
