package fm.shiyin.android;

import static fm.shiyin.android.PlaybackTest.waitFor;
import static org.junit.Assert.assertEquals;

import app.core.StationInfo;
import app.core.StationStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Issue 26: live comments, listener presence and playback recovery, on the stand-in backend and streams. */
@RunWith(RobolectricTestRunner.class)
public class LiveCommentsTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /** The station's listeners as the backend counts them, asked by another device. */
    private static int listeners(String station) {
        try {
            return new StationStore(2).fetchMessages(0, station, "probe-device").listenerCount;
        } catch (Exception exception) {
            return -1;
        }
    }

    @Test
    public void presenceIsReportedForThePlayingStationWhileTheServiceRuns() throws Exception {
        MainActivity activity = MainActivityTest.start();
        ServiceController<ShiyinPlaybackService> service = Robolectric.buildService(ShiyinPlaybackService.class).create();
        StationInfo station = PlaybackTest.playRow(activity, 0);
        // This device (the service's report) and the probe.
        waitFor("the presence report", () -> listeners(station.id) == 2);
        service.destroy();
        waitFor("the reports to stop", () -> listeners(station.id) == 1);
        assertEquals(1, listeners(station.id));
    }
}
