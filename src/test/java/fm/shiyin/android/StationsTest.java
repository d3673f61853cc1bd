package fm.shiyin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.core.LocalProxySelector;
import app.core.StationInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The station lists, search and discover, run from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
    @Rule
    public final StandIn standIn = new StandIn();

    /**
     * The list keeps the order in which collectText visits the content view.
     * homeShowsThePresetsThenTheTopVotedList compares indexOf results to check that one text
     * appears above another.
     */
    private static List<String> screenText(MainActivity activity) {
        List<String> text = new ArrayList<>();
        MainActivityTest.collectText(activity.contentView, text);
        return text;
    }

    /**
     * Advancing the main looper by 420 ms covers the typing pause that starts a search.
     * MainActivityTest.settle is then called so the worker's result has reached the views before
     * the caller asserts.
     */
    private static void type(MainActivity activity, String text) throws Exception {
        activity.searchInput.setText(text);
        ShadowLooper.idleMainLooper(420, TimeUnit.MILLISECONDS);
        MainActivityTest.settle(activity);
    }

    /**
     * The editor action starts the search without waiting for the typing pause. Only this route
     * and a history chip add the query to stationHistory: the typed "交通" in the search test never
     * appears there.
     */
    private static void submit(MainActivity activity, String text) throws Exception {
        activity.searchInput.setText(text);
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MainActivityTest.settle(activity);
    }

    /**
     * The names keep the stations' order and any duplicates, so contains checks and list
     * comparisons both work on the result.
     */
    private static List<String> names(List<StationInfo> stations) {
        List<String> names = new ArrayList<>();
        for (StationInfo station : stations) {
            names.add(station.name);
        }
        return names;
    }

    @Test
    public void homeShowsThePresetsThenTheTopVotedList() throws Exception {
        MainActivity activity = MainActivityTest.start();
        List<String> text = screenText(activity);
        assertTrue(activity.stations.size() > 0);
        assertTrue(text.contains("热门电台"));
        List<StationInfo> top = (List<StationInfo>) activity.entryList;
        assertTrue(top.size() > 0);
        // Each top-voted station gets one row in entriesView, so the row count must equal the list
        // size.
        assertEquals(top.size(), activity.entriesView.getChildCount());
        for (StationInfo station : top) {
            assertTrue(text.contains(station.name));
        }
        // Radio Browser hides broken stations: the stand-in has some with lastcheckok 0.
        assertFalse(names(top).contains("四川民族频率"));
        // The first preset's name must come before the "热门电台" heading in the collected text, which
        // means the presets are drawn above the top-voted list.
        assertTrue(text.indexOf(activity.stations.get(0).name) < text.indexOf("热门电台"));
    }

    @Test
    public void discoverFindsARandomStationOrSaysThatNoneWasFound() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Radio Browser pages at random offsets up to 50000; the stand-in's directory answers a
        // page on every one of them, so each press finds a playable station.
        for (int press = 0; press < 3; press++) {
            activity.discoverButton.performClick();
            MainActivityTest.settle(activity);
            StationInfo found = activity.discoveredStation;
            assertTrue(found != null && !found.name.isEmpty());
            assertTrue(activity.discoverView.getText().toString().startsWith(found.name));
            activity.discoverView.performClick();
            assertSame(found, activity.currentStation);
        }
        // Without the directory nothing is found, and the user is told to try again.
        standIn.stop();
        // With the server closed the request fails, discoveredStation goes back to null, and the
        // retry message is shown.
        activity.discoverButton.performClick();
        MainActivityTest.settle(activity);
        assertNull(activity.discoveredStation);
        assertEquals("这次没有找到可播电台，请再试一次", activity.discoverView.getText().toString());
    }

    @Test
    public void searchByTypingByTheKeyboardAndFromTheHistoryChips() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // Typing searches after a 420 ms pause.
        type(activity, "交通");
        assertEquals("找到 1 个电台", activity.searchStatus);
        assertTrue(screenText(activity).contains("找到 1 个电台"));
        assertEquals("北京交通广播", activity.searchResults.get(0).name);
        assertEquals(1, activity.searchResultsView.getChildCount());

        // The keyboard's search action searches and records the query.
        submit(activity, "爵士蓝调");
        assertEquals("没有找到匹配电台", activity.searchStatus);
        assertEquals(0, activity.searchResultsView.getChildCount());
        // The number of "音乐" matches is not fixed here, so the status is checked against a pattern
        // and one known station is looked for in the results.
        submit(activity, "音乐");
        assertTrue(activity.searchStatus.matches("找到 [0-9]+ 个电台"));
        assertTrue(names(activity.searchResults).contains("动听音乐台"));
        // The history lists the newest query first: "音乐" was submitted after "爵士蓝调".
        assertEquals(List.of("音乐", "爵士蓝调"), activity.stationHistory.entries);

        // Clearing empties the results and shows the history chips.
        activity.clearSearchButton.performClick();
        MainActivityTest.settle(activity);
        assertEquals("", activity.searchInput.getText().toString());
        assertTrue(activity.searchResults.isEmpty());
        assertEquals(View.VISIBLE, activity.searchHistoryPanel.getVisibility());
        assertEquals(2, activity.searchHistoryView.getChildCount());

        // A chip reruns its query; its "×" deletes it, also from the saved state.
        ViewGroup chip = (ViewGroup) activity.searchHistoryView.getChildAt(1);
        chip.getChildAt(0).performClick();
        MainActivityTest.settle(activity);
        assertEquals("爵士蓝调", activity.searchInput.getText().toString());
        assertEquals("没有找到匹配电台", activity.searchStatus);
        assertEquals(List.of("爵士蓝调", "音乐"), activity.stationHistory.entries);
        ((ViewGroup) activity.searchHistoryView.getChildAt(1)).getChildAt(1).performClick();
        assertEquals(List.of("爵士蓝调"), activity.stationHistory.entries);
        assertEquals("[\"爵士蓝调\"]", activity.prefs.getString("station_search_history_json", ""));
    }

    @Test
    public void aSearchResultThatArrivesAfterTheQueryChangedIsDropped() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The 420 ms idle starts the "音乐" search. The text is then changed before settle delivers
        // that search's result.
        activity.searchInput.setText("音乐");
        ShadowLooper.idleMainLooper(420, TimeUnit.MILLISECONDS);
        // The search runs on the worker; its result waits on the main thread's queue while the
        // query changes (one letter starts no new search).
        activity.searchInput.setText("x");
        MainActivityTest.settle(activity);
        // The late result for "音乐" must not fill the list or the status while the field holds "x".
        assertTrue(activity.searchResults.isEmpty());
        assertEquals(0, activity.searchResultsView.getChildCount());
        assertEquals("", activity.searchStatus);
        assertEquals(View.GONE, activity.searchStatusView.getVisibility());
    }

    @Test
    public void aFailedSearchSaysSo() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The default ProxySelector is process-wide, so the finally block restores it even if
        // submit throws.
        ProxySelector installed = ProxySelector.getDefault();
        int closedPort;
        // Binding port 0 picks a free port and closing the socket leaves nothing listening there.
        // Connections through that proxy are then refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The network is down: the proxy does not answer.
        ProxySelector.setDefault(new LocalProxySelector("127.0.0.1", closedPort, null));
        try {
            submit(activity, "音乐");
        } finally {
            ProxySelector.setDefault(installed);
        }
        assertFalse(activity.searching);
        assertEquals("电台搜索失败，请稍后再试", activity.searchStatus);
        assertTrue(screenText(activity).contains("电台搜索失败，请稍后再试"));
    }

    @Test
    public void stationItemsCanBeSelectedRemovedAndAdded() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // The references are taken first because removing a row shifts the indexes of the rows
        // after it.
        StationInfo second = activity.stations.get(1);
        StationInfo third = activity.stations.get(2);
        int count = activity.stations.size();

        // The item menu: "选择" selects, "删除" removes.
        activity.stationListView.getChildAt(2).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertSame(third, activity.currentStation);
        // Item 1 is "删除". The idle lets the removal reach both the list and the row views before
        // the counts are checked.
        activity.stationListView.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(count - 1, activity.stations.size());
        assertFalse(activity.stations.contains(second));
        assertEquals(count - 1, activity.stationListView.getChildCount());

        // The station editor saves only a name with an http(s) URL.
        activity.addStationButton.performClick();
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View save = editor.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(save.isEnabled());
        activity.editInput.setText("我的电台");
        activity.stationUrlInput.setText("ftp://lhttp.qingting.fm/live/332/64k.mp3");
        assertFalse(save.isEnabled());
        activity.stationUrlInput.setText("http://lhttp.qingting.fm/live/332/64k.mp3");
        assertTrue(save.isEnabled());
        save.performClick();
        ShadowLooper.idleMainLooper();
        // The editor closed is forgotten (DismissAction 0).
        assertNull(activity.openDialog);
        // A saved custom station goes to index 0 of the list and becomes the current station.
        assertEquals("我的电台", activity.stations.get(0).name);
        assertSame(activity.stations.get(0), activity.currentStation);
        assertEquals("我的电台", ((TextView) ((ViewGroup) activity.stationListView.getChildAt(0)).getChildAt(0)).getText().toString());

        // The custom station is kept: the next start lists it first.
        MainActivity restarted = MainActivityTest.start();
        assertEquals("我的电台", restarted.stations.get(0).name);
        assertEquals("http://lhttp.qingting.fm/live/332/64k.mp3", restarted.stations.get(0).getPlayableUrl());
    }

    /**
     * The visibilities come back in a fixed order: station list, local section, entries section.
     * The tests compare them against three-element lists.
     */
    private static List<Integer> shown(MainActivity activity) {
        List<Integer> visible = new ArrayList<>();
        for (View list : new View[] {activity.stationListView, activity.localSection, activity.entriesSection}) {
            visible.add(list.getVisibility());
        }
        return visible;
    }

    @Test
    public void categoriesShowTheirListAndTheViewModeIsKept() throws Exception {
        MainActivity activity = MainActivityTest.start();
        // "全部" shows all three sections, while each named category shows exactly one of them.
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE), shown(activity));
        MainActivityTest.click(activity.categoryView, "城市声音");
        assertEquals(List.of(View.GONE, View.VISIBLE, View.GONE), shown(activity));
        MainActivityTest.click(activity.categoryView, "云端声频");
        assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), shown(activity));
        MainActivityTest.click(activity.categoryView, "央广经典");
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE), shown(activity));
        MainActivityTest.click(activity.categoryView, "全部");
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE), shown(activity));

        // A list-mode row has two children and a compact row has one. The compact choice is saved
        // as discoverViewMode 2, and the restarted activity opens in it.
        assertEquals(2, ((ViewGroup) activity.stationListView.getChildAt(0)).getChildCount());
        MainActivityTest.click(activity.categoryView, "紧凑");
        assertEquals(1, ((ViewGroup) activity.stationListView.getChildAt(0)).getChildCount());
        MainActivity restarted = MainActivityTest.start();
        assertEquals(2, restarted.discoverViewMode);
        assertEquals(1, ((ViewGroup) restarted.stationListView.getChildAt(0)).getChildCount());
        MainActivityTest.click(restarted.categoryView, "列表");
        assertEquals(2, ((ViewGroup) restarted.stationListView.getChildAt(0)).getChildCount());
    }
}
