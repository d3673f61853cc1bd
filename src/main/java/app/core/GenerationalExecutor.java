package app.core;

import java.util.concurrent.ExecutorService;

/**
 * Tracks a generation counter so that work started under one generation can later tell if it has
 * become stale.
 */
public final class GenerationalExecutor {
   public final ExecutorService mExecutor;
   public final androidx.media3.exoplayer.video.c_2 mDeviceInfoProvider;
   public final int mMaxConnections;
   public final ApiClient mOwner;
   public int mGeneration;

   public GenerationalExecutor(ApiClient owner, ExecutorService executor, androidx.media3.exoplayer.video.c_2 provider, androidx.media3.extractor.mp3.a_2 extra) {
      this.mOwner = owner;
      this.mExecutor = executor;
      this.mDeviceInfoProvider = provider;
      // Always 20, since Math.max(1, 20) is constant.
      this.mMaxConnections = Math.max(1, 20);
   }

   /**
    * Both methods are synchronized on this instance, so a check never sees a half-done increment.
    */
   public final synchronized void advanceGeneration() {
      ++this.mGeneration;
   }

   public final synchronized boolean isCurrentGeneration(int generation) {
      return this.mGeneration == generation;
   }
}
