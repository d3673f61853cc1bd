/*
 * Runs the two background enrichment passes for a recognized track. Mode 0 fetches lyrics through
 * the StringNormalizer and posts the result to the UI thread, or posts the original track on
 * failure. It then always starts a new thread that runs mode 1. Mode 1 fetches metadata and posts
 * the enriched track, or only logs if that fails. The generation number goes with every posted
 * DialogDismissListener and every log line.
 */
package app.core;

import fm.shiyin.android.MainActivity;

public final class RecognitionEnrichmentTask implements Runnable {
   /**
    * 0 for the lyrics pass and 1 for the metadata pass. The value is fixed by which constructor is
    * called.
    */
   public final int mode;
   public final MainActivity activity;
   public final int generation;
   public final StringNormalizer recognizer;
   public final TrackInfo trackInfo;
   public final PlaybackTarget callback;

   /**
    * The two constructors differ only in parameter order, and that order selects the mode.
    * Recognizer before trackInfo gives mode 1; trackInfo before recognizer, in the next
    * constructor, gives mode 0.
    */
   public RecognitionEnrichmentTask(MainActivity activity, int generation, StringNormalizer recognizer, TrackInfo trackInfo, PlaybackTarget callback) {
      mode = 1;
      this.activity = activity;
      this.generation = generation;
      this.recognizer = recognizer;
      this.trackInfo = trackInfo;
      this.callback = callback;
   }

   public RecognitionEnrichmentTask(MainActivity activity, int generation, TrackInfo trackInfo, StringNormalizer recognizer, PlaybackTarget callback) {
      mode = 0;
      this.activity = activity;
      this.generation = generation;
      this.trackInfo = trackInfo;
      this.recognizer = recognizer;
      this.callback = callback;
   }

   @Override
   public final void run() {
      switch (mode) {
      case 0:
         {
            StringNormalizer recognizer = this.recognizer;
            PlaybackTarget callback = this.callback;
            MainActivity activity = this.activity;
            activity.getClass();
            long startNanos = System.nanoTime();
            int generation = this.generation;
            TrackInfo trackInfo = this.trackInfo;
            // Logs the quoted title and artist, but only whether the qqMusicId and netEaseId are
            // set, not their values.
            MainActivity.logDebug("RecognitionUI: lyrics enrichment thread start generation=" + generation + " title=" + MainActivity.quoteForLog(trackInfo.title) + " artist=" + MainActivity.quoteForLog(trackInfo.artist) + " qqMusicIdSet=" + MainActivity.presenceOf(trackInfo.qqMusicId) + " netEaseIdSet=" + MainActivity.presenceOf(trackInfo.netEaseId));
            try {
               TrackInfo track = recognizer.fetchLyrics(trackInfo);
               MainActivity.logDebug("RecognitionUI: lyrics enrichment thread complete generation=" + generation + " elapsedMs=" + MainActivity.elapsedMillisSince(startNanos) + " lyricsChars=" + MainActivity.lengthOf(track.lyrics) + " lyricLineChars=" + MainActivity.lengthOf(track.lyricLines));
               // Code 1 marks a successful lyrics result. The failure path uses code 2 and the
               // metadata pass uses code 3.
               activity.runOnUiThread(new DialogDismissListener(activity, generation, callback, track, 1));
            } catch (Exception exception) {
               MainActivity.logDebug("RecognitionUI: lyrics enrichment thread failed generation=" + generation + " elapsedMs=" + MainActivity.elapsedMillisSince(startNanos) + " error=" + exception.getClass().getSimpleName() + ": " + MainActivity.quoteForLog(exception.getMessage()));
               // On failure the UI still receives the unchanged input track.
               activity.runOnUiThread(new DialogDismissListener(activity, generation, callback, trackInfo, 2));
            } finally {
               // The metadata pass follows the lyrics pass whatever its outcome
               Thread thread = new Thread(new RecognitionEnrichmentTask(activity, generation, recognizer, trackInfo, callback), "ShiyinFM-RecognitionMetadata");
               thread.start();
            }
            return;
         }
      default:
         {
            StringNormalizer repo = this.recognizer;
            TrackInfo trackInfo = this.trackInfo;
            PlaybackTarget callback = this.callback;
            MainActivity activity = this.activity;
            activity.getClass();
            long startNanos = System.nanoTime();
            int generation = this.generation;
            MainActivity.logDebug("RecognitionUI: metadata enrichment start generation=" + generation);

            try {
               TrackInfo enriched = repo.fetchMetadata(trackInfo);
               MainActivity.logDebug("RecognitionUI: metadata enrichment complete generation=" + generation + " elapsedMs=" + MainActivity.elapsedMillisSince(startNanos) + " albumSet=" + MainActivity.presenceOf(enriched.album) + " artworkSet=" + MainActivity.presenceOf(enriched.artwork) + " releaseDateMillis=" + enriched.releaseDateMillis);
               // Code 3 marks a metadata result handed to the UI thread.
               activity.runOnUiThread(new DialogDismissListener(activity, generation, callback, enriched, 3));
            } catch (Exception exception) {
               // A failed metadata pass is only logged; nothing is posted to the UI thread.
               StringBuilder message = new StringBuilder("RecognitionUI: metadata enrichment failed generation=").append(generation).append(" elapsedMs=");
               MainActivity.logDebug(message.append(MainActivity.elapsedMillisSince(startNanos)).append(" error=").append(exception.getClass().getSimpleName()).append(": ").append(MainActivity.quoteForLog(exception.getMessage())).toString());
            }
            return;
         }
      }
   }
}
