package app.core;

/**
 * Matches one captured sample against a song catalogue. SongRecognitionService calls it once per
 * sample; a failed match throws, and the service then moves on to the next sample or gives up.
 */
public interface AudioMatcher {
    TrackInfo match(SampleResult sample) throws Exception;
}
