package fm.shiyin.android;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.common.Player;

import app.core.ActivityUpdater;
import app.core.RadioUtils;
import app.core.StationInfo;
import app.core.StationStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start: builds the home screen in code (the station list and the player bar) and holds the
 * state that the app's dispatcher classes read and change.
 */
public class MainActivity extends Activity {
    /** Class-init markers that the shrinker left at the callers; read and discarded. */
    public static final int INIT_MARKER = 0;
    public static final int initMarker = 0;
    public static final int initToken = 0;
    public static final int classInitFlag = 0;
    public static final int instanceToken = 0;
    public static final int CLASS_MARKER = 0;
    public static final int CALLBACK_GUARD = 0;
    public static final int REQUEST_CODE = 0;
    public static final int initState = 0;

    private static final String TAG = "ShiyinFM";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ShiyinFM-Worker");
        thread.setDaemon(true);
        return thread;
    });

    public View contentView;
    public LinearLayout stationListView;
    public TextView stationStatusView;
    public TextView nowPlayingView;
    public Button playButton;

    public Player player;
    public List<StationInfo> stations = new ArrayList<>();
    public StationInfo currentStation;
    public StationStore stationStore;
    public boolean manualSelection;
    public int stationsRequestId;
    public boolean stationsLoading;
    public boolean stationsRefreshing;
    public int itemsRequestId;
    public boolean itemsLoading;
    public List itemList = new ArrayList<>();
    public int entriesRequestId;
    public boolean entriesLoading;
    public List entryList = new ArrayList<>();
    public int searchRequestId;
    public boolean searching;
    public List<StationInfo> searchResults = new ArrayList<>();
    public String searchStatus = "";
    public TextView searchStatusView;
    public LinearLayout searchResultsView;

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildHomeScreen());
        loadPresetStations();
    }

    @Override
    protected void onDestroy() {
        worker.shutdownNow();
        super.onDestroy();
    }

    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void runInBackground(Runnable task) {
        worker.execute(task);
    }

    /** The bundled preset stations, read off the main thread and applied in request order. */
    public void loadPresetStations() {
        int requestId = ++stationsRequestId;
        stationsLoading = true;
        refreshUi();
        runInBackground(() -> {
            List<StationInfo> presets;
            try {
                presets = RadioUtils.loadPresetStations(this);
            } catch (Exception exception) {
                Log.w(TAG, "preset stations", exception);
                presets = new ArrayList<>();
            }
            runOnUiThread(new ActivityUpdater(this, requestId, presets, 1));
        });
    }

    private View buildHomeScreen() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF0A0A0F);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(16), dp(16), dp(16), dp(12));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = createText(24, Color.WHITE, getString(R.string.app_name));
        column.addView(title);
        stationStatusView = createText(13, 0x99FFFFFF, "");
        column.addView(stationStatusView);

        ScrollView scroll = new ScrollView(this);
        LinearLayout lists = new LinearLayout(this);
        lists.setOrientation(LinearLayout.VERTICAL);
        searchStatusView = createText(13, 0x99FFFFFF, "");
        searchStatusView.setVisibility(View.GONE);
        lists.addView(searchStatusView);
        searchResultsView = new LinearLayout(this);
        searchResultsView.setOrientation(LinearLayout.VERTICAL);
        lists.addView(searchResultsView);
        stationListView = new LinearLayout(this);
        stationListView.setOrientation(LinearLayout.VERTICAL);
        lists.addView(stationListView);
        scroll.addView(lists);
        column.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout playerBar = new LinearLayout(this);
        playerBar.setOrientation(LinearLayout.HORIZONTAL);
        playerBar.setGravity(Gravity.CENTER_VERTICAL);
        playerBar.setPadding(dp(12), dp(8), dp(8), dp(8));
        playerBar.setBackground(roundedBackground(0xF2161620, 0x4000D9FF, dp(14)));
        nowPlayingView = createText(15, Color.WHITE, "");
        playerBar.addView(nowPlayingView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        playButton = new Button(this);
        playButton.setText("播放");
        playerBar.addView(playButton);
        column.addView(playerBar);

        contentView = root;
        return root;
    }

    public TextView createText(int sp, int color, String text) {
        TextView view = new TextView(this);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    public GradientDrawable roundedBackground(int fill, int stroke, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(Math.max(1, dp(1)), stroke);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public void selectStation(StationInfo station) {
        currentStation = station;
        syncStationState();
    }

    public void renderStations() {
        renderStationRows(stationListView, stations);
        syncStationState();
    }

    public void renderSearchStatus() {
        searchStatusView.setText(searchStatus);
        searchStatusView.setVisibility(searchStatus.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void renderSearchResults() {
        renderStationRows(searchResultsView, searchResults);
        syncStationState();
    }

    /** One row a station: its name and its subtitle; a tap selects it. */
    private void renderStationRows(LinearLayout list, List<StationInfo> items) {
        list.removeAllViews();
        for (StationInfo station : items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            row.addView(createText(16, Color.WHITE, station.name));
            row.addView(createText(12, 0x99FFFFFF, RadioUtils.formatSubtitle(station)));
            row.setTag(station);
            row.setOnClickListener(view -> {
                manualSelection = true;
                selectStation(station);
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void refreshUi() {
        if (stationStatusView == null) {
            return;
        }
        stationStatusView.setText(stationsLoading ? "正在加载电台…" : stations.size() + " 个电台");
    }

    /** Marks the current station in the lists and shows it in the player bar. */
    public void syncStationState() {
        for (LinearLayout list : new LinearLayout[] {searchResultsView, stationListView}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                row.setBackground(row.getTag() == currentStation ? roundedBackground(0x2200D9FF, 0x6600D9FF, dp(10)) : null);
            }
        }
        nowPlayingView.setText(currentStation == null ? "未选择电台" : currentStation.name);
        playButton.setEnabled(currentStation != null);
    }
}
