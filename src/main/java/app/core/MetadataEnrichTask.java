/*
 * Runnable that hands a recognition outcome back to MainActivity, tagged with the recognition
 * generation it was started under. Kind 0 delivers a result, and kinds 1 and 2 deliver an update.
 * Any other kind merges metadata enrichment into the activity's current recognition, but only if
 * no newer run has begun and both the current result and the enrichment exist. Each enrichment
 * attempt is logged as accepted or ignored.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class MetadataEnrichTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final int generation;
    public final StationInfo request;
    public final TrackInfo result;

    public MetadataEnrichTask(MainActivity mainActivity, int generation, StationInfo httpRequestConfig, TrackInfo songInfo, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.generation = generation;
        this.request = httpRequestConfig;
        this.result = songInfo;
    }

    @Override
    public final void run() {
        StationInfo httpRequestConfig = this.request;
        TrackInfo mergedAlbumSet = this.result;
        int i = this.generation;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            // Cases 0 to 2 pass the generation straight through; this task makes no generation
            // check for them.
            case 0:
                mainActivity.onRecognitionResult(i, httpRequestConfig, mergedAlbumSet);
                return;
            case 1:
                mainActivity.onRecognitionUpdate(i, httpRequestConfig, mergedAlbumSet);
                return;
            case 2:
                mainActivity.onRecognitionUpdate(i, httpRequestConfig, mergedAlbumSet);
                return;
            default:
                // Only merges the enrichment into the result of the same recognition run
                if (i == mainActivity.recognitionGeneration) {
                    // The enrichment goes first to mergeRecognition and the existing result
                    // second. The merged value replaces currentRecognition before showRecognition
                    // redraws it.
                    TrackInfo songInfo = mainActivity.currentRecognition;
                    if (songInfo != null && mergedAlbumSet != null) {
                        mainActivity.currentRecognition = MainActivity.mergeRecognition(mergedAlbumSet, songInfo);
                        MainActivity.logDebug(new StringBuilder("RecognitionUI: metadata enrichment accepted generation=").append(i)
                                .append(" mergedAlbumSet=").append(MainActivity.isPresent(mainActivity.currentRecognition.album)).append(" mergedArtworkSet=")
                                .append(MainActivity.isPresent(mainActivity.currentRecognition.artworkUrl)).append(" lyricsStillLoading=").append(mainActivity.lyricsLoading)
                                .append(" mergedLyricsChars=").append(MainActivity.charCount(mainActivity.currentRecognition.lyrics)).toString());
                        mainActivity.showRecognition(httpRequestConfig);
                        return;
                    }
                }
                // Reached on a generation mismatch or a missing result. For example, generation 3
                // arriving after recognitionGeneration moved to 4 is dropped, and
                // currentRecognition is left untouched.
                MainActivity.logDebug(new StringBuilder("RecognitionUI: metadata enrichment ignored generation=").append(i)
                        .append(" currentGeneration=").append(mainActivity.recognitionGeneration).append(" hasCurrentResult=").append(mainActivity.currentRecognition != null)
                        .append(" resultNull=").append(mergedAlbumSet == null).toString());
                return;
        }
    }
}
