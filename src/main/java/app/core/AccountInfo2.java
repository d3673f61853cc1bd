package app.core;

/**
 * The recognition card's state (ActivityStateTask 5, 6 and the progress case; MainActivity draws it
 * in renderRecognition): a revision that each ended run raises, whether a sample is being matched,
 * whether that is the deep sample, whether the run ended without a song, whether its sample is kept
 * for AI recognition, whether a song is shown, whether its lyrics are shown, and the phase (1 no
 * match or deep matching, 3 timed out).
 */
public final class AccountInfo2 {
    public final int revision;
    public final boolean matching;
    public final boolean deepMatching;
    public final boolean ended;
    public final boolean sampleKept;
    public final boolean songShown;
    public final boolean lyricsShown;
    public final int phase;

    public AccountInfo2(int revision, boolean matching, boolean deepMatching, boolean ended, boolean sampleKept,
                        boolean songShown, boolean lyricsShown, int phase) {
        this.revision = revision;
        this.matching = matching;
        this.deepMatching = deepMatching;
        this.ended = ended;
        this.sampleKept = sampleKept;
        this.songShown = songShown;
        this.lyricsShown = lyricsShown;
        this.phase = phase;
    }

    /** The state of a run that has ended: the next revision, no longer matching. */
    public AccountInfo2 withResult(boolean ended, int phase, boolean sampleKept) {
        return new AccountInfo2(revision + 1, false, false, ended, sampleKept, false, false, phase);
    }
}
