/*
 * Checks how the main screen chooses local stations: either a province picked in the province
 * dialog, or that dialog's item 0, which asks for a location and turns a fix into a province. The
 * helpers click the dialog through ShadowAlertDialog and settle the activity after each step.
 * locateAt grants the permission, enables the GPS provider, stores a last-known fix and then
 * simulates an update, so the activity gets the same location whichever way it asks. The tests
 * assert the saved province, the stations loaded, the requestState value each path ends in, and
 * the settings row shown when a location is refused or missing.
 */
package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import app.core.ProvinceNames;
import app.core.StationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Local stations by province and by location, against the stand-in's Radio Browser. */
@RunWith(RobolectricTestRunner.class)
public class LocalStationsTest {
    @Rule
    public final StandIn standIn = new StandIn();

    private static List<String> names(List<StationInfo> stations) {
        List<String> names = new ArrayList<>();
        for (StationInfo station : stations) {
            names.add(station.name);
        }
        return names;
    }

    private static void settleTwice(MainActivity activity) throws Exception {
        // Used after a location fix or a timeout, where a single settle may leave posted follow-up
        // work still pending.
        MainActivityTest.settle(activity);
        MainActivityTest.settle(activity);
    }

    private static void clickProvinceItem(MainActivity activity, int which) throws Exception {
        // The dialog is opened anew on each call. Row 0 is the location entry and the provinces
        // follow it, so province i sits in row i + 1.
        activity.showProvinceDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        MainActivityTest.settle(activity);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Grants location and sets the host's fix (last known and the next update) for every provider. */
    private static void locateAt(MainActivity activity, Location location) throws Exception {
        // Only coarse location is granted here, and that is enough for the fix to be used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        clickProvinceItem(activity, 0);
        // The update is simulated after the click, so it reaches any listener that the click
        // registered, and the last-known fix is there from before the click.
        shadowOf(manager).simulateLocation(location);
        settleTwice(activity);
    }

    @Test
    public void aChosenProvinceLoadsItsStationsAndRefreshes() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The key order of englishNames is the dialog's province order, and + 1 skips row 0, the
        // location entry.
        int guangdong = new ArrayList<Object>(ProvinceNames.englishNames.keySet()).indexOf("广东") + 1;
        clickProvinceItem(activity, guangdong);
        assertEquals("广东", activity.prefs.getString("local_province_zh", ""));
        assertEquals("Kwangtung", activity.provinceEn);
        List<String> local = names(activity.localStations);
        assertEquals(3, local.size());
        assertTrue(local.contains("广东音乐之声"));
        assertEquals(3, activity.localView.getChildCount());
        // The list is emptied by hand, so the refresh has to load the same three names again
        // instead of keeping the old list.
        activity.localStations = new ArrayList<>();
        activity.refreshLocalStations();
        MainActivityTest.settle(activity);
        assertEquals(local, names(activity.localStations));
    }

    @Test
    public void aFixInAProvinceResolvesItOffline() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The fix at 23.13, 113.26 is resolved to 广东 with no network call and saved as the chosen
        // province; the test expects requestState 2 afterwards.
        locateAt(activity, fix(23.13, 113.26));
        assertEquals(2, activity.requestState);
        assertEquals("广东", activity.detectedProvince);
        assertEquals("广东", activity.prefs.getString("local_province_zh", ""));
        // The province's stations load after the fix; at the start other work may share the worker.
        PlaybackTest.waitFor("the province's stations", () -> names(activity.localStations).contains("深圳飞扬971"));
    }

    @Test
    public void aFixOutsideEveryProvinceFindsNone() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // 48.85, 2.35 falls in no province, so provinceZh stays empty, requestState ends at 3 and
        // no stations load.
        locateAt(activity, fix(48.85, 2.35));
        assertEquals(3, activity.requestState);
        assertEquals("", activity.provinceZh);
        assertEquals(0, activity.localStations.size());
    }

    @Test
    public void aRefusedPermissionOffersTheSettings() throws Exception {
        MainActivity activity = MainActivityTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        clickProvinceItem(activity, 0);
        // The activity asked for the permission under request code 1002. The denial is then fed
        // back by calling onRequestPermissionsResult directly.
        assertEquals(1002, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1002, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(5, activity.requestState);
        assertEquals(View.VISIBLE, activity.locationSettingsRow.getVisibility());
        // Child 0 opens the app's details settings and child 1 the location source settings; each
        // is checked by its intent action.
        activity.locationSettingsRow.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        activity.locationSettingsRow.getChildAt(1).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noFixShowsTheNoLocationState() throws Exception {
        MainActivity activity = MainActivityTest.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        clickProvinceItem(activity, 0);
        // No fix is set or simulated, so advancing the looper by LOCATE_TIMEOUT_MS lets the
        // activity's locate timeout run, which ends in state 4.
        ShadowLooper.idleMainLooper(MainActivity.LOCATE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        settleTwice(activity);
        assertEquals(4, activity.requestState);
        assertEquals(View.VISIBLE, activity.locationSettingsRow.getVisibility());
    }
}
