/*
 * The AI-recognition quota of a "lyrics_asr" response: the number of AI actions still remaining
 * (the quota object's "remaining"; 0 when the response has none). RecognitionTask reads it as
 * aiActions.
 */
package app.recognition;

public final class Quota {
    public final int aiActions;

    public Quota(int remaining) {
        this.aiActions = remaining;
    }
}
