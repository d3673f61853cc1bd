/*
 * Runs song-recognition enrichment off the UI thread in two chained stages and posts each result
 * to MainActivity on its UI thread. Mode 0 fetches lyrics. Whether that succeeds or fails, it then
 * starts a new thread running mode 1, which fetches album, artwork and release-date metadata. Both
 * stages log their timing. Each stage carries the same generation number into the
 * MetadataEnrichTask it posts. The posted task's last argument is 1 for lyrics, 2 for a lyrics
 * failure and 3 for metadata.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class RecognitionEnrichTask implements Runnable {

    /**
     * In run, 0 selects the lyrics stage and any other value selects the metadata stage; each
     * constructor fixes the value.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Passed unchanged into every log line and every posted task of this chain.
     */
    public final int generation;
    public final TrackInfo request;
    public final SongRecognitionService provider;
    public final StationInfo station;

    /* Metadata-enrich worker. */
    public RecognitionEnrichTask(MainActivity activity, int generation, SongRecognitionService provider,
            TrackInfo request, StationInfo station) {
        this.mode = 1;
        this.activity = activity;
        this.generation = generation;
        this.provider = provider;
        this.request = request;
        this.station = station;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                SongRecognitionService provider = this.provider;
                TrackInfo request = this.request;
                StationInfo station = this.station;
                MainActivity activity = this.activity;
                long startedAt = System.nanoTime();
                int generation = this.generation;
                TrackInfo recognizedSong = request;
                MainActivity.logDebug("RecognitionUI: lyrics enrichment thread start generation=" + generation + " title=" + MainActivity.logValue(recognizedSong.title) + " artist=" + MainActivity.logValue(recognizedSong.artist) + " qqMusicIdSet=" + MainActivity.isPresent(recognizedSong.qqMusicId) + " netEaseIdSet=" + MainActivity.isPresent(recognizedSong.neteaseId));
                try {
                    TrackInfo enrichedSong = provider.enrichLyrics(recognizedSong);
                    MainActivity.logDebug("RecognitionUI: lyrics enrichment thread complete generation=" + generation + " elapsedMs=" + MainActivity.elapsedMillis(startedAt) + " lyricsChars=" + MainActivity.charCount(enrichedSong.lyrics) + " lyricLineChars=" + MainActivity.charCount(enrichedSong.lyricLine));
                    activity.runOnUiThread(new MetadataEnrichTask(activity, generation, station, enrichedSong, 1));
                } catch (Exception error) {
                    MainActivity.logDebug("RecognitionUI: lyrics enrichment thread failed generation=" + generation + " elapsedMs=" + MainActivity.elapsedMillis(startedAt) + " error=" + error.getClass().getSimpleName() + ": " + MainActivity.logValue(error.getMessage()));
                    // On failure, the unenriched request is still posted, so the UI receives the
                    // recognized song.
                    activity.runOnUiThread(new MetadataEnrichTask(activity, generation, station, recognizedSong, 2));
                } finally {
                    // The metadata stage is seeded with the original request, not the lyrics
                    // result. Because it sits in finally, it starts even after a lyrics failure.
                    // The argument order picks the mode 1 constructor.
                    new Thread(new RecognitionEnrichTask(activity, generation, provider, recognizedSong, station), "ShiyinFM-RecognitionMetadata").start();
                }
                break;
            default:
                SongRecognitionService provider2 = this.provider;
                TrackInfo seed = this.request;
                StationInfo station2 = this.station;
                MainActivity activity2 = this.activity;
                long startedAt2 = System.nanoTime();
                int generation2 = this.generation;
                MainActivity.logDebug("RecognitionUI: metadata enrichment start generation=" + generation2);
                try {
                    // Runs on the thread started by the lyrics stage. A failure here is only
                    // logged, and nothing is posted back.
                    TrackInfo enrichedMetadata = provider2.enrichMetadata(seed);
                    MainActivity.logDebug("RecognitionUI: metadata enrichment complete generation=" + generation2 + " elapsedMs=" + MainActivity.elapsedMillis(startedAt2) + " albumSet=" + MainActivity.isPresent(enrichedMetadata.album) + " artworkSet=" + MainActivity.isPresent(enrichedMetadata.artworkUrl) + " releaseDateMillis=" + enrichedMetadata.releaseDateMillis);
                    activity2.runOnUiThread(new MetadataEnrichTask(activity2, generation2, station2, enrichedMetadata, 3));
                } catch (Exception error2) {
                    MainActivity.logDebug("RecognitionUI: metadata enrichment failed generation=" + generation2 + " elapsedMs=" + MainActivity.elapsedMillis(startedAt2) + " error=" + error2.getClass().getSimpleName() + ": " + MainActivity.logValue(error2.getMessage()));
                }
        }
    }

    /* Lyrics-enrich worker: responsible for chaining the metadata-enrich worker. */
    public RecognitionEnrichTask(MainActivity activity, int generation, TrackInfo request,
            SongRecognitionService provider, StationInfo station) {
        // The two constructors differ only in the order of request and provider, and that order is
        // what selects the mode.
        this.mode = 0;
        this.activity = activity;
        this.generation = generation;
        this.request = request;
        this.provider = provider;
        this.station = station;
    }
}
