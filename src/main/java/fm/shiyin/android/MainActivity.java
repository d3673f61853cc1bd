package fm.shiyin.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.widget.SeekBar;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import app.core.AccessStatus;
import app.core.ActivityAction;
import app.core.TrackMetadata;
import app.core.SourceKey;
import app.core.TrimmedPair;
import app.core.NamePair;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.File;
import android.graphics.Canvas;
import app.core.ShareCardTask;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import java.util.TimeZone;
import app.lyrics.RecognitionData;
import app.core.SongInfo;
import app.core.Playlist;
import app.core.StationGroup;
import app.core.LyricsResolver;
import app.core.StringNormalizer;
import app.core.TrackInfo3;
import app.core.RecognitionTask;
import app.core.RequestGate;
import app.core.RetryTask;
import app.core.PendingCheckTask;
import worker.RefreshSession;
import androidx.media3.exoplayer.video.c_2;
import android.graphics.Bitmap;
import app.core.MainActionTask;
import app.core.DisplayState;
import app.core.ChallengeState;
import app.core.RefreshFlag;
import app.core.UserProfile;
import app.core.ConfirmClickListener;
import app.core.DialogConfirmAction;
import app.core.DismissAction;
import app.core.DialogInputListener;
import app.core.DialogActionListener;
import app.core.FeedbackDialogShowListener;
import android.util.Pair;
import app.core.DialogClickListener4;
import app.core.DialogAction2;
import app.core.DialogShowListener2;
import app.core.FeedbackDraft;
import app.core.LogoutTask;
import app.core.LoginRefreshTask;
import app.core.AccountSyncTask;
import app.core.AccountSyncTask2;
import app.core.PhoneAuthCallback;
import app.core.AuthCheckTask;
import app.core.ServiceAccount;
import app.core.SyncState;
import app.library.LibrarySync;
import java.util.Date;
import java.text.SimpleDateFormat;
import app.core.ApiException;
import app.core.Checkout;
import app.core.MembershipStatus;
import app.core.ProSubscriptionController;
import app.core.RecordClickListener;
import app.core.TrackRecord;
import store.DanmakuPage;
import org.json.JSONObject;
import java.util.function.Consumer;
import java.util.UUID;
import app.core.WeChatAuthHelper;
import app.core.MatchSettings;
import app.core.LoginState;
import app.core.ChallengeHolder;
import app.core.CallbackOutcomes;
import app.core.ApiException2;
import app.core.AccountState;
import app.core.AccountSession2;
import app.core.AccountSession;
import app.core.AccountApiClient;
import app.core.MusicPlayTask;
import app.core.LookupTask;
import app.core.ListRequest;
import app.core.ItemClickListener2;
import app.core.RecognizedSong;
import app.core.ServiceStatus;
import app.core.MusicPlatform;
import app.core.TouchActivityListener;
import app.core.ScrollTracker;
import app.core.CounterAction;
import app.core.AutoScrollState;
import app.core.Money;
import app.core.LrcParser;
import app.core.LyricMatcher;
import app.core.ActivityHolder;
import app.core.AttachStateListener;
import app.core.GestureLayout;
import app.core.LayoutChangeHandler;
import app.core.LayoutWidthListener;
import app.core.ListItem;
import app.core.LyricsState;
import app.core.LyricControl;
import app.core.LyricRow;
import app.core.ScrollAnimationListener;
import app.core.PaddingInsetsApplier;
import app.core.RecognitionSettings;
import app.core.RecognizerConfig;
import app.core.StarfieldDrawable;
import app.core.WidthLayoutChangeListener;
import app.core.OutgoingMessage;
import app.core.ProvinceChoiceListener;
import java.util.HashMap;
import app.core.PagedScrollView;
import app.core.ViewUpdateTask;
import app.core.ViewActionListener;
import app.core.AccountClickListener;
import androidx.core.view.ViewCompat;
import androidx.media3.extractor.mp3.a_2;
import app.core.AccountKey;
import app.core.ApiClient;
import app.core.LyricsResponse;
import app.core.ShazamTokenProvider;
import app.core.ShazamRecognizer;
import app.core.StreamFetcher;
import app.audio.Payload;
import app.core.ArtistAliasRegistry;
import app.core.HttpClient;
import app.core.MusicPlatformLyricsService;
import app.core.SongMatcher;
import app.core.SongRecognitionService;
import app.core.SampleResult;
import app.core.ActivityStateTask;
import app.core.ActivityCallbackTask;
import app.core.AccountInfo2;
import app.core.MusicCategory;
import app.core.AccountSessionStore;
import app.core.ActivityHolder2;
import app.core.PlaybackInfo;
import app.core.PlaybackManager;
import app.core.SeekBarListener;
import app.core.ServiceFeature;
import app.core.StationClickListener;
import app.core.TimedEntry;
import app.core.TimerPresets;
import app.core.VolumeChangeListener;
import java.util.Locale;
import java.util.Random;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.os.SystemClock;
import app.core.ChatMessage;
import app.core.DanmakuRequestException;
import app.core.DanmakuToggleListener;
import app.core.MessageSender;
import app.core.PendingViewTask;
import app.core.PlaybackTicker;
import app.core.PlayerEventListener;
import app.core.RecentItemBuffer;
import app.core.ResolvingPlayer;
import app.core.TrackEntry;
import app.core.TrackRunnable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.graphics.Typeface;

import androidx.media3.common.Player;
import androidx.media3.common.n_2;

import app.core.ActivityUpdater;
import app.core.AppUtil;
import app.core.DialogClickListener;
import app.core.FavoriteDragListener;
import app.core.FavoriteDropListener;
import app.core.Folder;
import app.core.GroupDialogListener;
import app.core.LocationOnceConsumer;
import app.core.LocationOnceListener;
import app.core.LongClickHandler;
import app.core.MainMenuClickListener;
import app.core.MainActivityClickListener;
import app.core.ActionClickListener2;
import app.core.ControlState;
import app.core.NowPlayingPanel;
import app.core.PlaylistAction;
import app.core.PlayerClickListener;
import app.core.SettingsEntry;
import app.core.KeyNavigationListener;
import app.core.PositionClickListener;
import app.core.MenuClickListener;
import app.core.MenuClickListener2;
import app.core.SearchResultEntry;
import app.core.AccountInfo;
import app.core.ModeClickListener;
import app.core.ProvinceBoundary;
import app.core.ProvinceNames;
import app.core.QrLoginInfo;
import app.core.LocalProxySelector;
import app.core.RadioBrowserClient;
import app.core.RadioUtils;
import app.core.SearchEditorListener;
import app.core.SearchHistoryClickListener;
import app.core.SearchTextWatcher;
import app.core.StationHistory;
import app.core.StationInfo;
import app.core.StationLookupTask;
import app.core.StationPredicate;
import app.core.StationStore;
import app.core.TrackInfo;
import app.core.UserDataStore;
import app.core.ItemModel;
import app.core.PayOrder;
import app.core.SessionResultRunnable;

import org.json.JSONArray;
import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Map;
import com.alipay.sdk.app.PayTask;

/**
 * The start: builds the home screen in code (the station list and the player bar) and holds the
 * state that the app's dispatcher classes read and change.
 */
public class MainActivity extends Activity {
    private static final String TAG = "ShiyinFM";
    private static final String SEARCH_HISTORY_KEY = "station_search_history_json";
    private static final String CUSTOM_STATIONS_KEY = "custom_stations_json";
    private static final String FAVORITE_IDS_KEY = "favorite_station_ids";
    private static final String FAVORITE_STATIONS_KEY = "favorite_stations_json";
    private static final String FAVORITE_GROUPS_KEY = "favorite_groups_json";
    private static final String HISTORY_KEY = "recognition_history_json";
    private static final String FAVORITE_FILTER_KEY = "favorite_group_filter";
    private static final String RECENT_STATIONS_KEY = "recent_stations_json";
    /** The favourites filter's two sentinels; they never match a group id. */
    public static final String FAVORITE_GROUP_ALL = "__favorite_group_all__";
    public static final String FAVORITE_GROUP_UNGROUPED = "__favorite_group_ungrouped__";

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ShiyinFM-Worker");
        thread.setDaemon(true);
        return thread;
    });

    public View contentView;
    /** The drawer and the number of the page shown (0 the home screen). */
    public LinearLayout drawerView;
    public int currentPage;
    public ScrollView homeScroll;
    /**
     * The home screen's two pages (PagedScrollView): the stations, then the favourites and the
     * recognition history (mineScroll); the page each pager shows is kept by its key in
     * pagePositions, which a recreated activity gets back.
     */
    public PagedScrollView homePager;
    public ScrollView mineScroll;
    public HashMap<String, Integer> pagePositions = new HashMap<>();
    public LinearLayout stationListView;
    public TextView stationStatusView;
    public TextView nowPlayingView;
    public Button playButton;

    public Player player;
    public List<StationInfo> stations = new ArrayList<>();
    public StationInfo currentStation;
    public StationInfo pendingPlayback;
    public StationStore stationStore;
    public boolean manualSelection;
    /** The station lists' source reload (MainActionTask 11): its mode and its page selector. */
    public int loadState;
    public final ChallengeState stationLoader = new ChallengeState();
    public int stationsRequestId;
    public boolean stationsLoading;
    public boolean stationsRefreshing;
    public int itemsRequestId;
    public boolean itemsLoading;
    public List itemList = new ArrayList<>();
    /** The Radio Browser top-voted list (ActivityUpdater kind 2). */
    public int entriesRequestId;
    public boolean entriesLoading;
    public List entryList = new ArrayList<>();
    public String entriesError = "";
    public TextView entriesStatusView;
    public LinearLayout entriesView;
    public int searchRequestId;
    public boolean searching;
    public List<StationInfo> searchResults = new ArrayList<>();
    public String searchStatus = "";
    public TextView searchStatusView;
    public LinearLayout searchResultsView;

    public SharedPreferences prefs;
    // Accounts: the sign-in controller (WeChat challenge, restored session), its sealed store, the
    // phone login's state and the account's profile and membership.
    public AccountApiClient accountApi;
    public AccountSessionStore sessionStore;
    // The store of the membership, the session and the guest library; the backend's API client; this
    // installation's identity (its device id as app user id and device id).
    public UserDataStore membershipStore;
    public ApiClient apiClient;
    public AccountKey installation;
    public AccountSession accountSession;
    public LoginState loginState;
    public AccountState accountState;
    public boolean requestInFlight;
    public View phoneLoginPanel;
    public View phoneBindingPanel;
    public ChallengeHolder phoneBindingChallenge;
    public boolean logoutInProgress;
    /** The signed-in account's session (null signed out), as the account views last showed it. */
    public AccountSession2 currentUser;
    /** The draft that a save to NetEase clears (DialogConfirmAction). */
    public String feedbackDraft = "";
    public boolean legacyClaimRetryable;
    public Dialog accountDialog;
    public boolean refreshInProgress;
    public String refreshMessage;
    public boolean pendingPromptShown;
    public boolean membershipSyncing;
    public boolean upgradePromptPending;
    public TextView accountView;
    // Membership: this installation's Pro status on the billing service.
    public ProSubscriptionController membership;
    public RefreshSession refreshSession;
    public MatchSettings entitlement;
    public boolean checkoutRunning;
    /** A sheet's slide-out runs (ViewActionListener 1): further taps wait for it. */
    public boolean sheetDismissing;
    public AlertDialog plansDialog;
    /**
     * A membership plan's text settings (ConfirmClickListener 1: the plan's version 1 sets the
     * first, the others the second), kept in the preferences by saveSettings once changed.
     */
    public static final class Settings {
        public String primaryText = "";
        public String secondaryText = "";
        public boolean modified;
    }
    public final Settings settings = new Settings();
    // The account library sync: favourites, groups and history with the signed-in account.
    public LibrarySync librarySync;
    public boolean applyingLibrary;
    public volatile int libraryRevision;
    public volatile int syncRevision;
    // NetEase Cloud Music: the session on the backend's integration (authorisation by QR,
    // 红心 and playlists), the QR key already shown and the connections page's text.
    public SongRecognitionService songRecognitionService;
    public String shownQrKey = "";
    /** A refresh still owed to the NetEase view (MainActionTask 26 clears it). */
    public RefreshFlag refreshFlag = new RefreshFlag(false);
    public TextView musicServicesView;
    // The services' authorisation states (page 7) and the request whose answers they take.
    public Payload authService;
    public int integrationRequestId;
    public ServiceAccount neteaseStatus = ServiceAccount.loading(1);
    public ServiceAccount qqMusicStatus = ServiceAccount.loading(2);
    public final RadioBrowserClient radioBrowserClient = new RadioBrowserClient();
    /** Stations added with the station editor; they lead the station list and are kept in prefs. */
    public List<StationInfo> customStations = new ArrayList<>();

    /** Station search: the query field, the query of the last search run and the typing debounce. */
    public EditText searchInput;
    public Button clearSearchButton;
    public String lastSearchText = "";
    public Handler searchHandler;
    public Runnable searchTask;
    /** The search history: distinct queries, newest first (StationHistory's string-list form). */
    public StationHistory stationHistory = new StationHistory(new ArrayList<>());
    public HorizontalScrollView searchHistoryPanel;
    public LinearLayout searchHistoryView;

    /** The random "discover" station: the request id, the station found and the one shown meanwhile. */
    public int discoverGeneration;
    public boolean discoverLoading;
    public StationInfo discoveredStation;
    public StationInfo discoverCandidate;
    public String discoverMessage = "";
    public Button discoverButton;
    public TextView discoverView;

    /** The station editor's fields and the editor, while it is open (DismissAction 0 forgets it). */
    public EditText editInput;
    public EditText stationUrlInput;
    public AlertDialog openDialog;
    /** The station list's filter: the rows whose name holds its text (MainActivityClickListener 14 clears it). */
    public EditText filterInput;
    public Button addStationButton;

    /**
     * Favourites: the favourite station ids (UserDataStore kind 7), the favourite stations in the
     * user's order (kind 8; the favourites page is drawn from it and dragging reorders it) and the
     * groups with the station-to-group assignments (StationStore kind 3). All three are kept in
     * prefs as JSON (the ids as a string set) and read back by onCreate.
     */
    public UserDataStore favoritesStore = new UserDataStore(new LinkedHashSet<String>());
    public UserDataStore favoriteStationStore = new UserDataStore();
    public StationStore groupRepository = new StationStore(3);
    /** The favourites filter: FAVORITE_GROUP_ALL, FAVORITE_GROUP_UNGROUPED or a group id. */
    public String selectedFavoriteGroup = FAVORITE_GROUP_ALL;
    /** The favourites that the filter shows, in stored order (FavoriteDropListener maps rows by it). */
    public List<StationInfo> visibleFavorites = new ArrayList<>();

    /**
     * Local stations: the province as chosen or located (pref local_province_zh), the
     * English name the Radio Browser state lookup takes, and the Radio Browser stations of that state.
     */
    public String provinceZh = "";
    public String provinceEn = "";
    /** The province the last locate found; cleared when a new locate or a hand choice starts. */
    public String detectedProvince = "";
    public List<StationInfo> localStations = new ArrayList<>();
    public int localRequestId;
    public boolean localLoading;
    public String localError = "";
    public TextView localStatusView;
    public LinearLayout localView;
    /** The locate in flight: its token (results of older ones are dropped) and its cancel flag. */
    public int requestToken;
    public boolean requestPending;
    public AtomicBoolean pendingRequest;
    /** 0 none, 1 locating, 2 located, 3 no province at the fix, 4 no fix, 5 permission refused. */
    public int requestState;
    public TextView requestStateView;
    public LinearLayout locationSettingsRow;
    public LinearLayout favoriteFilterView;
    public LinearLayout favoritesView;
    // The recognition history: the recognised songs, newest first, and the record opened.
    public DanmakuPage recordLibrary = new DanmakuPage();
    public String selectedRecordId;
    public LinearLayout historyView;
    public String currentRecordId;
    // The recognised song's insights: the display model, its cache key and run.
    public TrackInfo3 songInsight;
    /** The song ("title\nartist") and the cache key of the insight shown (FeedbackSubmitListener sends the key). */
    public Pair<String, String> songInsightKey = Pair.create("", "");
    public LyricsResolver songInsightResult;
    /**
     * The insight poll (RetryTask on the worker, its results posted to the main thread: RecognitionTask
     * 4 and 5) with its generation, the status text shown instead of the insight, and whether the poll
     * still runs.
     */
    public RequestGate insightGate;
    public String detailMessage = "";
    public boolean detailLoading;
    public TextView insightView;
    public LinearLayout insightSourcesView;
    public ImageButton favoriteButton;

    /**
     * Song recognition's result card: the generation of the latest run (older runs' results are
     * dropped), the song shown, the station it was heard on and whether its lyrics still load.
     */
    public int recognitionGeneration;
    public TrackInfo currentRecognition;
    public StationInfo recognitionStation;
    public boolean lyricsLoading;
    public TextView recognitionView;
    /**
     * Synced lyrics: the song's LRC, the clock that places the playback in it (started at
     * the match with the match's offset), the line it shows and the 500 ms tick (MainActionTask 0).
     */
    public String lyricsText = "";
    public LyricMatcher lyricMatcher = new LyricMatcher();
    public TextView lyricLineView;
    public final Handler progressHandler = new Handler(Looper.getMainLooper());
    public Runnable progressTicker;
    /**
     * The full player: the song's lyric lines, the current one marked and followed unless the user
     * scrolled in the last 3 s (AutoScrollState). scrollAnimator is the running follow animation
     * (ScrollAnimationListener 0), which a touch cancels (TouchActivityListener).
     */
    public Dialog fullPlayerDialog;
    /**
     * The full player as a sheet (its dismissal, DismissAction 1, tears this down): open, the song
     * it shows, its lyric lines and the line marked now.
     */
    public boolean sheetActive;
    public TrackInfo sheetTarget;
    public final ArrayList<LyricRow> sheetItems = new ArrayList<>();
    public LyricRow sheetSelection;
    public ScrollView lyricScroll;
    public LinearLayout lyricLinesView;
    public AutoScrollState autoScrollState = new AutoScrollState();
    public ValueAnimator scrollAnimator;
    /**
     * Opening the song on a music platform (MusicPlayTask): the NetEase and QQ Music songs that the
     * current lookup found (LookupTask), the remembered platform (a UserDataStore holding it, pref
     * music_platform) and the card's platform buttons.
     */
    public final EnumMap<MusicPlatform, ListRequest> platformEntries = new EnumMap<>(MusicPlatform.class);
    public int platformLookupGeneration;
    public MusicPlatformLyricsService platformLookup;
    public UserDataStore userDataStore = UserDataStore.EMPTY;
    public LinearLayout platformRow;

    /**
     * The home lists' category (MusicCategory; ALL shows every list, INTERNET the Radio Browser
     * top-voted list, CITY the local stations, NATIONAL the preset and custom stations) and the view
     * mode (1 rows with their subtitle, 2 names only; pref discover_view_mode).
     */
    public MusicCategory stationCategory = MusicCategory.ALL;
    public int discoverViewMode = 1;
    public LinearLayout categoryView;
    public LinearLayout localSection;
    public LinearLayout entriesSection;

    /** SHAZAM_RECOGNITION's gate: set when the membership refuses it, with the refusal. */
    public boolean recognitionBlocked;
    /** Recognition that starts by itself (MainActionTask 18 and 19 set it). */
    public boolean autoRecognition;
    public AccessStatus recognitionBlockReason;
    /**
     * A recognition run: the service (built with the recognition pipeline), whether it is matching,
     * its deadline (System.nanoTime) and the timeout check (ActivityStateTask 6), the sample of the
     * last failed run (kept for AI recognition) and the card's state.
     */
    public SongRecognitionService recognitionService;
    public boolean recognitionMatching;
    public long recognitionDeadline;
    public Runnable recognitionTimeout;
    public SampleResult lastSample;
    public Button aiRecognitionButton;
    /**
     * AI recognition's answer (RecognitionTask 3): the versions it found, the chosen one's id (set
     * while the card shows it), the sample it heard (its file and when it was taken) and whether the
     * version list is open.
     */
    public List<TrackMetadata> matchCandidates = new ArrayList<>();
    public String selectedMatchId;
    public File matchClip;
    public long matchClipInfo;
    public boolean matchExpanded;
    /** The chosen AI recognition version as a song, and the row of the versions' buttons (MenuClickListener2 7). */
    public TrackInfo selectedTrack;
    public LinearLayout selectionView;
    public boolean awaitingResult;
    /**
     * The stream check in flight (RecognitionTask 2): an older check's answer is dropped. The
     * streams that passed it play without another check.
     */
    public int streamCheckGeneration;
    public final Set<String> checkedStreams = new HashSet<>();
    public AccountInfo2 recognitionUi = new AccountInfo2(0, false, false, false, false, false, false, 0);
    /** The station chat page's load (ActivityStateTask 0) and the managed stations' (2). */
    public int pageGeneration;
    public boolean pageLoading;
    /**
     * Live comments, on while the setting danmaku_enabled holds (DanmakuToggleListener):
     * while the full player shows, the station of currentPageKey is polled every 5 s (PlaybackTicker 0
     * on commentHandler; MessageFetchTask through the danmaku client with this installation's
     * identity; RecognitionTask 0 keeps the latest in pageItems, the cursor and the listener count),
     * and the comments cross the player's lanes in turn as bubbles (PendingViewTask places one in
     * its lane, PlaybackTicker 1 moves them).
     */
    public boolean pageOpen;
    public int loadedPageNumber;
    public long pageCursor;
    public RecentItemBuffer pageItems = new RecentItemBuffer();
    public boolean danmakuEnabled = true;
    public StationStore stationChatStore;
    public SourceKey clientIdentity;
    public String lastCommentKey = "";
    public Handler commentHandler;
    public final Handler floatingHandler = new Handler(Looper.getMainLooper());
    public final ArrayList floatingComments = new ArrayList();
    public Runnable floatingAnimation;
    public boolean floatingActive;
    public Runnable pendingComment;
    public PendingViewTask pendingChatTask;
    public TextView pendingChatView;
    public FrameLayout pendingChatContainer;
    public long pendingChatId = -1;
    public long activeCommentId = -1;
    public int danmakuShownCount;
    public final ArrayList<FrameLayout> commentLanes = new ArrayList<>();
    public Switch danmakuSwitch;
    public TextView listenerCountView;
    public Dialog settingsDialog;
    public int managedStationsGeneration;
    public boolean managedStationsLoading;
    public String managedStationsError = "";

    /**
     * Playback: the player is the one ShiyinPlaybackService's session shows
     * (PlaybackManager); the list the current station was played from and its label, the hint of
     * the last failure, the recently played stations (pref recent_stations_json), the sleep timer's
     * end time (TimerPresets) with its 1 s tick, and the visualiser's two mirrored rows of bars.
     */
    public PlaybackManager playbackManager;
    public List<StationInfo> playlist = new ArrayList<>();
    public String playlistSource = "";
    public String errorMessage;
    public StationHistory recentStations = new StationHistory(0);
    public LinearLayout recentStationsView;
    public TextView playbackInfoView;
    public Button prevButton;
    public Button nextButton;
    public SeekBar volumeBar;
    public SeekBar seekBar;
    public TimerPresets timerPresets = new TimerPresets();
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public Runnable timerTask;
    public Button timerButton;
    public final ArrayList<View> leftBars = new ArrayList<>();
    public final ArrayList<View> rightBars = new ArrayList<>();
    public final Random barRandom = new Random();
    public final Handler barHandler = new Handler(Looper.getMainLooper());
    public Runnable barTask;
    /** The bars' 100 ms tween of ActivityAction 5, cancelled when the next one starts. */
    public ValueAnimator barAnimator;
    /** The visualiser's rows, active while they are in the window (AttachStateListener 0). */
    public LinearLayout visualiserView;
    /** The player's rows under its bar, shown while the player is expanded (a swipe up on the bar; down collapses it). */
    public LinearLayout playerDetails;
    public boolean playerExpanded = true;
    /** The system bars' bottom inset (px), which the home screen's bottom list takes (PaddingInsetsApplier). */
    public int bottomInset;
    /**
     * Recovery: PlayerEventListener retries a failed or ended stream (retryCount of at
     * most 5 in a row), and while it plays the stall watchdog (PlaybackTicker 2 on watchdogHandler,
     * every 2 s) compares the position with the last one it saw; statusMessage is the reconnect's.
     */
    public int retryCount;
    public boolean retryAudioTrackErrors;
    public Runnable ticker;
    public final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    public long lastPosition;
    public int stallCount;
    public String statusMessage;
    public final Player.Listener playerListener = new PlayerEventListener(this);

    /** The watchdog stops (PlayerEventListener, while not playing). */
    public void cancelTicker() {
        if (ticker != null) {
            watchdogHandler.removeCallbacks(ticker);
            ticker = null;
        }
    }

    /** Playing again: a reconnect's message goes. */
    public void onPlaybackStarted() {
        statusMessage = null;
    }

    /** The player's loading changed: the play button and the info line show it. */
    public void updateLoadingState() {
        refreshPlayerUi();
    }

    /** The full player's live-comment controls follow the playback. */
    public void refreshControls() {
        updateDanmakuButton();
    }

    /**
     * A stream that failed or ended (PlayerEventListener): the station is played again after 1 s,
     * then 2 s, ... while the retries last; an end past them gives up with the hint.
     */
    public static void handlePlaybackFailure(MainActivity activity, PlaybackException error) {
        StationInfo station = activity.currentStation;
        if (error == null && activity.retryCount >= 5) {
            activity.retryCount = 0;
            activity.statusMessage = null;
            activity.errorMessage = "播放失败，检查网络或换个电台";
            activity.refreshPlayerUi();
            return;
        }
        int attempt = ++activity.retryCount;
        activity.statusMessage = "正在重新连接（" + attempt + "/5）…";
        activity.refreshPlayerUi();
        activity.watchdogHandler.postDelayed(() -> {
            if (activity.currentStation == station && activity.retryCount == attempt) {
                activity.playStation(station);
            }
        }, 1000L * attempt);
    }

    /** PlaybackTicker 2's reset, first step: the session's player goes. */
    public void releasePlayer() {
        cancelTicker();
        player.removeListener(playerListener);
        playbackManager.player.release();
    }

    /** PlaybackTicker 2's reset, second step: a new player in the session, this screen listening to it. */
    public void recreatePlayer() {
        PlaybackManager manager = playbackManager;
        synchronized (manager) {
            manager.player = PlaybackManager.createPlayer(manager.context, true);
            manager.sessionPlayer = new ResolvingPlayer(manager.player, manager);
            manager.session.setPlayer(manager.sessionPlayer);
        }
        player = manager.sessionPlayer;
        player.addListener(playerListener);
    }

    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /** True for a value with more than blanks. */
    public static boolean isPresent(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** The length of a value, 0 for null. */
    public static int charCount(String value) {
        return value == null ? 0 : value.length();
    }

    /** A value for the log: trimmed and quoted, or null. */
    public static String logValue(String value) {
        return value == null ? "null" : "\"" + value.trim() + "\"";
    }

    /** Milliseconds since a System.nanoTime() start. */
    public static long elapsedMillis(long startNanos) {
        return (System.nanoTime() - startNanos) / 1_000_000L;
    }

    /** The current result with its empty album, artwork and release date taken from the enrichment. */
    public static TrackInfo mergeRecognition(TrackInfo enrichment, TrackInfo current) {
        return new TrackInfo(current.title, current.artist,
                isPresent(current.album) ? current.album : enrichment.album,
                isPresent(current.artworkUrl) ? current.artworkUrl : enrichment.artworkUrl,
                current.appleMusicId, current.appleMusicUrl, current.lyricLine, current.lyrics, current.matchOffsetSeconds, current.matchedAtMillis,
                current.releaseDateMillis > 0 ? current.releaseDateMillis : enrichment.releaseDateMillis,
                current.recognizer, current.qqMusicId, current.neteaseId, current.lyricsSource, current.lyricsSourceId, current.lyricsRulesetVersion,
                current.originalTitle, current.originalArtist, current.originalAlbum);
    }

    /** The first result of recognition run generation: the card shows it while its lyrics load. */
    public void onRecognitionResult(int generation, StationInfo station, TrackInfo song) {
        if (generation != recognitionGeneration) {
            return;
        }
        finishRecognition();
        awaitingResult = false;
        applyRecognitionState(new AccountInfo2(recognitionUi.revision + 1, false, false, false, false, true, false, 0));
        currentRecognition = song;
        TrackRecord record = TrackRecord.fromRecord(song, station);
        currentRecordId = record.id;
        // An insight poll of the last song is no longer current.
        insightGate.advanceGeneration();
        recordLibrary.items.add(0, record);
        saveHistory();
        renderHistory();
        lyricsLoading = true;
        lyricMatcher.startMillis = song.matchedAtMillis;
        lyricMatcher.offsetSeconds = song.matchOffsetSeconds == null ? 0.0 : song.matchOffsetSeconds;
        lyricMatcher.latencySeconds = 0.0;
        showRecognition(station);
        startLyricTicker();
        lookUpPlatforms(song);
        onUserDataStoreChanged();
    }

    /** The remembered platform: MusicPlayTask records each choice, opened or not. */
    public void onPlatformSelected(MusicPlatform platform) {
        userDataStore = new UserDataStore(0, platform);
        prefs.edit().putString("music_platform", platform.name()).apply();
        onUserDataStoreChanged();
    }

    /** The platform buttons: shown with a song, the remembered one marked. */
    public void onUserDataStoreChanged() {
        platformRow.setVisibility(currentRecognition == null ? View.GONE : View.VISIBLE);
        for (int i = 0; i < platformRow.getChildCount(); i++) {
            View button = platformRow.getChildAt(i);
            button.setBackground(button.getTag() != null && button.getTag() == userDataStore.store ? roundedBackground(0x3300D9FF, 0x6600D9FF, dp(12)) : null);
        }
    }

    public void onOpenFailed() {
        Toast.makeText(this, "无法打开这首歌", Toast.LENGTH_SHORT).show();
    }

    /** Opens a link with the app that takes it; false when none does. */
    public boolean openUri(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.resolveActivity(getPackageManager()) == null) {
            return false;
        }
        try {
            startActivity(intent);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /** Looks the song up on NetEase and QQ Music (LookupTask) for their buttons. */
    public void lookUpPlatforms(TrackInfo song) {
        int generation = ++platformLookupGeneration;
        platformEntries.clear();
        runInBackground(new LookupTask(this, MusicPlatform.NETEASE, platformLookup(), song.title, song.artist, generation, "网易云音乐"));
        runInBackground(new LookupTask(this, MusicPlatform.QQ, platformLookup(), song.title, song.artist, generation, "QQ音乐"));
    }

    /** The one QQ Music and NetEase client: the lyric search, the metadata and the platform buttons share it. */
    public MusicPlatformLyricsService platformLookup() {
        if (platformLookup == null) {
            platformLookup = new MusicPlatformLyricsService(new HttpClient(16), () -> ArtistAliasRegistry.DEFAULT_REGISTRY, new a_2(0));
        }
        return platformLookup;
    }

    /** The stored membership's answer for a feature (MatchSettings.checkAccess). */
    public AccessStatus access(ServiceFeature feature, long now) {
        return membershipStore.loadMembership(now, false).checkAccess(feature, now);
    }

    /** The lyrics lookup of run generation ended: with the enriched song, or the unchanged one when it failed. */
    public void onRecognitionUpdate(int generation, StationInfo station, TrackInfo song) {
        if (generation != recognitionGeneration) {
            return;
        }
        if (song != null) {
            currentRecognition = song;
        }
        lyricsLoading = false;
        showRecognition(station);
        startLyricTicker();
    }

    /** (Re)starts the lyric line's tick, MainActionTask 0 (its one pending run). */
    public void startLyricTicker() {
        if (progressTicker == null) {
            progressTicker = new MainActionTask(this, 0);
        }
        progressHandler.removeCallbacks(progressTicker);
        progressHandler.post(progressTicker);
    }

    /**
     * The line that plays now, from the song's LRC and the match's clock (LyricsState); synced
     * lyrics need Pro (DESKTOP_LYRICS_OVERLAY), so without it no line shows.
     */
    public void updateLyricLine() {
        TrackInfo song = currentRecognition;
        lyricsText = song == null || song.lyrics == null ? "" : song.lyrics;
        long now = System.currentTimeMillis();
        boolean allowed = access(ServiceFeature.DESKTOP_LYRICS_OVERLAY, now).available;
        LyricsState lyrics = LyricsState.fromLyrics(lyricsText, lyricMatcher, now, !lyricsLoading, null);
        int current = allowed ? lyrics.selectedIndex : -1;
        lyricLineView.setText(current < 0 ? "" : lyrics.selectedText);
        lyricLineView.setVisibility(current < 0 ? View.GONE : View.VISIBLE);
        if (sheetActive) {
            sheetSelection = current >= 0 && current < sheetItems.size() ? sheetItems.get(current) : null;
            for (int i = 0; i < lyricLinesView.getChildCount(); i++) {
                ((TextView) lyricLinesView.getChildAt(i)).setTextColor(i == current ? 0xFF00D9FF : 0x99FFFFFF);
            }
            AutoScrollState state = autoScrollState;
            if (state.userScrolling && now >= state.resumeAt) {
                state.userScrolling = false;
            }
            if (!state.userScrolling && current >= 0 && current != state.focusIndex) {
                state.focusIndex = current;
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                scrollAnimator = ValueAnimator.ofInt(lyricScroll.getScrollY(), Math.max(0, lyricLinesView.getChildAt(current).getTop() - dp(120)));
                scrollAnimator.setDuration(300L);
                scrollAnimator.addUpdateListener(new ScrollAnimationListener(0, this));
                // Its scrolls are the app's own, which pause no follow (ScrollTracker).
                scrollAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        state.programmaticScroll = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        state.programmaticScroll = false;
                    }
                });
                scrollAnimator.start();
            }
        }
    }

    /** The full player with the song's lyrics and their controls (startLyricPreview / showFullPlayer). */
    public void showFullPlayer() {
        TrackInfo song = currentRecognition;
        if (song == null) {
            return;
        }
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(16), dp(16), dp(16), dp(16));
        column.setBackgroundColor(0xFF0A0A0F);
        column.addView(createText(18, Color.WHITE, song.title + " - " + song.artist));
        LyricsState lyrics = LyricsState.fromLyrics(lyricsText, lyricMatcher, System.currentTimeMillis(), !lyricsLoading, null);
        column.addView(createText(12, 0x99FFFFFF, lyrics.available ? lyrics.subtitle : lyrics.title));
        lyricScroll = new ScrollView(this);
        lyricLinesView = new LinearLayout(this);
        lyricLinesView.setOrientation(LinearLayout.VERTICAL);
        List<LyricRow> lines = lyrics.actions;
        sheetTarget = song;
        sheetItems.clear();
        sheetItems.addAll(lines);
        for (int i = 0; i < lines.size(); i++) {
            TextView text = createText(16, 0x99FFFFFF, lines.get(i).text);
            text.setPadding(0, dp(6), 0, dp(6));
            text.setOnClickListener(new PositionClickListener(i, this));
            lyricLinesView.addView(text);
        }
        lyricScroll.addView(lyricLinesView);
        autoScrollState = new AutoScrollState();
        lyricScroll.setOnTouchListener(new TouchActivityListener(this));
        lyricScroll.setOnScrollChangeListener(new ScrollTracker(this));
        // The live comments cross the player in three lanes above the lyrics.
        LinearLayout lanes = new LinearLayout(this);
        lanes.setOrientation(LinearLayout.VERTICAL);
        commentLanes.clear();
        for (int i = 0; i < 3; i++) {
            FrameLayout lane = new FrameLayout(this);
            lane.setClipChildren(false);
            lanes.addView(lane, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(30)));
            commentLanes.add(lane);
        }
        column.addView(lanes);
        column.addView(lyricScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(320)));
        LinearLayout commentBar = new LinearLayout(this);
        danmakuSwitch = new Switch(this);
        danmakuSwitch.setText("弹幕");
        danmakuSwitch.setTextColor(Color.WHITE);
        danmakuSwitch.setChecked(danmakuEnabled);
        danmakuSwitch.setOnCheckedChangeListener(new DanmakuToggleListener(this));
        commentBar.addView(danmakuSwitch);
        listenerCountView = createText(13, 0x99FFFFFF, "");
        listenerCountView.setPadding(dp(12), 0, dp(12), 0);
        commentBar.addView(listenerCountView);
        Button sendCommentButton = new Button(this);
        sendCommentButton.setText("发弹幕");
        // The comment input: DialogInputListener 0 hands the typed text to MessageSender.
        sendCommentButton.setOnClickListener(view -> {
            EditText input = new EditText(this);
            input.setSingleLine(true);
            input.setHint("说点什么…");
            new AlertDialog.Builder(this).setTitle("发弹幕").setView(input)
                    .setPositiveButton("发送", new DialogInputListener(this, input, 0)).setNegativeButton("取消", null).show();
        });
        commentBar.addView(sendCommentButton);
        column.addView(commentBar);
        // The clock's controls are LyricsState's (-1s, 重置, +1s), between the line jumps.
        LinearLayout controls = new LinearLayout(this);
        List<String> labels = new ArrayList<>();
        labels.add("上一句");
        for (Object control : lyrics.controls) {
            labels.add(((LyricControl) control).title);
        }
        labels.add("下一句");
        for (int i = 0; i < labels.size(); i++) {
            Button button = new Button(this);
            button.setText(labels.get(i));
            int control = i == labels.size() - 1 ? 4 : i;
            button.setOnClickListener(view -> {
                if (control == 0 || control == 4) {
                    new MainActionTask(this, control == 4 ? 22 : 24).run();
                } else {
                    new CounterAction(lyricMatcher, control == 1 ? 2 : control == 2 ? 0 : 1).run();
                }
                updateLyricLine();
            });
            controls.addView(button);
        }
        column.addView(controls);
        fullPlayerDialog = new Dialog(this);
        fullPlayerDialog.setContentView(column);
        fullPlayerDialog.setOnDismissListener(new DismissAction(this, 1));
        sheetActive = true;
        fullPlayerDialog.show();
        updateLyricLine();
        updateDanmakuButton();
    }

    /** The station whose live comments show: the playing one. */
    public String currentPageKey() {
        return currentStation == null ? "" : currentStation.id;
    }

    /** A page of comments kept (RecognitionTask 0): the listener count shows, and new comments start the bubbles unless they run. */
    public void onPageLoaded(boolean hadItems) {
        updateDanmakuButton();
        if (hadItems && !floatingActive && pendingComment == null && pendingChatTask == null) {
            scheduleNextComment(0L);
        }
    }

    /** The full player's own playback, its lines' follow and the comments crossing it, stops as it closes. */
    public void stopSheetPlayback() {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        clearDanmakuOverlay();
    }

    /** The full player's tasks, the comments' poll, end as it closes. */
    public void cancelSheetTasks() {
        stopDanmakuPolling();
    }

    /** The full player closed: the card's lyric line shows the song again. */
    public void refreshSheetState() {
        updateLyricLine();
    }

    /** The comments' poll starts (the full player shows, comments on). */
    public void startDanmakuPolling() {
        if (commentHandler != null || !danmakuEnabled) {
            return;
        }
        pageOpen = true;
        commentHandler = new Handler(Looper.getMainLooper());
        commentHandler.post(new PlaybackTicker(this, 0));
    }

    /** The poll stops; a page still on its way is dropped (pageOpen), and the next poll may load again. */
    public void stopDanmakuPolling() {
        if (commentHandler != null) {
            commentHandler.removeCallbacksAndMessages(null);
            commentHandler = null;
        }
        pageOpen = false;
        pageLoading = false;
    }

    /** The bubbles leave the lanes, with any waiting to start. */
    public void clearDanmakuOverlay() {
        for (FrameLayout lane : commentLanes) {
            lane.removeAllViews();
        }
        floatingComments.clear();
        for (Runnable task : new Runnable[] {pendingComment, pendingChatTask}) {
            if (task != null) {
                mainHandler.removeCallbacks(task);
            }
        }
        if (floatingAnimation != null) {
            floatingHandler.removeCallbacks(floatingAnimation);
        }
        floatingAnimation = null;
        floatingActive = false;
        pendingComment = null;
        pendingChatTask = null;
        pendingChatView = null;
        pendingChatContainer = null;
        pendingChatId = -1;
        activeCommentId = -1;
    }

    /** The next bubble in delay ms (one waits at a time). */
    public void scheduleNextComment(long delay) {
        if (pendingComment != null) {
            mainHandler.removeCallbacks(pendingComment);
        }
        // MainActionTask 4: the latest comments in turn; one that is the last started or still crossing waits 1.6 s.
        pendingComment = new MainActionTask(this, 4);
        mainHandler.postDelayed(pendingComment, delay);
    }

    /** A comment's bubble into the next lane, placed there once it has its width (PendingViewTask). */
    public void showComment(ChatMessage message) {
        activeCommentId = message.messageId;
        FrameLayout lane = commentLanes.get(danmakuShownCount % commentLanes.size());
        TextView bubble = createText(14, Color.WHITE, message.content);
        bubble.setSingleLine(true);
        bubble.setPadding(dp(10), dp(3), dp(10), dp(3));
        bubble.setBackground(roundedBackground(0x66000000, 0x3300D9FF, dp(12)));
        lane.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bubble.setTranslationX(lane.getWidth());
        bubble.post(new PendingViewTask(this, bubble, lane, message));
    }

    /** A bubble starts across its lane (PendingViewTask), moved by PlaybackTicker 1; the next comment follows. */
    public void launchChatMessage(ChatMessage message, TextView bubble, FrameLayout lane) {
        floatingComments.add(new TrackEntry(message.messageId, bubble, lane, lane.getWidth(), -bubble.getWidth(), SystemClock.uptimeMillis()));
        danmakuShownCount++;
        if (!floatingActive) {
            floatingActive = true;
            floatingAnimation = new PlaybackTicker(this, 1);
            floatingHandler.post(floatingAnimation);
        }
        scheduleNextComment(0L);
    }

    /** The full player's switch and listener count follow the setting; with comments on, the poll runs while it shows. */
    public void updateDanmakuButton() {
        if (fullPlayerDialog == null || !fullPlayerDialog.isShowing() || danmakuSwitch == null) {
            return;
        }
        danmakuSwitch.setChecked(danmakuEnabled);
        listenerCountView.setText(danmakuEnabled ? loadedPageNumber + " 人在听" : "弹幕已关闭");
        startDanmakuPolling();
    }

    /** Sends a comment on the worker (MessageSender): kept by the server, it crosses the player; refused, the reason shows. */
    public void runTask(MessageSender sender) {
        postComment(sender::send);
    }

    /** Sends a reaction picked from a list (ListClickListener 0, ProvinceChoiceListener 1) the same way. */
    public void submitAction(OutgoingMessage message) {
        postComment(message::build);
    }

    /** The comment that the server kept joins the station's comments (TrackRunnable 1). */
    public void postComment(java.util.concurrent.Callable<ChatMessage> request) {
        runInBackground(() -> {
            try {
                runOnUiThread(new TrackRunnable(this, request.call(), 1));
            } catch (DanmakuRequestException exception) {
                runOnUiThread(() -> Toast.makeText(this, commentRefusal(exception.reason), Toast.LENGTH_LONG).show());
            } catch (Exception exception) {
                Log.w(TAG, "danmaku", exception);
                runOnUiThread(() -> Toast.makeText(this, "弹幕发送失败，请稍后再试", Toast.LENGTH_LONG).show());
            }
        });
    }

    /** The text of the server's refusal of a comment. */
    public static String commentRefusal(String code) {
        switch (code) {
            case "content_too_long": return "弹幕太长了，最多 50 个字";
            case "content_required": return "弹幕不能为空";
            default: return "弹幕发送失败：" + code;
        }
    }

    /** A tap on a line of the full player (PositionClickListener): the lyric clock moves to that line. */
    public void selectPosition(int position) {
        List<Money> lines = LrcParser.parse(lyricsText);
        if (position < lines.size()) {
            lyricMatcher.latencySeconds += lyricMatcher.currentPosition(System.currentTimeMillis()) - lines.get(position).amount;
            updateLyricLine();
        }
    }

    /** Draws the result card from currentRecognition: title, artist, album, the station and the lyrics state. */
    public void showRecognition(StationInfo station) {
        recognitionStation = station;
        if (recognitionView == null) {
            return;
        }
        TrackInfo song = currentRecognition;
        recognitionView.setVisibility(song == null ? View.GONE : View.VISIBLE);
        if (song == null) {
            return;
        }
        StringBuilder text = new StringBuilder(song.title);
        if (isPresent(song.artist)) {
            text.append(" - ").append(song.artist);
        }
        if (isPresent(song.album)) {
            text.append("\n").append(song.album);
        }
        if (station != null) {
            text.append("\n").append(station.name);
        }
        text.append("\n").append(lyricsLoading ? "正在加载歌词…" : isPresent(song.lyrics) ? "歌词已加载" : "没有找到歌词");
        recognitionView.setText(text.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("shiyin_fm_android", MODE_PRIVATE);
        restoreState();
        if (savedInstanceState != null && savedInstanceState.getSerializable("page_positions") instanceof HashMap) {
            pagePositions = (HashMap<String, Integer>) savedInstanceState.getSerializable("page_positions");
        }
        accountApi = new AccountApiClient(getString(R.string.api_base_url), 0);
        sessionStore = new AccountSessionStore(prefs);
        membershipStore = new UserDataStore(5, sessionStore);
        apiClient = new ApiClient(getString(R.string.api_base_url));
        StationStore.apiBaseUrl = getString(R.string.api_base_url);
        stationChatStore = new StationStore(2);
        clientIdentity = new SourceKey(deviceId(), deviceId());
        danmakuEnabled = prefs.getBoolean("danmaku_enabled", true);
        installation = new AccountKey(deviceId(), deviceId());
        authService = new Payload(apiClient, apiClient, installation, 8);
        accountSession = new AccountSession(accountApi, new WeChatAuthHelper(this), membershipStore, new UserDataStore(3, sessionStore));
        accountSession.restore(System.currentTimeMillis());
        refreshAccountViews();
        loginState = new LoginState(accountApi, membershipStore);
        accountState = new AccountState(accountApi, membershipStore);
        membership = new ProSubscriptionController(apiClient, membershipStore,
                installation, membershipStore.loadMembership(System.currentTimeMillis(), false));
        membership.changeListener = () -> runOnUiThread(this::refreshAccountViews);
        librarySync = new LibrarySync(membershipStore, accountApi, new a_2(0));
        insightGate = new RequestGate(apiClient, worker, new c_2(mainHandler), new a_2(0));
        songRecognitionService = new SongRecognitionService(apiClient, installation, new UserDataStore(0, platformLookup()));
        String proxyHost = getString(R.string.local_proxy_host);
        int proxyPort = getResources().getInteger(R.integer.local_proxy_port);
        runInBackground(() -> installLocalProxy(proxyHost, proxyPort));
        // The silent update check runs after the proxy is in place (the worker is serial).
        runInBackground(() -> AppUpdateManager.check(this, false));
        // The player is the session's (ShiyinPlaybackService hosts it); its skips and custom buttons come back here.
        playbackManager = PlaybackManager.getInstance(this, true);
        playbackManager.setUiCallback(new ActivityHolder2(this));
        player = playbackManager.sessionPlayer;
        player.addListener(playerListener);
        startService(new Intent(this, ShiyinPlaybackService.class));
        try {
            discoverViewMode = Integer.parseInt(prefs.getString("discover_view_mode", "1"));
        } catch (NumberFormatException exception) {
            discoverViewMode = 1;
        }
        try {
            userDataStore = new UserDataStore(0, MusicPlatform.valueOf(prefs.getString("music_platform", "")));
        } catch (IllegalArgumentException exception) {
            userDataStore = UserDataStore.EMPTY;
        }
        setContentView(buildHomeScreen());
        renderContent();
        updateRecentStationsView();
        refreshPlayerUi();
        renderSearchHistory();
        updateSearchPanel();
        loadPresetStations();
        loadTopStations();
        provinceZh = prefs.getString("local_province_zh", "");
        provinceEn = ProvinceNames.toEnglish(provinceZh);
        if (!provinceZh.isEmpty()) {
            refreshLocalStations();
        }
        // The subscription refreshed on the worker, then the membership shown again on the main
        // thread (PendingCheckTask; its session is cancelled when the activity goes).
        refreshSession = new RefreshSession(membership, new c_2(mainHandler));
        runInBackground(new PendingCheckTask(refreshSession, new MainActionTask(this, 15), 0));
        if (accountSession.isSessionValid()) {
            syncMembership();
            AccountSession2 session = accountSession.session;
            runInBackground(() -> startLibrarySync(session, false));
        }
        handleWechatAuth(getIntent());
        handleWechatPayment(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("page_positions", pagePositions);
    }

    /** Back in the app with a checkout pending, its order or the membership is checked (ActivityAction 6). */
    @Override
    protected void onResume() {
        super.onResume();
        if (accountState.pendingOrder != null || membership.busy && membership.subscriptionInfo != null) {
            runInBackground(new ActivityAction(this, 6));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleWechatAuth(intent);
        handleWechatPayment(intent);
    }

    /**
     * Sends remote http(s) through the local proxy of the settings (the stand-in server on this
     * machine) when its port answers; once per process. Runs on the worker before any request.
     */
    public static void installLocalProxy(String host, int port) {
        synchronized (MainActivity.class) {
            if (!(ProxySelector.getDefault() instanceof LocalProxySelector) && RadioUtils.isPortOpen(host, port)) {
                ProxySelector.setDefault(new LocalProxySelector(host, port, ProxySelector.getDefault()));
            }
        }
    }

    /** Reads the search history and the custom stations that persistState saved. */
    private void restoreState() {
        ArrayList<String> queries = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(prefs.getString(SEARCH_HISTORY_KEY, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                queries.add(saved.optString(i));
            }
            customStations = new ArrayList<>((List<StationInfo>) UserDataStore.parseStations(prefs.getString(CUSTOM_STATIONS_KEY, "[]")).store);
        } catch (Exception exception) {
            Log.w(TAG, "saved state", exception);
        }
        stationHistory = new StationHistory(queries);
        try {
            recentStations = StationHistory.fromJson(prefs.getString(RECENT_STATIONS_KEY, ""));
        } catch (Exception exception) {
            Log.w(TAG, "recent stations", exception);
        }
        try {
            favoritesStore = new UserDataStore(prefs.getStringSet(FAVORITE_IDS_KEY, Collections.emptySet()));
            favoriteStationStore = UserDataStore.parseStations(prefs.getString(FAVORITE_STATIONS_KEY, "[]"));
            groupRepository = StationStore.parseFavorites(prefs.getString(FAVORITE_GROUPS_KEY, ""));
            selectedFavoriteGroup = prefs.getString(FAVORITE_FILTER_KEY, FAVORITE_GROUP_ALL);
        } catch (Exception exception) {
            Log.w(TAG, "saved favourites", exception);
        }
        try {
            recordLibrary = DanmakuPage.fromJson(prefs.getString(HISTORY_KEY, "[]"));
        } catch (Exception exception) {
            Log.w(TAG, "recognition history", exception);
        }
    }

    /** Saves the search history and the custom stations (Radio Browser station fields). */
    public void persistState() {
        // The custom stations are written as the favourite stations are (Radio Browser station fields).
        UserDataStore custom = new UserDataStore();
        ((List<StationInfo>) custom.store).addAll(customStations);
        try {
            prefs.edit()
                    .putString(SEARCH_HISTORY_KEY, new JSONArray((List<String>) stationHistory.entries).toString())
                    .putString(CUSTOM_STATIONS_KEY, custom.toJsonArray())
                    .apply();
        } catch (Exception exception) {
            Log.w(TAG, "custom stations", exception);
        }
        persistFavorites();
        persistStationsAndGroups();
    }

    /** Saves the favourite station ids. */
    public void persistFavorites() {
        prefs.edit().putStringSet(FAVORITE_IDS_KEY, new HashSet<String>(favoritesStore.favoriteIds())).apply();
    }

    /**
     * Saves the favourite stations in their order (Radio Browser station fields); every change of
     * the favourites saves them, so the account library is told here.
     */
    public void persistStations() {
        if (saveFavoriteStations()) {
            libraryChanged();
        }
    }

    /** Saves the favourite groups, the station assignments and the favourites filter. */
    public void persistGroups() {
        if (saveFavoriteGroups()) {
            libraryChanged();
        }
    }

    /** Saves the favourite stations and the groups; the account library is told once. */
    private void persistStationsAndGroups() {
        if (saveFavoriteStations() | saveFavoriteGroups()) {
            libraryChanged();
        }
    }

    private boolean saveFavoriteStations() {
        try {
            prefs.edit().putString(FAVORITE_STATIONS_KEY, favoriteStationStore.toJsonArray()).apply();
            return true;
        } catch (Exception exception) {
            Log.w(TAG, "favourite stations", exception);
            return false;
        }
    }

    private boolean saveFavoriteGroups() {
        try {
            prefs.edit()
                    .putString(FAVORITE_GROUPS_KEY, groupRepository.toJson())
                    .putString(FAVORITE_FILTER_KEY, selectedFavoriteGroup)
                    .apply();
            return true;
        } catch (Exception exception) {
            Log.w(TAG, "favourite groups", exception);
            return false;
        }
    }

    /** The favourites, their groups or their order changed: redraws the favourites page, the row marks and the heart. */
    public void notifyLibraryChanged() {
        renderFavorites();
    }

    /** The stored favourite stations, in the user's order (the store's own list). */
    public List<StationInfo> favoriteStations() {
        return (List<StationInfo>) favoriteStationStore.store;
    }

    /** The index of the station with this id in the list, or -1. */
    public static int indexOfStation(String id, List stations) {
        for (int i = 0; i < stations.size(); i++) {
            if (((StationInfo) stations.get(i)).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** A station is a favourite when its id, or a favourite with the same stream, is among the favourite ids. */
    public boolean isFavorite(StationInfo station) {
        return station != null && favoriteStationStore.findMatchingStationId(station, favoritesStore.favoriteIds()) != null;
    }

    /** Adds the station to the favourites; it leads the favourite stations, once. */
    public void addFavorite(StationInfo station) {
        ((LinkedHashSet<String>) favoritesStore.store).add(station.id);
        favoriteStations().removeIf(new StationPredicate(favoriteStationStore, station));
        favoriteStations().add(0, station);
        persistFavorites();
        persistStations();
        notifyLibraryChanged();
    }

    /** Takes the station out of the favourites, with its stored copy and its group assignment. */
    public void removeFavorite(StationInfo station) {
        String id = favoriteStationStore.findMatchingStationId(station, favoritesStore.favoriteIds());
        if (id == null) {
            return;
        }
        ((LinkedHashSet<String>) favoritesStore.store).remove(id);
        favoriteStations().removeIf(stored -> stored.id.equals(id));
        ((LinkedHashMap<String, String>) groupRepository.store).remove(id);
        persistFavorites();
        persistStationsAndGroups();
        notifyLibraryChanged();
    }

    /** The player's heart: favourites the station, or takes it out of the favourites. */
    public void toggleFavorite(StationInfo station) {
        if (station == null) {
            return;
        }
        if (isFavorite(station)) {
            removeFavorite(station);
        } else {
            addFavorite(station);
        }
    }

    /** True when the favourite that matches the station is assigned to a group. */
    public boolean hasFavoriteGroup(StationInfo station) {
        String id = favoriteStationStore.findMatchingStationId(station, favoritesStore.favoriteIds());
        return id != null && groupRepository.getAssignedGroupId(id) != null;
    }

    /** Shows the favourites of one group, of no group or all of them (the filter row's chips), and saves the choice. */
    public void showFavoriteGroup(String groupId) {
        selectedFavoriteGroup = groupId;
        renderFavorites();
        persistState();
    }

    /**
     * The favourites page: the filter chips (all, ungrouped, each group; a long press on a group
     * opens its menu) and the favourites the filter shows. A tap selects a station, a long press
     * opens its actions, and its handle "≡" drags it to another place.
     */
    public void renderFavorites() {
        if (favoritesView == null) {
            return;
        }
        List<StationInfo> favorites = new ArrayList<>();
        Set ids = favoritesStore.favoriteIds();
        for (StationInfo station : favoriteStations()) {
            if (ids.contains(station.id)) {
                favorites.add(station);
            }
        }
        if (FAVORITE_GROUP_UNGROUPED.equals(selectedFavoriteGroup)) {
            visibleFavorites = groupRepository.filterUngrouped(favorites);
        } else if (!FAVORITE_GROUP_ALL.equals(selectedFavoriteGroup)) {
            visibleFavorites = groupRepository.filterByGroup(selectedFavoriteGroup, favorites);
        } else {
            visibleFavorites = favorites;
        }
        favoriteFilterView.removeAllViews();
        favoriteFilterView.addView(filterChip("全部", FAVORITE_GROUP_ALL, null));
        favoriteFilterView.addView(filterChip("未分组", FAVORITE_GROUP_UNGROUPED, null));
        for (Folder group : groupRepository.getGroups()) {
            favoriteFilterView.addView(filterChip(group.title, group.id, group));
        }
        TextView menu = filterChip("分组…", null, null);
        menu.setOnClickListener(new MainActivityClickListener(this, 11));
        favoriteFilterView.addView(menu);

        favoritesView.removeAllViews();
        if (visibleFavorites.isEmpty()) {
            favoritesView.addView(createText(13, 0x99FFFFFF, favorites.isEmpty() ? "还没有收藏的电台" : "这个分组里还没有电台"));
        }
        for (int i = 0; i < visibleFavorites.size(); i++) {
            StationInfo station = visibleFavorites.get(i);
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(4), dp(10));
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(createText(16, Color.WHITE, station.name));
            texts.addView(createText(12, 0x99FFFFFF, RadioUtils.formatSubtitle(station)));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            TextView handle = createText(20, 0x99FFFFFF, "≡");
            handle.setPadding(dp(12), 0, dp(12), 0);
            handle.setContentDescription("拖动排序 " + station.name);
            handle.setOnLongClickListener(new FavoriteDragListener(station));
            row.addView(handle);
            row.setTag(station);
            row.setOnClickListener(view -> {
                manualSelection = true;
                selectStation(station);
            });
            row.setOnLongClickListener(new LongClickHandler(this, station, 0));
            row.setOnDragListener(new FavoriteDropListener(this, i));
            favoritesView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        syncStationState();
    }

    private TextView filterChip(String title, String groupId, Folder group) {
        TextView chip = createText(13, Color.WHITE, title);
        chip.setPadding(dp(10), dp(4), dp(10), dp(4));
        boolean selected = groupId != null && groupId.equals(selectedFavoriteGroup);
        chip.setBackground(roundedBackground(selected ? 0x2200D9FF : 0x22FFFFFF, selected ? 0x6600D9FF : 0x22FFFFFF, dp(14)));
        if (FAVORITE_GROUP_ALL.equals(groupId) || FAVORITE_GROUP_UNGROUPED.equals(groupId)) {
            chip.setOnClickListener(view -> new ActivityAction(this, FAVORITE_GROUP_ALL.equals(groupId) ? 2 : 3).run());
        } else if (groupId != null) {
            chip.setOnClickListener(view -> showFavoriteGroup(groupId));
        }
        if (group != null) {
            chip.setOnLongClickListener(new LongClickHandler(this, group, 4));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp(8);
        chip.setLayoutParams(params);
        return chip;
    }

    /** The list dialog that the keys move in (KeyNavigationListener) and its selected row. */
    public AlertDialog selectionDialog;
    public int selectionIndex;

    /** Shows a list dialog whose rows the up and down keys select and space chooses. */
    public AlertDialog showListDialog(AlertDialog.Builder builder) {
        selectionDialog = builder.setOnKeyListener(new KeyNavigationListener(this)).show();
        selectionIndex = 0;
        refreshSelection();
        updateDialog();
        return selectionDialog;
    }

    /** One row down (true) or up, within the list. */
    public void moveSelection(boolean down) {
        int count = selectionDialog.getListView().getCount();
        selectionIndex = Math.max(0, Math.min(count - 1, selectionIndex + (down ? 1 : -1)));
    }

    /** The list keeps the selected row in view. */
    public void refreshSelection() {
        if (selectionDialog.isShowing()) {
            selectionDialog.getListView().setSelection(selectionIndex);
        }
    }

    /** The selected row marked, the others plain. */
    public void updateDialog() {
        ListView list = selectionDialog.getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).setBackgroundColor(list.getFirstVisiblePosition() + i == selectionIndex ? 0x3300D9FF : Color.TRANSPARENT);
        }
    }

    /** Space: the selected row is chosen as a tap chooses it. */
    public static void activateSelection(MainActivity activity) {
        ListView list = activity.selectionDialog.getListView();
        int position = activity.selectionIndex;
        if (position < list.getCount()) {
            list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        }
    }

    /** The group editor: a new group (group null) or a new name for the group. */
    public void showGroupEditor(Folder group) {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("分组名称");
        if (group != null) {
            input.setText(group.title);
        }
        new AlertDialog.Builder(this)
                .setTitle(group == null ? "新增分组" : "重命名分组")
                .setView(input)
                .setPositiveButton("保存", new DialogClickListener(this, group, input, 1))
                .setNegativeButton("取消", null)
                .show();
    }

    /** Asks before deleting the group; its stations stay favourites, without a group. */
    public void confirmDeleteGroup(Folder group) {
        new AlertDialog.Builder(this)
                .setTitle("删除分组“" + group.title + "”？")
                .setMessage("分组里的电台仍保留在收藏中。")
                .setPositiveButton("删除", new GroupDialogListener(this, group, 1))
                .setNegativeButton("取消", null)
                .show();
    }

    /** A favourite's actions (LongClickHandler 0): put it into a group or move it, or unfavourite it. */
    public void showFavoriteActions(StationInfo station, QrLoginInfo actions) {
        if (!actions.authorized) {
            return;
        }
        List<String> labels = new ArrayList<>();
        labels.add((String) actions.key);
        if (!((String) actions.image).isEmpty()) {
            labels.add((String) actions.image);
        }
        showListDialog(new AlertDialog.Builder(this)
                .setTitle(station.name)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    if (which == 0) {
                        showGroupPicker(station);
                    } else {
                        toggleFavorite(station);
                    }
                })
                .setNegativeButton("取消", null));
    }

    /**
     * Puts the station (favouriting it first when needed) into the group checked in the list when
     * 确定 is tapped (ConfirmClickListener 0); "不分组" takes it out of its group.
     */
    public void showGroupPicker(StationInfo station) {
        List<Folder> groups = new ArrayList<>(groupRepository.getGroups());
        ProvinceBoundary choices = new ProvinceBoundary(new ArrayList<>(groups), 3);
        String[] titles = new String[choices.regions.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((Folder) choices.regions.get(i)).title;
        }
        AlertDialog picker = showListDialog(new AlertDialog.Builder(this)
                .setTitle("选择分组")
                .setSingleChoiceItems(titles, -1, null)
                .setPositiveButton("确定", null)
                .setNeutralButton("不分组", new DialogClickListener(this, choices, station, 0))
                .setNegativeButton("取消", null));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new ConfirmClickListener(this, picker, station, groups));
    }

    /** The group checked in the open group picker (its rows are groupRepository's groups), or none. */
    public String getSelectedGroupId() {
        int row = selectionDialog.getListView().getCheckedItemPosition();
        List<Folder> groups = groupRepository.getGroups();
        return row >= 0 && row < groups.size() ? groups.get(row).id : null;
    }

    /** The station into the list's group with that id, or out of its group (null): DialogClickListener 0 for that row. */
    public void saveStationToGroup(StationInfo station, List groups, String groupId) {
        int row = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (((Folder) groups.get(i)).id.equals(groupId)) {
                row = i;
            }
        }
        new DialogClickListener(this, new ProvinceBoundary(new ArrayList(groups), 3), station, 0).onClick(null, row);
    }

    /** The previous or next station of the list that holds the current station (the station list by default); plays it. */
    public void switchStation(boolean forward) {
        List<StationInfo> list = stations;
        for (List<StationInfo> candidate : new List[] {visibleFavorites, searchResults, (List<StationInfo>) entryList, playlist}) {
            if (currentStation != null && !list.contains(currentStation) && candidate.contains(currentStation)) {
                list = candidate;
            }
        }
        stationStore = new StationStore(currentStation == null ? null : currentStation.id, list, true);
        StationInfo next = currentStation == null ? stationStore.getSelectedStation() : stationStore.advanceSelection(forward ? 1 : -1);
        if (next != null) {
            playStation(next, list, playlistSource);
        }
    }

    /** Back from the "install unknown apps" settings screen: the pending update install resumes. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppUpdateManager.REQUEST_CODE_INSTALL_PERMISSION) {
            AppUpdateManager.handleInstallPermissionResult(this);
        }
    }

    @Override
    protected void onDestroy() {
        refreshSession.cancel();
        worker.shutdownNow();
        timerHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        barHandler.removeCallbacksAndMessages(null);
        watchdogHandler.removeCallbacksAndMessages(null);
        ticker = null;
        stopDanmakuPolling();
        clearDanmakuOverlay();
        player.removeListener(playerListener);
        playbackManager.setUiCallback(null);
        super.onDestroy();
    }

    /** Shows the lists of the category, marks the chosen tab and mode, and redraws the rows. */
    public void renderContent() {
        stationListView.setVisibility(stationCategory == MusicCategory.ALL || stationCategory == MusicCategory.NATIONAL ? View.VISIBLE : View.GONE);
        localSection.setVisibility(stationCategory == MusicCategory.ALL || stationCategory == MusicCategory.CITY ? View.VISIBLE : View.GONE);
        entriesSection.setVisibility(stationCategory == MusicCategory.ALL || stationCategory == MusicCategory.INTERNET ? View.VISIBLE : View.GONE);
        for (int i = 0; i < categoryView.getChildCount(); i++) {
            View chip = categoryView.getChildAt(i);
            boolean chosen = chip.getTag() == stationCategory || Integer.valueOf(discoverViewMode).equals(chip.getTag());
            chip.setBackground(chosen ? roundedBackground(0x3300D9FF, 0x6600D9FF, dp(12)) : null);
        }
        renderStations();
        renderSearchResults();
        refreshUi();
    }

    public AccountInfo2 recognitionState() {
        return recognitionUi;
    }

    public void applyRecognitionState(AccountInfo2 state) {
        recognitionUi = state;
    }

    /** Ends the run's matching and its timeout check. */
    public void finishRecognition() {
        recognitionMatching = false;
        if (recognitionTimeout != null) {
            mainHandler.removeCallbacks(recognitionTimeout);
            recognitionTimeout = null;
        }
    }

    /**
     * The stream check's answer (RecognitionTask 2, MainActionTask 30): for the current check a
     * compatible stream plays, else the failure's hint shows.
     */
    public void onStreamChecked(int generation, boolean compatible, StationInfo station) {
        if (generation != streamCheckGeneration) {
            return;
        }
        if (compatible) {
            checkedStreams.add(station.getPlayableUrl());
            playStation(station);
        } else {
            errorMessage = "播放失败，检查网络或换个电台";
            refreshPlayerUi();
        }
    }

    /** The recognition card: matching, the deep sample, no match, timed out, or the song. */
    public void renderRecognition() {
        AccountInfo2 state = recognitionUi;
        if (state.matching || state.ended) {
            recognitionView.setVisibility(View.VISIBLE);
            // An AI recognition's match (showMatch) stays on the card.
            if (selectedMatchId == null) {
                recognitionView.setText(state.deepMatching ? "深度识别中…" : state.matching ? "识别中…"
                        : state.phase == 3 ? "识别超时，请再试一次" : "未找到匹配的歌曲");
            }
            // The sample kept from a failed run can go to the AI recognition.
            boolean sampleKept = state.ended && selectedMatchId == null && lastSample != null && lastSample.file.isFile();
            aiRecognitionButton.setVisibility(sampleKept ? View.VISIBLE : View.GONE);
            // With Pro the button sends the sample; otherwise it opens the membership (PlayerClickListener).
            long now = System.currentTimeMillis();
            aiRecognitionButton.setOnClickListener(new PlayerClickListener(this, ControlState.of(membershipStore.loadMembership(now, false), now, sampleKept), 0));
        } else {
            aiRecognitionButton.setVisibility(View.GONE);
            showRecognition(recognitionStation);
        }
    }

    /** The AI recognition's button with Pro (PlayerClickListener): the kept sample is sent. */
    public void onActiveControlClick() {
        startAiRecognition();
    }

    /** The button tapped without Pro: the membership (page 4). */
    public void onVisibleControlClick() {
        showPage(4);
    }

    /**
     * AI recognition of the sample kept from a failed run: the backend's lyrics recognition on the
     * worker, its answer handed to RecognitionTask 3 on the main thread; a refusal (the quota used
     * up) or a failure shows instead.
     */
    public void startAiRecognition() {
        SampleResult sample = lastSample;
        if (sample == null || !sample.file.isFile()) {
            return;
        }
        int generation = recognitionGeneration;
        aiRecognitionButton.setVisibility(View.GONE);
        recognitionView.setText("AI 识别中…");
        SourceKey key = new SourceKey(installation.accountId, installation.channel);
        AccountSession2 session = accountSession.isSessionValid() ? accountSession.session : null;
        runInBackground(() -> {
            String failure;
            try {
                RecognitionData result = apiClient.recognizeAudio(key, session, java.nio.file.Files.readAllBytes(sample.file.toPath()));
                runOnUiThread(new RecognitionTask(this, generation, sample, result, 3));
                return;
            } catch (ApiException exception) {
                failure = exception.statusCode == 403 && String.valueOf(exception.body).contains("AI_QUOTA_EXCEEDED")
                        ? "AI 配额已用完" : "AI 识别失败：" + exception.getMessage();
            } catch (IOException exception) {
                failure = "AI 识别失败：" + exception.getMessage();
            }
            String message = failure;
            runOnUiThread(() -> onNoMatch(generation, message));
        });
    }

    /** A version's display form (versionId, source, sourceSongID, title, artist, album, ...): title - artist. */
    public String describeMatch(TrackMetadata version) {
        return version.composer + " - " + version.publisher;
    }

    /** The AI recognition's chosen version on the card of run generation, with the station it was heard on. */
    public void showMatch(int generation, StationInfo station, String description) {
        if (generation == recognitionGeneration) {
            recognitionView.setText("AI 识别：" + description + (station != null ? "\n" + station.name : ""));
            // The other versions can be chosen instead (MenuClickListener2 7).
            selectionView.removeAllViews();
            for (TrackMetadata version : matchCandidates.size() > 1 ? matchCandidates : new ArrayList<TrackMetadata>()) {
                Button button = new Button(this);
                button.setText(version.composer + " · " + version.artist);
                button.setTag(version.title);
                button.setOnClickListener(new MenuClickListener2(this, version, 7));
                selectionView.addView(button);
            }
            applySelection(selectionView);
        }
    }

    /** Run generation found nothing (reason null) or failed with a reason. */
    public void onNoMatch(int generation, String reason) {
        if (generation == recognitionGeneration) {
            selectedMatchId = null;
            recognitionView.setText(reason == null ? "未找到匹配的歌曲" : reason);
        }
    }

    /** An AI recognition version as the song it names (title, artist, album, artwork and its synced lyrics). */
    public TrackInfo toPlayable(TrackMetadata version) {
        return new TrackInfo(version.composer, version.publisher, version.artwork, version.language, "", "", version.note, null, 0L, 0L);
    }

    /** Marks the chosen version's button in the row; the row shows when there is a choice. */
    public void applySelection(View row) {
        LinearLayout buttons = (LinearLayout) row;
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            button.setBackground(String.valueOf(selectedMatchId).equals(button.getTag()) ? roundedBackground(0x3300D9FF, 0x6600D9FF, dp(12)) : null);
        }
        row.setVisibility(buttons.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    /** The card shows the chosen AI recognition version. */
    public void updateNowPlaying() {
        recognitionView.setText("AI 识别：" + selectedTrack.title + " - " + selectedTrack.artist);
    }

    /** MainActionTask 18 and 19: recognition that starts by itself, on or off. */
    public void setAutoRecognition(boolean enabled) {
        autoRecognition = enabled;
    }

    /** MainActionTask 20: recognition starts again, not from the user. */
    public static void restartRecognition(MainActivity activity) {
        activity.startRecognition(false);
    }

    /** No debug unlock in this build: the cached membership is read as it is (the Pro gate stays). */
    public boolean isDebugUnlocked() {
        return false;
    }

    /**
     * Recognise the song on the current station (the session's "识曲" button, MainActivityClickListener
     * 9). SHAZAM_RECOGNITION needs Pro (MatchSettings.checkAccess): without it the refusal shows
     * and no sample is taken.
     */
    public void startRecognition(boolean fromUser) {
        long now = System.currentTimeMillis();
        AccessStatus access = access(ServiceFeature.SHAZAM_RECOGNITION, now);
        recognitionBlocked = !access.available;
        recognitionBlockReason = recognitionBlocked ? access : null;
        if (recognitionBlocked) {
            Toast.makeText(this, access.describe(), Toast.LENGTH_LONG).show();
            return;
        }
        StationInfo station = currentStation;
        if (recognitionService == null) {
            recognitionService = createRecognitionService();
        }
        finishRecognition();
        int generation = ++recognitionGeneration;
        selectedMatchId = null;
        recognitionMatching = true;
        awaitingResult = true;
        recognitionStation = station;
        applyRecognitionState(new AccountInfo2(recognitionUi.revision, true, false, false, false, false, false, 0));
        renderRecognition();
        recognitionDeadline = System.nanoTime() + RECOGNITION_TIMEOUT_MS * 1_000_000L;
        recognitionTimeout = new ActivityStateTask(this, generation, 6);
        mainHandler.postDelayed(recognitionTimeout, 250L);
        // RecognitionTask 1: the match, then the card, then the lyrics and metadata on their own
        // thread; the match blocks up to the timeout, so it has a thread of its own, not the worker.
        new Thread(new RecognitionTask(this, generation, recognitionService, station, 1), "RadioApp-Recognition").start();
    }

    /** How long a run may match before the card says it timed out (ActivityStateTask 6). */
    public static final long RECOGNITION_TIMEOUT_MS = 45_000L;

    /**
     * The recognition pipeline: the stream sampler (Payload, StreamFetcher), the catalog matcher
     * (ShazamRecognizer) with its developer token from the backend, the lyric resolver (the client
     * search on QQ Music and NetEase by MusicPlatformLyricsService, the backend's answer compared) and
     * the Chinese metadata client.
     */
    public SongRecognitionService createRecognitionService() {
        a_2 logger = new a_2(0);
        String apiBaseUrl = getString(R.string.api_base_url);
        SongMatcher songMatcher = new SongMatcher(platformLookup());
        return new SongRecognitionService(
                new Payload(new StreamFetcher(), getCacheDir(), logger, 0),
                new ShazamRecognizer(new ShazamTokenProvider(new HttpClient(16), apiBaseUrl + "/v1/shazamkit/token")),
                new UserDataStore(0, new LyricsResponse(apiClient, songMatcher, logger)),
                new RadioBrowserClient(apiClient, installation, songMatcher, logger),
                songMatcher, logger, logger);
    }

    /** Plays a station of a list (StationClickListener); the list is the one previous and next walk. */
    public void playStation(StationInfo station, List list, String source) {
        playlist = new ArrayList<StationInfo>(list);
        playlistSource = source == null ? "" : source;
        playStation(station);
    }

    /**
     * Selects the station and plays its stream through the session's player; a stream not played
     * yet is checked first on its own thread (RecognitionTask 2, answered by onStreamChecked), the
     * player stopped meanwhile.
     */
    public void playStation(StationInfo station) {
        manualSelection = true;
        selectStation(station);
        if (player == null || station == null) {
            return;
        }
        errorMessage = null;
        int generation = ++streamCheckGeneration;
        if (!checkedStreams.contains(station.getPlayableUrl())) {
            player.stop();
            try {
                new Thread(new RecognitionTask(this, new URL(station.getPlayableUrl()), generation, station), "RadioApp-StreamCheck").start();
            } catch (MalformedURLException exception) {
                onStreamChecked(generation, false, station);
            }
            refreshPlayerUi();
            return;
        }
        playbackManager.setSessionCallback(station);
        playbackManager.updateCustomLayout(isFavorite(station));
        player.setMediaItem(new MediaItem.Builder().setMediaId(station.id).setUri(station.getPlayableUrl())
                .setMediaMetadata(new MediaMetadata.Builder().setTitle(station.name)
                        .setArtist(RadioUtils.formatSubtitle(station)).build()).build());
        player.prepare();
        player.play();
        recentStations.addStation(station, System.currentTimeMillis());
        saveRecentStations();
        updateRecentStationsView();
        refreshPlayerUi();
    }

    /** A station that waits to play until a check ends (AccountSyncTask 0: it plays, or the player stops). */
    public void startPlayback() {
        playStation(pendingPlayback);
    }

    public void applyPlayback(StationInfo station) {
        pendingPlayback = null;
        selectStation(station);
    }

    /** A player control by its id (ActionClickListener2): previous, play/pause or next. */
    public void runAction(String id) {
        if ("previous".equals(id)) {
            switchStation(false);
        } else if ("playPause".equals(id)) {
            togglePlayback();
        } else if ("next".equals(id)) {
            switchStation(true);
        }
    }

    /** The play button: pauses, resumes the prepared station, or plays the selected one. */
    public void togglePlayback() {
        if (player.isPlaying()) {
            player.pause();
        } else if (currentStation != null && player.getPlaybackState() != Player.STATE_IDLE && player.getCurrentMediaItem() != null
                && currentStation.id.equals(player.getCurrentMediaItem().mediaId)) {
            player.play();
        } else {
            playStation(currentStation);
        }
    }

    /** The play button's text (MainActionTask 1): pause while playing, a wait while it buffers. */
    public void updatePlayButton(boolean playing) {
        boolean buffering = !playing && player != null && player.getPlaybackState() == Player.STATE_BUFFERING && player.getPlayWhenReady();
        playButton.setText(playing ? "暂停" : buffering ? "缓冲中" : "播放");
    }

    /** The full player's lyric sync: MainActionTask 0 keeps its tick while it is active, playing or not. */
    public DisplayState syncState(boolean visible) {
        boolean showing = visible && fullPlayerDialog != null && fullPlayerDialog.isShowing();
        return new DisplayState(showing, 0, showing);
    }

    /** The play button, the now-playing header and the visualiser follow the player. */
    public void refreshPlayerUi() {
        if (seekBar == null || player == null) {
            return;
        }
        boolean playing = player.isPlaying();
        new MainActionTask(this, 1).run();
        PlaybackInfo info = PlaybackInfo.create(currentStation, playing, playlist.size(), getSearchText());
        playbackInfoView.setText(info.subtitle + " · " + info.extra + (statusMessage != null ? "\n" + statusMessage : "")
                + (errorMessage != null ? "\n" + errorMessage : ""));
        seekBar.setEnabled(player.isCurrentMediaItemSeekable());
        if (playing && barTask == null) {
            setViewActive(visualiserView, true);
            barTask = new ActivityAction(this, 5);
            barHandler.post(barTask);
        } else if (!playing && barTask != null) {
            barHandler.removeCallbacks(barTask);
            barTask = null;
        }
    }

    public void setVolume(float volume, boolean fromUser) {
        player.setVolume(volume);
        volumeBar.setProgress(Math.round(volume * 100));
    }

    /** The seek slider: a share of the seekable window (live streams without one ignore it). */
    public void applySeekValue(float value, boolean fromUser) {
        long duration = player.getDuration();
        if (player.isCurrentMediaItemSeekable() && duration != C.TIME_UNSET) {
            player.seekTo(Math.round(duration * (double) value));
        }
    }

    public void saveRecentStations() {
        try {
            prefs.edit().putString(RECENT_STATIONS_KEY, recentStations.toJson()).apply();
        } catch (Exception exception) {
            Log.w(TAG, "recent stations", exception);
        }
    }

    /** The recent-stations bar: a chip a station, newest first; a tap plays it again. */
    public void updateRecentStationsView() {
        recentStationsView.removeAllViews();
        List<TimedEntry> entries = (List<TimedEntry>) recentStations.entries;
        for (TimedEntry entry : entries) {
            StationInfo station = entry.authRecord;
            TextView chip = createText(13, Color.WHITE, station.name);
            chip.setPadding(dp(10), dp(4), dp(10), dp(4));
            chip.setBackground(roundedBackground(0x22FFFFFF, 0x33FFFFFF, dp(12)));
            chip.setOnClickListener(new StationClickListener(this, station, playlist, playlistSource, 0));
            recentStationsView.addView(chip);
        }
        if (!entries.isEmpty()) {
            TextView clear = createText(13, 0x99FFFFFF, "清空");
            clear.setPadding(dp(10), dp(4), dp(10), dp(4));
            clear.setOnClickListener(new MainActivityClickListener(this, 3));
            recentStationsView.addView(clear);
        }
    }

    /** The sleep timer's menu (DialogActionListener 1): the presets, a custom number of minutes, or cancel. */
    public void showSleepTimer() {
        ArrayList<String> labels = new ArrayList<>();
        for (Object minutes : TimerPresets.PRESETS) {
            labels.add(minutes + " 分钟");
        }
        labels.add("自定义分钟...");
        labels.add("取消定时");
        showListDialog(new AlertDialog.Builder(this).setTitle("定时关闭").setItems(labels.toArray(new String[0]), new DialogActionListener(this, labels, 1)));
    }

    public void updateTimerDisplay() {
        if (!timerPresets.hasSelection()) {
            timerButton.setText("定时");
            return;
        }
        long seconds = Math.max(0L, timerPresets.selectedMinutes - System.currentTimeMillis()) / 1000L;
        timerButton.setText(String.format(Locale.ROOT, "定时 %d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * A frame of the bars' 100 ms tween (PanelAnimationListener, which ActivityAction 5 starts):
     * each bar's height from its start to its target at fraction.
     */
    public void animatePanel(ArrayList views, ArrayList from, ArrayList to, float fraction) {
        for (int i = 0; i < Math.min(views.size(), to.size()); i++) {
            View bar = (View) views.get(i);
            int start = (Integer) from.get(i);
            bar.getLayoutParams().height = Math.round(start + ((Integer) to.get(i) - start) * fraction);
            bar.requestLayout();
        }
    }

    /** Marks a view's own animation on or off (AttachStateListener 0 turns it off when the view leaves its window). */
    public static void setViewActive(View view, boolean active) {
        view.setActivated(active);
    }

    public int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void runInBackground(Runnable task) {
        worker.execute(task);
    }

    /** Typed text as one line (DialogInputListener 0): trimmed, each run of blanks or line breaks one space. */
    public static String cleanInput(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }

    /**
     * The custom stations, then the bundled preset stations, read off the main thread and applied
     * in request order.
     */
    public void loadPresetStations() {
        int requestId = ++stationsRequestId;
        stationsLoading = true;
        refreshUi();
        List<StationInfo> custom = new ArrayList<>(customStations);
        runInBackground(() -> {
            List<StationInfo> presets = new ArrayList<>(custom);
            try {
                presets.addAll(RadioUtils.loadPresetStations(this));
            } catch (Exception exception) {
                Log.w(TAG, "preset stations", exception);
            }
            runOnUiThread(new ActivityUpdater(this, requestId, presets, 1));
        });
    }

    /** Both station lists again (MainActionTask 11). */
    public void reloadStations() {
        loadPresetStations();
        loadTopStations();
    }

    /** The Radio Browser top-voted list; a failure shows a retry text on the list's header. */
    public void loadTopStations() {
        int requestId = ++entriesRequestId;
        entriesLoading = true;
        entriesError = "";
        refreshUi();
        runInBackground(new ActivityCallbackTask(radioBrowserClient, new WeakReference(this), requestId, 0));
    }

    /** A random playable station from Radio Browser ("discover"). */
    public void discoverStation() {
        int requestId = ++discoverGeneration;
        discoverLoading = true;
        discoverMessage = "";
        if (discoveredStation != null) {
            discoverCandidate = discoveredStation;
        }
        discoveredStation = null;
        renderDiscover();
        runInBackground(new ActivityCallbackTask(radioBrowserClient, new WeakReference(this), requestId, 1));
    }

    public void renderDiscover() {
        StationInfo shown = discoveredStation != null ? discoveredStation : discoverCandidate;
        discoverButton.setEnabled(!discoverLoading);
        if (shown != null) {
            discoverView.setText(shown.name + "\n" + RadioUtils.formatSubtitle(shown));
        } else {
            discoverView.setText(discoverMessage);
        }
        discoverView.setAlpha(discoverLoading ? 0.5f : 1f);
        discoverView.setVisibility(shown == null && discoverMessage.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The search field's text that submitSearch searches for (ModeClickListener's reset sets it empty). */
    public String searchQuery = "";

    /** Searches for searchQuery (kept in the history), then runs the callback after the field's pending work. */
    public void submitSearch(Runnable callback) {
        searchInput.setText(searchQuery);
        performSearch(true);
        searchInput.post(callback);
    }

    /** The trimmed text of the search field. */
    public String getSearchText() {
        return searchInput.getText().toString().trim();
    }

    /**
     * Searches Radio Browser for the query in the search field; the result or the failure is
     * applied only while this is still the latest search. submit (the keyboard's search action, a
     * history chip, clearing) also records the query in the search history; typing does not.
     */
    public void performSearch(boolean submit) {
        if (searchHandler != null && searchTask != null) {
            searchHandler.removeCallbacks(searchTask);
        }
        searchTask = null;
        String query = getSearchText();
        lastSearchText = query;
        int requestId = ++searchRequestId;
        if (query.isEmpty()) {
            searching = false;
            searchStatus = "";
            searchResults = new ArrayList<>();
            renderSearchResults();
            updateSearchPanel();
            return;
        }
        if (submit) {
            ArrayList<String> queries = new ArrayList<>();
            queries.add(query);
            queries.addAll((List<String>) stationHistory.entries);
            stationHistory = new StationHistory(queries);
            renderSearchHistory();
            persistState();
        }
        searching = true;
        updateSearchPanel();
        runInBackground(() -> {
            try {
                List<StationInfo> found = searchRadioBrowser(query);
                runOnUiThread(new ActivityUpdater(this, requestId, found, 3));
            } catch (Exception exception) {
                Log.w(TAG, "station search", exception);
                runOnUiThread(new ActivityStateTask(this, requestId, 7));
            }
        });
    }

    /** Radio Browser's mirrors in order; the first that answers gives the matches. */
    private List<StationInfo> searchRadioBrowser(String query) throws Exception {
        Exception lastError = null;
        for (String mirror : RadioBrowserClient.DEFAULT_MIRRORS) {
            RadioBrowserClient.throwIfCancelled();
            try {
                return radioBrowserClient.findStationsByTitle(mirror, query);
            } catch (Exception exception) {
                lastError = exception;
            }
        }
        throw lastError;
    }

    /** One chip a saved query: a tap reruns it, its "×" deletes it. */
    public void renderSearchHistory() {
        if (searchHistoryView == null) {
            return;
        }
        searchHistoryView.removeAllViews();
        for (String query : (List<String>) stationHistory.entries) {
            LinearLayout chip = new LinearLayout(this);
            chip.setGravity(Gravity.CENTER_VERTICAL);
            chip.setPadding(dp(10), dp(4), dp(4), dp(4));
            chip.setBackground(roundedBackground(0x22FFFFFF, 0x22FFFFFF, dp(14)));
            TextView text = createText(13, Color.WHITE, query);
            text.setOnClickListener(new SearchHistoryClickListener(this, query, 0));
            chip.addView(text);
            TextView delete = createText(13, 0x99FFFFFF, "×");
            delete.setPadding(dp(8), 0, dp(6), 0);
            delete.setContentDescription("删除 " + query);
            delete.setOnClickListener(new SearchHistoryClickListener(this, query, 1));
            chip.addView(delete);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = dp(8);
            searchHistoryView.addView(chip, params);
        }
    }

    /** The history chips show while the field is empty; the status line shows when it has text. */
    public void updateSearchPanel() {
        if (searchHistoryPanel == null) {
            return;
        }
        boolean empty = getSearchText().isEmpty();
        searchHistoryPanel.setVisibility(empty && !((List<String>) stationHistory.entries).isEmpty() ? View.VISIBLE : View.GONE);
        renderSearchStatus();
    }

    /** Enables the buttons that depend on typed text: clearing the search, saving a station. */
    public void updateActionButtons() {
        if (clearSearchButton != null) {
            clearSearchButton.setVisibility(searchInput.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
        if (openDialog != null) {
            openDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!editInput.getText().toString().trim().isEmpty() && editedStation().isHttpUrl());
        }
    }

    /** The custom station that the editor's fields describe; its id is stable for a name and URL. */
    private StationInfo editedStation() {
        String name = editInput.getText().toString().trim();
        String url = stationUrlInput.getText().toString().trim();
        return new StationInfo(RadioUtils.stableUuid(name, url), name, url, "", "", "", "", "", "", 0, false);
    }

    /** The station editor: a name and a stream URL; saving adds the station at the top and selects it. */
    public void showStationEditor() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), 0);
        editInput = new EditText(this);
        editInput.setSingleLine(true);
        editInput.setHint("电台名称");
        form.addView(editInput);
        stationUrlInput = new EditText(this);
        stationUrlInput.setSingleLine(true);
        stationUrlInput.setHint("播放地址（http/https）");
        form.addView(stationUrlInput);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("添加电台")
                .setView(form)
                .setPositiveButton("保存", (d, which) -> addCustomStation(editedStation()))
                .setNegativeButton("取消", null)
                .create();
        dialog.setOnDismissListener(new DismissAction(this, 0));
        dialog.show();
        openDialog = dialog;
        editInput.addTextChangedListener(new SearchTextWatcher(1, this));
        stationUrlInput.addTextChangedListener(new SearchTextWatcher(2, this));
        updateActionButtons();
    }

    public void addCustomStation(StationInfo station) {
        customStations.removeIf(existing -> existing.id.equals(station.id));
        customStations.add(0, station);
        List<StationInfo> list = new ArrayList<>();
        list.add(station);
        for (StationInfo existing : stations) {
            if (!existing.id.equals(station.id)) {
                list.add(existing);
            }
        }
        stations = list;
        persistState();
        manualSelection = true;
        selectStation(station);
        renderStations();
        refreshUi();
    }

    /** Takes the station out of the station list (and out of the custom stations). */
    public void removeStation(StationInfo station) {
        List<StationInfo> list = new ArrayList<>(stations);
        list.remove(station);
        stations = list;
        customStations.remove(station);
        if (currentStation == station) {
            currentStation = null;
        }
    }

    /** The station item menu (DialogActionListener 2): item 0 selects the station, the other removes it. */
    public void showStationMenu(StationInfo station) {
        showListDialog(new AlertDialog.Builder(this)
                .setTitle(station.name)
                .setItems(new String[] {"选择", "删除"}, new DialogActionListener(this, station, 2))
                .setNegativeButton("取消", null));
    }

    /** Redraws what the current page shows (the music services on page 7) after an item left it. */
    public void refreshPage() {
        renderStations();
        refreshUi();
    }

    /** The province dialog: item 0 locates the province, the others set it by hand (ProvinceChoiceListener 0). */
    public void showProvinceDialog() {
        List<String> items = new ArrayList<>();
        items.add("定位当前省份");
        for (Object name : ProvinceNames.englishNames.keySet()) {
            items.add((String) name);
        }
        String[] choices = items.toArray(new String[0]);
        showListDialog(new AlertDialog.Builder(this)
                .setTitle("选择省份")
                .setItems(choices, new ProvinceChoiceListener(this, choices, 0))
                .setNegativeButton("取消", null));
    }

    /** The clear entry of a province list (ListClickListener): no province, so no local stations. */
    public void clearLocalProvince() {
        prepareProvinceChange();
        detectedProvince = "";
        prefs.edit().remove("local_province_zh").apply();
        provinceZh = "";
        provinceEn = "";
        refreshLocalStations();
    }

    /** Before a hand choice: a locate in flight is cancelled so that its result can't override it. */
    public void prepareProvinceChange() {
        if (pendingRequest != null) {
            pendingRequest.set(true);
        }
        requestToken++;
        requestPending = false;
        pendingRequest = null;
        showRequestState(0);
    }

    /** The Radio Browser stations of the province's state, applied in request order. */
    public void refreshLocalStations() {
        int requestId = ++localRequestId;
        String state = provinceEn;
        localError = "";
        if (state == null || state.trim().isEmpty()) {
            localLoading = false;
            localStations = new ArrayList<>();
            refreshUi();
            return;
        }
        localLoading = true;
        refreshUi();
        runInBackground(() -> {
            List<StationInfo> found = null;
            try {
                found = radioBrowserClient.getStationsByCategory("bystate", state);
            } catch (Exception exception) {
                Log.w(TAG, "local stations", exception);
            }
            List<StationInfo> result = found;
            runOnUiThread(() -> {
                if (requestId == localRequestId) {
                    localLoading = false;
                    if (result == null) {
                        localError = "加载失败，点击刷新重试";
                    } else {
                        localStations = result;
                    }
                    refreshUi();
                }
            });
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1002) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locateProvince();
        } else {
            showRequestState(5);
        }
    }

    /**
     * Takes one fix: every enabled provider is asked once (getCurrentLocation, or a location
     * listener before Android 11); the first usable fix resolves the province offline. When no
     * provider answers in time, or none is enabled, the last known fix is used, else the "no
     * location" state is shown. The result comes back through the n_2 callback, under this
     * request's token.
     */
    public void locateProvince() {
        if (pendingRequest != null) {
            pendingRequest.set(true);
        }
        int token = ++requestToken;
        AtomicBoolean cancelled = new AtomicBoolean(false);
        requestPending = true;
        pendingRequest = cancelled;
        detectedProvince = "";
        showRequestState(1);
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = manager == null ? new ArrayList<>() : manager.getProviders(true);
        Location lastKnown = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (AppUtil.isUsable(location) && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        n_2 callback = new n_2(new WeakReference<>(this), token, 3);
        AtomicBoolean started = new AtomicBoolean(false);
        ArrayList<Runnable> cancels = new ArrayList<>();
        AtomicInteger pendingCount = new AtomicInteger(providers.size());
        StationLookupTask fallback = new StationLookupTask(started, cancels, cancelled, lastKnown, getApplicationContext(), prefs, worker, mainHandler, callback);
        if (providers.isEmpty()) {
            fallback.run();
            return;
        }
        cancels.add(() -> mainHandler.removeCallbacks(fallback));
        for (String provider : providers) {
            if (Build.VERSION.SDK_INT >= 30) {
                CancellationSignal signal = new CancellationSignal();
                cancels.add(signal::cancel);
                manager.getCurrentLocation(provider, signal, getMainExecutor(), new LocationOnceConsumer(started, cancels, getApplicationContext(), prefs, worker, mainHandler, cancelled, callback, pendingCount, fallback));
            } else {
                LocationOnceListener listener = new LocationOnceListener(started, cancels, getApplicationContext(), prefs, worker, mainHandler, cancelled, callback, pendingCount, fallback);
                cancels.add(() -> manager.removeUpdates(listener));
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        }
        mainHandler.postDelayed(fallback, LOCATE_TIMEOUT_MS);
    }

    public static final long LOCATE_TIMEOUT_MS = 15000L;

    /** Shows the locate state; when location is refused or off, with the buttons to the settings. */
    public void showRequestState(int state) {
        requestState = state;
        String[] texts = {"", "正在定位…", "已定位到 " + detectedProvince, "当前位置不在已知省份内，请手动选择",
                "没有获取到位置，请确认定位已开启", "没有定位权限，可在应用设置中开启，或手动选择省份"};
        requestStateView.setText(texts[state]);
        requestStateView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        locationSettingsRow.setVisibility(state == 4 || state == 5 ? View.VISIBLE : View.GONE);
        refreshUi();
    }

    private View buildHomeScreen() {
        FrameLayout root = new FrameLayout(this);
        // The starfield: glows drifting around the centre over a faint grain, animated while the screen is in its window.
        StarfieldDrawable starfield = new StarfieldDrawable(new RecognizerConfig(List.of(
                new RecognitionSettings("00D9FF", 30, 220, -90, -200, 260, 24, 40, 30),
                new RecognitionSettings("7B5CFF", 26, 200, 120, 80, 240, 20, 30, 50),
                new RecognitionSettings("00A8CC", 22, 160, -40, 280, 200, 16, 50, 20))),
                getResources().getDisplayMetrics().density);
        root.setBackground(starfield);
        starfield.start();
        root.addOnAttachStateChangeListener(new AttachStateListener(1, starfield.animator));
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(dp(16), dp(16), dp(16), dp(12));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout titleRow = new LinearLayout(this);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        Button menuButton = new Button(this);
        menuButton.setText("☰");
        menuButton.setContentDescription("菜单");
        menuButton.setOnClickListener(new MainMenuClickListener(this, 0));
        titleRow.addView(menuButton);
        TextView title = createText(24, Color.WHITE, getString(R.string.app_name));
        // The title goes home; 🔍 starts a new search (the query emptied, the field focused).
        title.setOnClickListener(new MainActivityClickListener(this, 0));
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button searchButton = new Button(this);
        searchButton.setText("🔍");
        searchButton.setContentDescription("搜索");
        searchButton.setOnClickListener(new MainActivityClickListener(this, 12));
        titleRow.addView(searchButton);
        column.addView(titleRow);
        stationStatusView = createText(13, 0x99FFFFFF, "");
        column.addView(stationStatusView);

        LinearLayout searchRow = new LinearLayout(this);
        searchRow.setGravity(Gravity.CENTER_VERTICAL);
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setHint("搜索电台");
        searchInput.setTextColor(Color.WHITE);
        searchInput.setHintTextColor(0x66FFFFFF);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new SearchEditorListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(0, this));
        searchRow.addView(searchInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        clearSearchButton = new Button(this);
        clearSearchButton.setText("清除");
        clearSearchButton.setVisibility(View.GONE);
        clearSearchButton.setOnClickListener(new ModeClickListener(4, this));
        searchRow.addView(clearSearchButton);
        column.addView(searchRow);
        searchHistoryPanel = new HorizontalScrollView(this);
        searchHistoryPanel.setHorizontalScrollBarEnabled(false);
        searchHistoryView = new LinearLayout(this);
        searchHistoryPanel.addView(searchHistoryView);
        column.addView(searchHistoryPanel);

        ScrollView scroll = new ScrollView(this);
        LinearLayout lists = new LinearLayout(this);
        lists.setOrientation(LinearLayout.VERTICAL);
        searchStatusView = createText(13, 0x99FFFFFF, "");
        searchStatusView.setVisibility(View.GONE);
        lists.addView(searchStatusView);
        searchResultsView = new LinearLayout(this);
        searchResultsView.setOrientation(LinearLayout.VERTICAL);
        lists.addView(searchResultsView);

        LinearLayout actions = new LinearLayout(this);
        discoverButton = new Button(this);
        discoverButton.setText("随机发现");
        discoverButton.setOnClickListener(view -> discoverStation());
        actions.addView(discoverButton);
        addStationButton = new Button(this);
        addStationButton.setText("添加电台");
        addStationButton.setOnClickListener(new MainActivityClickListener(this, 22));
        actions.addView(addStationButton);
        Button updateButton = new Button(this);
        updateButton.setText("检查更新");
        updateButton.setOnClickListener(new MainActivityClickListener(this, 17));
        actions.addView(updateButton);
        Button accountButton = new Button(this);
        accountButton.setText("账户");
        accountButton.setOnClickListener(new MainActivityClickListener(this, 18));
        actions.addView(accountButton);
        Button membershipButton = new Button(this);
        membershipButton.setText("会员");
        membershipButton.setOnClickListener(view -> showMembershipPanel());
        actions.addView(membershipButton);
        Button servicesButton = new Button(this);
        servicesButton.setText("音乐服务");
        servicesButton.setOnClickListener(new ModeClickListener(3, this));
        actions.addView(servicesButton);
        lists.addView(actions);
        discoverView = createText(15, Color.WHITE, "");
        discoverView.setPadding(dp(12), dp(10), dp(12), dp(10));
        discoverView.setVisibility(View.GONE);
        discoverView.setOnClickListener(view -> {
            if (discoveredStation != null) {
                manualSelection = true;
                selectStation(discoveredStation);
            }
        });
        lists.addView(discoverView);

        LinearLayout mine = new LinearLayout(this);
        mine.setOrientation(LinearLayout.VERTICAL);
        LinearLayout favoritesHeader = new LinearLayout(this);
        favoritesHeader.setGravity(Gravity.CENTER_VERTICAL);
        favoritesHeader.addView(createText(15, Color.WHITE, "我的收藏"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button addFavorite = new Button(this);
        addFavorite.setText("收藏当前电台");
        addFavorite.setOnClickListener(new MainActivityClickListener(this, 21));
        favoritesHeader.addView(addFavorite);
        mine.addView(favoritesHeader);
        HorizontalScrollView filterScroll = new HorizontalScrollView(this);
        filterScroll.setHorizontalScrollBarEnabled(false);
        favoriteFilterView = new LinearLayout(this);
        filterScroll.addView(favoriteFilterView);
        mine.addView(filterScroll);
        favoritesView = new LinearLayout(this);
        favoritesView.setOrientation(LinearLayout.VERTICAL);
        mine.addView(favoritesView);

        LinearLayout historyHeader = new LinearLayout(this);
        historyHeader.setGravity(Gravity.CENTER_VERTICAL);
        historyHeader.addView(createText(15, Color.WHITE, "识别历史"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button clearHistory = new Button(this);
        clearHistory.setText("清空");
        clearHistory.setOnClickListener(new MainActivityClickListener(this, 16));
        historyHeader.addView(clearHistory);
        mine.addView(historyHeader);
        historyView = new LinearLayout(this);
        historyView.setOrientation(LinearLayout.VERTICAL);
        mine.addView(historyView);

        LinearLayout categoryRow = new LinearLayout(this);
        List<MusicCategory> categories = new ArrayList<>(List.of(MusicCategory.ALL));
        categories.addAll(MusicCategory.selectable());
        for (MusicCategory category : categories) {
            TextView chip = createText(13, Color.WHITE, category == MusicCategory.ALL ? "全部" : category.icon);
            chip.setPadding(dp(10), dp(4), dp(10), dp(4));
            chip.setTag(category);
            chip.setOnClickListener(new MenuClickListener2(this, category, 1));
            categoryRow.addView(chip);
        }
        for (int mode = 1; mode <= 2; mode++) {
            String label = mode == 1 ? "列表" : "紧凑";
            TextView chip = createText(13, 0x99FFFFFF, label);
            chip.setPadding(dp(10), dp(4), dp(10), dp(4));
            chip.setTag(mode);
            chip.setOnClickListener(new MenuClickListener2(this, new SearchResultEntry(mode, label, label, false), 2));
            categoryRow.addView(chip);
        }
        categoryView = categoryRow;
        lists.addView(categoryRow);
        LinearLayout filterRow = new LinearLayout(this);
        filterRow.setGravity(Gravity.CENTER_VERTICAL);
        filterInput = new EditText(this);
        filterInput.setSingleLine(true);
        filterInput.setHint("筛选电台");
        filterInput.setTextColor(Color.WHITE);
        filterInput.setHintTextColor(0x66FFFFFF);
        filterInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            public void onTextChanged(CharSequence text, int start, int before, int count) {}
            public void afterTextChanged(Editable text) {
                renderStations();
            }
        });
        filterRow.addView(filterInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button clearFilter = new Button(this);
        clearFilter.setText("清除筛选");
        clearFilter.setOnClickListener(new MainActivityClickListener(this, 14));
        filterRow.addView(clearFilter);
        lists.addView(filterRow);
        stationListView = new LinearLayout(this);
        stationListView.setOrientation(LinearLayout.VERTICAL);
        lists.addView(stationListView);
        localSection = new LinearLayout(this);
        localSection.setOrientation(LinearLayout.VERTICAL);
        lists.addView(localSection);
        LinearLayout localHeader = new LinearLayout(this);
        localHeader.setGravity(Gravity.CENTER_VERTICAL);
        localStatusView = createText(15, Color.WHITE, "");
        localStatusView.setPadding(0, dp(16), 0, dp(4));
        localStatusView.setOnClickListener(view -> showProvinceDialog());
        localHeader.addView(localStatusView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button localRefreshButton = new Button(this);
        localRefreshButton.setText("刷新");
        localRefreshButton.setOnClickListener(new ModeClickListener(2, this));
        localHeader.addView(localRefreshButton);
        localSection.addView(localHeader);
        requestStateView = createText(13, 0x99FFFFFF, "");
        requestStateView.setVisibility(View.GONE);
        localSection.addView(requestStateView);
        locationSettingsRow = new LinearLayout(this);
        locationSettingsRow.setVisibility(View.GONE);
        Button appSettingsButton = new Button(this);
        appSettingsButton.setText("打开应用设置");
        appSettingsButton.setOnClickListener(view -> new ActivityAction(this, 8).run());
        locationSettingsRow.addView(appSettingsButton);
        Button locationSettingsButton = new Button(this);
        locationSettingsButton.setText("打开定位设置");
        locationSettingsButton.setOnClickListener(view -> new ActivityAction(this, 9).run());
        locationSettingsRow.addView(locationSettingsButton);
        localSection.addView(locationSettingsRow);
        localView = new LinearLayout(this);
        localView.setOrientation(LinearLayout.VERTICAL);
        localSection.addView(localView);
        entriesStatusView = createText(15, Color.WHITE, "");
        entriesStatusView.setPadding(0, dp(16), 0, dp(4));
        entriesStatusView.setOnClickListener(view -> {
            if (!entriesError.isEmpty()) {
                loadTopStations();
            }
        });
        entriesSection = new LinearLayout(this);
        entriesSection.setOrientation(LinearLayout.VERTICAL);
        lists.addView(entriesSection);
        entriesSection.addView(entriesStatusView);
        entriesView = new LinearLayout(this);
        entriesView.setOrientation(LinearLayout.VERTICAL);
        entriesSection.addView(entriesView);
        scroll.addView(lists);
        mineScroll = new ScrollView(this);
        mineScroll.addView(mine);
        int width = getResources().getDisplayMetrics().widthPixels;
        homePager = new PagedScrollView(this, width, 2);
        homePager.setHorizontalScrollBarEnabled(false);
        homePager.setFillViewport(true);
        homePager.pageCallback = new OutgoingMessage(this, "home", 0);
        LinearLayout pages = new LinearLayout(this);
        pages.addView(scroll, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        pages.addView(mineScroll, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        homePager.addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        homePager.post(new ViewUpdateTask(homePager, pagePositions.getOrDefault("home", 0), 2));
        column.addView(homePager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        recognitionView = createText(14, Color.WHITE, "");
        recognitionView.setPadding(dp(12), dp(8), dp(12), dp(8));
        recognitionView.setVisibility(View.GONE);
        column.addView(recognitionView);
        aiRecognitionButton = new Button(this);
        aiRecognitionButton.setText("AI 识别");
        aiRecognitionButton.setVisibility(View.GONE);
        column.addView(aiRecognitionButton);
        selectionView = new LinearLayout(this);
        selectionView.setVisibility(View.GONE);
        column.addView(selectionView);
        lyricLineView = createText(16, 0xFF00D9FF, "");
        lyricLineView.setPadding(dp(12), 0, dp(12), dp(8));
        lyricLineView.setVisibility(View.GONE);
        lyricLineView.setOnClickListener(view -> showFullPlayer());
        column.addView(lyricLineView);
        platformRow = new LinearLayout(this);
        platformRow.setVisibility(View.GONE);
        for (MusicPlatform platform : MusicPlatform.values()) {
            Button button = new Button(this);
            button.setText(platform == MusicPlatform.APPLE_MUSIC ? "Apple Music" : platform == MusicPlatform.NETEASE ? "网易云音乐" : "QQ音乐");
            button.setTag(platform);
            // ViewActionListener 4: the platform's sheet for the recognised song.
            button.setOnClickListener(view -> new ViewActionListener(this, platform, new UserProfile(currentRecognition.title, currentRecognition.artist, 0), 4).onClick(view));
            platformRow.addView(button);
        }
        Button insights = new Button(this);
        insights.setText("幕后信息");
        insights.setOnClickListener(view -> showSongInsights());
        platformRow.addView(insights);
        Button shareCard = new Button(this);
        shareCard.setText("分享卡片");
        shareCard.setOnClickListener(new MainActivityClickListener(this, 25));
        platformRow.addView(shareCard);
        column.addView(platformRow);

        GestureLayout playerPanel = new GestureLayout(this);
        playerPanel.setOrientation(LinearLayout.VERTICAL);
        playerPanel.setGestureThresholdPx(dp(32));
        playerPanel.setGestureActionListener(new ActivityHolder(this));
        LinearLayout playerBar = new LinearLayout(this);
        playerBar.setOrientation(LinearLayout.HORIZONTAL);
        playerBar.setGravity(Gravity.CENTER_VERTICAL);
        playerBar.setPadding(dp(12), dp(8), dp(8), dp(8));
        playerBar.setBackground(roundedBackground(0xF2161620, 0x4000D9FF, dp(14)));
        nowPlayingView = createText(15, Color.WHITE, "");
        // A tap on the bar's station expands the player; 收起 below collapses it.
        nowPlayingView.setOnClickListener(new MainActivityClickListener(this, 26));
        playerBar.addView(nowPlayingView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        favoriteButton = new ImageButton(this);
        playerBar.addView(favoriteButton);
        // Previous, play and next are NowPlayingPanel's controls, each run by its id (ActionClickListener2).
        List<PlaylistAction> controls = (List<PlaylistAction>) NowPlayingPanel.create(null, false, false, 0, true, "").controls;
        prevButton = new Button(this);
        playButton = new Button(this);
        nextButton = new Button(this);
        Button[] controlButtons = {prevButton, playButton, nextButton};
        for (int i = 0; i < controlButtons.length; i++) {
            controlButtons[i].setText(controls.get(i + 1).title);
            controlButtons[i].setOnClickListener(new ActionClickListener2(this, controls.get(i + 1), 0));
            playerBar.addView(controlButtons[i]);
        }
        Button recognizeButton = new Button(this);
        recognizeButton.setText("识曲");
        recognizeButton.setOnClickListener(new MainActivityClickListener(this, 9));
        playerBar.addView(recognizeButton);
        playerPanel.addView(playerBar);
        playerDetails = new LinearLayout(this);
        playerDetails.setOrientation(LinearLayout.VERTICAL);
        playerPanel.addView(playerDetails);
        column.addView(playerPanel);

        playbackInfoView = createText(12, 0x99FFFFFF, "");
        playerDetails.addView(playbackInfoView);
        LinearLayout visualiser = new LinearLayout(this);
        visualiser.setOrientation(LinearLayout.VERTICAL);
        visualiserView = visualiser;
        setViewActive(visualiser, true);
        visualiser.addOnAttachStateChangeListener(new AttachStateListener(0, this));
        for (ArrayList<View> bars : List.of(leftBars, rightBars)) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(bars == leftBars ? Gravity.BOTTOM : Gravity.TOP);
            for (int i = 0; i < 12; i++) {
                View bar = new View(this);
                bar.setBackgroundColor(bars == leftBars ? 0xFF00D9FF : 0x6600D9FF);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(2));
                params.setMargins(dp(2), 0, dp(2), 0);
                row.addView(bar, params);
                bars.add(bar);
            }
            visualiser.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(24)));
        }
        playerDetails.addView(visualiser);
        LinearLayout sliders = new LinearLayout(this);
        sliders.setGravity(Gravity.CENTER_VERTICAL);
        sliders.addView(createText(12, 0x99FFFFFF, "音量"));
        volumeBar = new SeekBar(this);
        volumeBar.setProgress(Math.round(player.getVolume() * 100));
        volumeBar.setOnSeekBarChangeListener(new VolumeChangeListener(this, 0));
        sliders.addView(volumeBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sliders.addView(createText(12, 0x99FFFFFF, "进度"));
        seekBar = new SeekBar(this);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(0, this));
        sliders.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        timerButton = new Button(this);
        timerButton.setText("定时");
        timerButton.setOnClickListener(new MainActivityClickListener(this, 23));
        sliders.addView(timerButton);
        Button collapse = new Button(this);
        collapse.setText("收起");
        collapse.setOnClickListener(new MainActivityClickListener(this, 24));
        sliders.addView(collapse);
        playerDetails.addView(sliders);
        HorizontalScrollView recentScroll = new HorizontalScrollView(this);
        recentScroll.setHorizontalScrollBarEnabled(false);
        recentStationsView = new LinearLayout(this);
        recentScroll.addView(recentStationsView);
        playerDetails.addView(recentScroll);

        // Edge to edge: the system bars' insets pad the column, and the player at its bottom takes
        // the bottom one; the column is at most 720 dp wide, centred.
        ListItem layout = new ListItem(720, playerPanel);
        ViewCompat.setOnApplyWindowInsetsListener(column, new PaddingInsetsApplier(this, dp(16), dp(16), dp(16), dp(12), true, column, layout));
        playerPanel.addOnLayoutChangeListener(new LayoutChangeHandler(this, layout, 0));
        root.addOnLayoutChangeListener(new WidthLayoutChangeListener(this, layout, column));

        // The drawer (MainMenuClickListener 0 opens it): the home's sections, the account and the settings page.
        drawerView = new LinearLayout(this);
        drawerView.setOrientation(LinearLayout.VERTICAL);
        drawerView.setPadding(dp(16), dp(24), dp(16), dp(16));
        drawerView.setBackgroundColor(0xF2161620);
        drawerView.setVisibility(View.GONE);
        String[] entries = {"搜索", "我的收藏", "识别历史", "账户"};
        for (int i = 0; i < entries.length; i++) {
            Button entry = new Button(this);
            entry.setText(entries[i]);
            entry.setOnClickListener(new MainMenuClickListener(this, i + 2));
            drawerView.addView(entry);
        }
        SettingsEntry settings = new SettingsEntry();
        Button settingsEntry = new Button(this);
        settingsEntry.setText(settings.title);
        settingsEntry.setOnClickListener(new MainMenuClickListener(this, settings));
        drawerView.addView(settingsEntry);
        // The pages of the click dispatcher: login, registration, about, the policy, the agreements and help.
        String[] pageNames = {"登录", "注册", "关于", "隐私政策", "用户协议", "会员服务协议", "帮助"};
        int[] pageActions = {10, 30, 27, 31, 32, 34, 33};
        for (int i = 0; i < pageNames.length; i++) {
            Button entry = new Button(this);
            entry.setText(pageNames[i]);
            entry.setOnClickListener(new MainActivityClickListener(this, pageActions[i]));
            drawerView.addView(entry);
        }
        Button closeDrawer = new Button(this);
        closeDrawer.setText("关闭");
        closeDrawer.setOnClickListener(new MainMenuClickListener(this, 1));
        drawerView.addView(closeDrawer);
        root.addView(drawerView, new FrameLayout.LayoutParams(dp(260), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        homeScroll = scroll;

        contentView = root;
        return root;
    }

    /** A swipe on the player (GestureLayout): up expands it, down collapses it. */
    public void onSwipeGesture(boolean up) {
        setPlayerExpanded(up);
    }

    /** The player's rows under its bar (the station's state, the visualiser, volume, seek, timer and the recent stations). */
    public void setPlayerExpanded(boolean expanded) {
        playerExpanded = expanded;
        playerDetails.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    /** The bottom inset under the item's view, which lies at the bottom of its screen. */
    public void applyBottomInset(ListItem item, int inset) {
        View view = item.bottomView;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), inset);
    }

    /** Opens the drawer over the home screen. */
    public void openDrawer() {
        drawerView.setVisibility(View.VISIBLE);
        drawerView.bringToFront();
    }

    /** Closes the drawer; animated, it slides out first. */
    public void closeDrawer(boolean animated) {
        if (animated && drawerView.getVisibility() == View.VISIBLE) {
            drawerView.animate().translationX(-drawerView.getWidth()).setDuration(200L).withEndAction(() -> {
                drawerView.setVisibility(View.GONE);
                drawerView.setTranslationX(0f);
            });
        } else {
            drawerView.setVisibility(View.GONE);
        }
    }

    /** The search field, focused with the keyboard shown. */
    public void openSearch() {
        showHomePage();
        new ActivityAction(this, 1).run();
    }

    /** The home screen at the favourites. */
    public void openFavorites() {
        closeDrawer(false);
        closePage();
        homePager.scrollToPage(1);
        mineScroll.scrollTo(0, favoriteFilterView.getTop());
    }

    /** The home screen at the recognition history. */
    public void openHistory() {
        closeDrawer(false);
        closePage();
        homePager.scrollToPage(1);
        mineScroll.scrollTo(0, historyView.getTop());
    }

    /** The account panel. */
    public void openAccount() {
        closeDrawer(false);
        showAccountPanel();
    }

    /** The pages that the click dispatcher opens (MainActivityClickListener), by their numbers in showPage. */
    public static final int PAGE_LOGIN = 8;
    public static final int PAGE_REGISTER = 9;
    public static final int PAGE_ABOUT = 10;
    public static final int PAGE_POLICY = 11;
    public static final int PAGE_AGREEMENT = 12;
    public static final int PAGE_SERVICE_AGREEMENT = 13;
    public static final int PAGE_HELP = 14;
    /** The text page shown (about, the policy, the agreements, help); closePage closes it. */
    public AlertDialog pageDialog;

    /**
     * A page by its number: 4 the membership, 7 the music-service connections, the login and the
     * registration the account panel (a new phone number's sign-in creates its account), then the
     * text pages: about (the app's name and version), the policy, the two agreements and help.
     */
    public void showPage(int page) {
        closeDrawer(false);
        closePage();
        currentPage = page;
        if (page == 4) {
            showMembershipPanel();
        } else if (page == 7) {
            showMusicServices();
        } else if (page == PAGE_LOGIN || page == PAGE_REGISTER) {
            showAccountPanel();
        } else if (page == PAGE_ABOUT) {
            String version;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
            showTextPage("关于", getPackageManager().getApplicationLabel(getApplicationInfo()) + "\n版本 " + version);
        } else if (page == PAGE_POLICY) {
            showTextPage("隐私政策", getString(R.string.page_policy));
        } else if (page == PAGE_AGREEMENT) {
            showTextPage("用户协议", getString(R.string.page_agreement));
        } else if (page == PAGE_SERVICE_AGREEMENT) {
            showTextPage("会员服务协议", getString(R.string.page_service_agreement));
        } else if (page == PAGE_HELP) {
            showTextPage("帮助", getString(R.string.page_help));
        }
    }

    /** A text page: its title, its text and 关闭 (MainActivityClickListener 6). */
    private void showTextPage(String title, String text) {
        pageDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(text).setPositiveButton("关闭", null).show();
        pageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MainActivityClickListener(this, 6));
    }

    /** Back to the home screen: the text page shown is closed. */
    public void closePage() {
        currentPage = 0;
        if (pageDialog != null) {
            pageDialog.dismiss();
            pageDialog = null;
        }
    }

    /** The home screen at its first page, scrolled to the top, with no page or drawer over it. */
    public void showHomePage() {
        closeDrawer(false);
        closePage();
        selectTab(0);
        homeScroll.scrollTo(0, 0);
    }

    /** The event that a change of the home screen's page reports (MainActivityClickListener 5); no file holds its name. */
    public String reportEvent = "";

    /** The home screen's page: 0 the stations, 1 the favourites and the recognition history. */
    public void selectTab(int tab) {
        homePager.scrollToPage(tab);
    }

    /** The login page; the home screen's button gives it no source. */
    public void openLogin(Object source) {
        showPage(PAGE_LOGIN);
    }

    public void showRegisterPanel() {
        showPage(PAGE_REGISTER);
    }

    public void showAboutPage() {
        showPage(PAGE_ABOUT);
    }

    public void openPolicyPage() {
        showPage(PAGE_POLICY);
    }

    /** The user agreement, or (service) the membership's service agreement. */
    public void openAgreement(boolean service) {
        showPage(service ? PAGE_SERVICE_AGREEMENT : PAGE_AGREEMENT);
    }

    public void openHelpPage() {
        showPage(PAGE_HELP);
    }

    public TextView createText(int sp, int color, String text) {
        TextView view = new TextView(this);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    /** A text in a Typeface style (1 bold), as MainActionTask 17's dialogs draw them. */
    public TextView createText(int sp, int color, int style, String text) {
        TextView view = createText(sp, color, text);
        view.setTypeface(Typeface.DEFAULT, style);
        return view;
    }

    /** A dialog's button: the primary one filled with the accent, the others outlined. */
    public Button createButton(boolean primary, String text, int sp) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextSize(sp);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setBackground(primary ? roundedBackground(0xFF00A8C6, 0xFF00D9FF, dp(12)) : roundedBackground(0x22FFFFFF, 0x33FFFFFF, dp(12)));
        return button;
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

    /** The station list, the rows whose name holds the filter's text. */
    public void renderStations() {
        String filter = filterInput == null ? "" : filterInput.getText().toString().trim();
        List<StationInfo> shown = stations;
        if (!filter.isEmpty()) {
            shown = new ArrayList<>();
            for (StationInfo station : stations) {
                if (station.name.contains(filter)) {
                    shown.add(station);
                }
            }
        }
        renderStationRows(stationListView, shown, "电台");
        syncStationState();
    }

    public void renderSearchStatus() {
        searchStatusView.setText(searchStatus);
        searchStatusView.setVisibility(searchStatus.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void renderSearchResults() {
        renderStationRows(searchResultsView, searchResults, "搜索结果");
        syncStationState();
    }

    /**
     * One row a station: its name and its subtitle; a tap selects it. Rows of the station list
     * open the station item menu on a long press.
     */
    private void renderStationRows(LinearLayout list, List<StationInfo> items, String label) {
        list.removeAllViews();
        for (StationInfo station : items) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            row.addView(createText(16, Color.WHITE, station.name));
            if (discoverViewMode != 2) {
                row.addView(createText(12, 0x99FFFFFF, RadioUtils.formatSubtitle(station)));
            }
            row.setTag(station);
            row.setOnClickListener(new StationClickListener(this, station, items, label, 0));
            if (list == stationListView) {
                row.setOnLongClickListener(new LongClickHandler(this, station, 1));
            }
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void refreshUi() {
        if (currentPage == 7 && musicServicesView != null) {
            renderMusicServices();
        }
        if (stationStatusView == null) {
            return;
        }
        stationStatusView.setText(stationsLoading ? "正在加载电台…" : stations.size() + " 个电台");
        entriesStatusView.setText(!entriesError.isEmpty() ? entriesError : entriesLoading ? "热门电台（加载中…）" : "热门电台");
        renderStationRows(entriesView, (List<StationInfo>) entryList, "热门电台");
        localStatusView.setText("本地电台 · " + (provinceZh.isEmpty() ? "选择省份" : provinceZh)
                + (!localError.isEmpty() ? "（" + localError + "）" : localLoading ? "（加载中…）" : ""));
        renderStationRows(localView, localStations, "本地电台");
        renderFavorites();
        renderHistory();
        syncStationState();
    }

    /** Saves the recognition history. */
    public void saveHistory() {
        try {
            prefs.edit().putString(HISTORY_KEY, recordLibrary.toJson()).apply();
            libraryChanged();
        } catch (Exception exception) {
            Log.w(TAG, "recognition history", exception);
        }
    }

    /** The recognition history's rows: a tap opens the record, 删除 asks first (RecordClickListener). */
    public void renderHistory() {
        historyView.removeAllViews();
        if (recordLibrary.items.isEmpty()) {
            historyView.addView(createText(13, 0x99FFFFFF, "还没有识别过歌曲"));
        }
        for (TrackRecord record : recordLibrary.items) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(4), dp(10));
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(createText(16, Color.WHITE, record.title + " - " + record.artist));
            texts.addView(createText(12, 0x99FFFFFF, record.lyricsUrl));
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button delete = new Button(this);
            delete.setText("删除");
            delete.setOnClickListener(new RecordClickListener(this, record, 0));
            row.addView(delete);
            row.setOnClickListener(new RecordClickListener(this, record, 1));
            historyView.addView(row);
        }
    }

    /** The selected record with the song insight kept with it. */
    public void openSelectedRecord() {
        TrackRecord record = recordLibrary.find(selectedRecordId);
        new AlertDialog.Builder(this).setTitle(record.title + " - " + record.artist)
                .setMessage((String) record.details.payload.mirrors).setPositiveButton("关闭", null).show();
    }

    /** Marks the current station in the lists and shows it in the player bar. */
    public void syncStationState() {
        for (LinearLayout list : new LinearLayout[] {searchResultsView, stationListView, entriesView, localView, favoritesView}) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                row.setBackground(currentStation != null && row.getTag() == currentStation ? roundedBackground(0x2200D9FF, 0x6600D9FF, dp(10)) : null);
            }
        }
        nowPlayingView.setText(currentStation == null ? "未选择电台" : currentStation.name);
        playButton.setEnabled(currentStation != null);
        // The heart of the shown station: its icon and tint follow the stored favourites, its
        // click is ViewActionListener 5 on this station.
        boolean favorite = isFavorite(currentStation);
        favoriteButton.setEnabled(currentStation != null);
        favoriteButton.setImageResource(favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border);
        favoriteButton.setColorFilter(favorite ? 0xFF00D9FF : 0x66FFFFFF);
        favoriteButton.setContentDescription(favorite ? "取消收藏" : "收藏");
        favoriteButton.setOnClickListener(new ViewActionListener(this, currentStation, favoriteButton, 5));
        // The session's heart (notification and other controllers) shows the same state.
        playbackManager.updateCustomLayout(favorite);
        refreshPlayerUi();
    }

    /** This installation's device id (pref device_id, which the presence reporter reads), made once. */
    public String deviceId() {
        String id = prefs.getString("device_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** The user-facing text of an account error code. */
    public static String errorMessage(String code) {
        switch (RadioUtils.trimOrEmpty(code)) {
            case "WECHAT_NOT_INSTALLED": return "未安装微信，或微信版本过低";
            case "WECHAT_LAUNCH_FAILED": return "无法打开微信，请稍后重试";
            case "DEVICE_ID_REQUIRED": return "缺少设备身份，无法登录";
            case "CHALLENGE_INVALID": return "登录请求已失效，请重新登录";
            case "CODE_INVALID": return "验证码不正确，请重新输入";
            case "PHONE_INVALID": return "手机号格式不正确";
            case "PHONE_ALREADY_BOUND": return "该手机号已绑定其他账户";
            case "NETWORK_ERROR": return "网络连接失败，请稍后重试";
            case "SESSION_REQUIRED":
            case "SESSION_INVALID": return "登录已失效，请重新登录";
            default: return "登录失败（" + code + "）";
        }
    }

    /** The account panel: sign in by WeChat or phone, or the signed-in account, its phone binding and sign-out. */
    public void showAccountPanel() {
        accountView = createText(15, Color.WHITE, "");
        accountView.setPadding(dp(20), dp(12), dp(20), 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("拾音 FM 账户").setView(accountView);
        boolean signedIn = accountSession.isSessionValid();
        phoneLoginPanel = signedIn ? null : accountView;
        phoneBindingPanel = signedIn ? accountView : null;
        if (signedIn) {
            builder.setPositiveButton("绑定手机号", null).setNegativeButton("退出登录", null);
        } else {
            builder.setPositiveButton("微信登录", (dialog, which) -> startWechatLogin())
                    .setNegativeButton("手机号登录", (dialog, which) -> showPhoneDialog("手机号登录",
                            "新手机号验证后即创建账户。", false, "发送验证码", new PhoneAuthCallback(1, this)));
        }
        AlertDialog panel = builder.setNeutralButton("会员", null).show();
        accountDialog = panel;
        // Inside the account flow the membership button goes to the membership's restore step (MenuClickListener2 5).
        inAccountFlow = true;
        panel.setOnDismissListener(dialog -> inAccountFlow = false);
        panel.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new MenuClickListener2(this, membershipStatus(), 5));
        if (signedIn) {
            // The phone binding (MainActivityClickListener 29).
            panel.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MainActivityClickListener(this, 29));
            AccountSession2 session = accountSession.session;
            panel.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new MenuClickListener2(this,
                    new AccountInfo(accountState.profile == null ? "" : accountState.profile.displayName, session.accountId,
                            session.sessionToken, "", true, false), 8));
        }
        refreshAccountViews();
        if (signedIn) {
            refreshAccount(accountSession.session);
        }
    }

    /** The signed-in account's profile and membership reloaded (on the worker); LoginRefreshTask shows it, or that the sign-in was lost. */
    public void hideLoading() {
        membership.loading = false;
    }

    public void refreshAccount(AccountSession2 session) {
        refreshInProgress = true;
        runInBackground(() -> {
            boolean loaded = accountState.loadAccount(session);
            refreshMessage = loaded ? null : accountState.errorMessage;
            runOnUiThread(new LoginRefreshTask(this, !loaded && isSessionRevoked(accountState.errorCode), false));
        });
    }

    /** A refresh ended (LoginRefreshTask): its failure, if any, is told. */
    public void onRefreshFinished() {
        if (refreshMessage != null) {
            Toast.makeText(this, refreshMessage, Toast.LENGTH_SHORT).show();
            refreshMessage = null;
        }
    }

    public void updateAccountDialog() {
        refreshAccountViews();
    }

    /** The notice of this device's unbound membership (its rebinding ends it), shown on the account panel. */
    public boolean hasPendingPrompt() {
        return membership.pendingMessage != null;
    }

    public void showPendingPrompt() {
        pendingPromptShown = true;
        refreshAccountViews();
    }

    public void hidePendingPrompt() {
        pendingPromptShown = false;
        refreshAccountViews();
    }

    /** Whether the account panel is open (the account flow that MenuClickListener2 5 checks). */
    public boolean inAccountFlow;

    /** The membership flow's step under MenuClickListener2 5's name (the role of updateSubscriptionView). */
    public void showAccountTab(int tab) {
        updateSubscriptionView(tab);
    }

    /** MenuClickListener2 8 when signed out: the account panel. */
    public void openAccountPage() {
        showAccountPanel();
    }

    /** The account panel's text: the signed-in account and its membership, else the last error. */
    public void refreshAccountViews() {
        currentUser = accountSession.isSessionValid() ? accountSession.session : null;
        if (accountView == null) {
            return;
        }
        AccountSession2 session = accountSession.session;
        if (accountSession.isSessionValid()) {
            String name = accountState.profile != null && isPresent(accountState.profile.displayName)
                    ? accountState.profile.displayName : "账户 " + session.accountId;
            String level = access(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available ? "Pro 会员" : "Free 会员";
            accountView.setText("已登录：" + name + "\n" + level + (pendingPromptShown && hasPendingPrompt() ? "\n" + membership.pendingMessage : ""));
        } else {
            accountView.setText(requestInFlight || accountSession.state == 2 || accountSession.state == 4 ? "正在登录…" : "未登录");
        }
    }

    /** A phone number or code dialog (the code's showPhoneDialog): the input goes to the callback. */
    public void showPhoneDialog(String title, String message, boolean codeInput, String buttonLabel, Consumer<String> callback) {
        showInputDialog(title, message, codeInput ? "6 位验证码" : "手机号", EditorInfo.TYPE_CLASS_NUMBER, buttonLabel, callback);
    }

    /** One line of input with its hint and type; the input goes to the callback (DialogShowListener2), a blank one keeps the dialog open. */
    public void showInputDialog(String title, String message, String hint, int inputType, String buttonLabel, Consumer<String> callback) {
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setInputType(inputType);
        input.setHint(hint);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setView(input)
                .setPositiveButton(buttonLabel, null)
                .setNegativeButton("取消", null)
                .create();
        dialog.setOnShowListener(new DialogShowListener2(dialog, input, callback, false));
        dialog.show();
    }

    /** A sign-in or binding blocks a phone sign-in while WeChat's sign-in or a sign-out runs. */
    public boolean isLoginBlocked() {
        return accountSession.state == 2 || accountSession.state == 4 || logoutInProgress;
    }

    /**
     * The phone sign-in's start (PhoneAuthCallback 1's thread, e_2 10): the server sends the code
     * to the phone, and the code dialog opens.
     */
    public void startPhoneLogin(String phone, String deviceId) {
        try {
            loginState.challenge = accountApi.startPhoneLogin(phone, deviceId);
            loginState.account = deviceId;
            loginState.errorCode = "";
            loginState.state = 3;
        } catch (ApiException2 exception) {
            loginState.setError(exception.code.isEmpty() ? "LOGIN_START_FAILED" : exception.code);
        }
        runOnUiThread(() -> {
            requestInFlight = false;
            refreshAccountViews();
            if (loginState.state == 3) {
                showPhoneDialog("输入验证码", "验证码已发送至 " + phone.trim(), true, "登录", new PhoneAuthCallback(2, this));
            } else {
                Toast.makeText(this, errorMessage(loginState.errorCode), Toast.LENGTH_LONG).show();
            }
        });
    }

    /** DeviceTask 1's check of the code ended (ActivityUiTask 3): signed in, or the code may be tried again. */
    public void phoneLoginVerified(boolean loggedIn) {
        requestInFlight = false;
        refreshAccountViews();
        if (loggedIn) {
            Toast.makeText(this, "登录成功，正在同步会员…", Toast.LENGTH_SHORT).show();
        } else if (loginState.state == 3) {
            Toast.makeText(this, errorMessage(loginState.errorCode), Toast.LENGTH_LONG).show();
            showPhoneDialog("输入验证码", errorMessage(loginState.errorCode), true, "登录", new PhoneAuthCallback(2, this));
        } else {
            Toast.makeText(this, errorMessage(loginState.errorCode), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * After a sign-in: the panel shows it, the membership syncs and the guest library is claimed
     * (a session the store couldn't seal is gone).
     */
    public void onSessionRestored(AccountSession2 session) {
        runOnUiThread(this::refreshAccountViews);
        if (session != null) {
            syncMembership();
            runInBackground(() -> startLibrarySync(session, true));
        }
    }

    /**
     * The account's membership (AccountSyncTask2 0 on the worker: the one-time claim of an older
     * Pro purchase, then the account's profile and entitlements; AuthResultTask2 shows the outcome).
     */
    public void syncMembership() {
        membershipSyncing = true;
        runInBackground(new AccountSyncTask2(this, accountSession.session, 0));
    }

    /** An expired session found by the membership's sync (AuthResultTask2): signed out here, and the account panel opens. */
    public void showLogin() {
        clearLoginState();
        refreshAccountViews();
        showAccountPanel();
    }

    /**
     * The WeChat sign-in start: ActivityAction's default (7) on the worker, a challenge from the
     * server kept in the store, then WeChat's SendAuth with the challenge's state; MainActionTask 6
     * shows the outcome.
     */
    public void startWechatLogin() {
        requestInFlight = true;
        refreshAccountViews();
        runInBackground(new ActivityAction(this, 7));
    }

    /**
     * WeChat's answer that WXEntryActivity hands on: an approved code for the pending challenge is
     * exchanged for a session; a cancel or a refusal ends the attempt.
     */
    public void handleWechatAuth(Intent intent) {
        String outcomeName = intent == null ? null : intent.getStringExtra("fm.shiyin.android.extra.WECHAT_AUTH_OUTCOME");
        AccountSession login = accountSession;
        if (outcomeName == null || login.state != 3 || login.challenge == null) {
            return;
        }
        intent.removeExtra("fm.shiyin.android.extra.WECHAT_AUTH_OUTCOME");
        int outcome;
        try {
            outcome = CallbackOutcomes.parseWeChatAuthOutcome(outcomeName);
        } catch (IllegalArgumentException exception) {
            outcome = 5;
        }
        String state = RadioUtils.trimOrEmpty(intent.getStringExtra("fm.shiyin.android.extra.WECHAT_AUTH_STATE"));
        String code = RadioUtils.trimOrEmpty(intent.getStringExtra("fm.shiyin.android.extra.WECHAT_AUTH_CODE"));
        Payload challenge = login.challenge;
        if (!state.equals(challenge.secondary)) {
            login.fail("CHALLENGE_INVALID");
        } else if (outcome == 2) {
            login.clearChallenge();
            login.state = 6;
        } else if (outcome != 1 || code.isEmpty()) {
            login.fail(outcome == 3 ? "WECHAT_AUTH_DENIED" : "WECHAT_AUTH_FAILED");
        } else {
            login.state = 4;
            String deviceId = login.challengeState;
            refreshAccountViews();
            runInBackground(() -> {
                boolean signedIn = false;
                try {
                    AccountSession2 session = login.config.exchangeWechatCode((String) challenge.primary, deviceId, code, state);
                    sessionStore.saveSession(session.toJson());
                    login.clearChallenge();
                    login.restore(System.currentTimeMillis());
                    signedIn = login.isSessionValid();
                    if (!signedIn) {
                        login.fail("SESSION_INVALID");
                    } else {
                        startLibrarySync(login.session, true);
                    }
                } catch (ApiException2 exception) {
                    login.fail(exception.code.isEmpty() ? "LOGIN_EXCHANGE_FAILED" : exception.code);
                } catch (Exception exception) {
                    login.fail("SESSION_INVALID");
                }
                boolean result = signedIn;
                runOnUiThread(new AccountSyncTask(this, result, 1));
            });
            return;
        }
        new AccountSyncTask(this, false, 1).run();
    }

    /**
     * The phone binding's start (PhoneAuthCallback 0's thread, l_2 3): a code to the new number for
     * the signed-in account, then the code dialog whose check binds the number.
     */
    public void startPhoneBinding(String phone, String deviceId, AccountSession2 session) {
        String error = "";
        ChallengeHolder challenge = null;
        try {
            challenge = accountApi.startPhoneBind(session.sessionToken, phone, deviceId);
        } catch (ApiException2 exception) {
            error = exception.code;
        }
        ChallengeHolder started = challenge;
        String failure = error;
        runOnUiThread(() -> {
            requestInFlight = false;
            if (started == null) {
                Toast.makeText(this, errorMessage(failure), Toast.LENGTH_LONG).show();
                return;
            }
            phoneBindingChallenge = started;
            showPhoneDialog("输入验证码", "验证码已发送至 " + phone.trim(), true, "绑定", new PhoneAuthCallback(3, this));
        });
    }

    /** The binding's code checked (PhoneAuthCallback 3's thread, e_2 15): the number is bound to the account. */
    public void verifyPhoneBinding(String code, AccountSession2 session) {
        String message;
        try {
            message = "手机号绑定成功：" + accountApi.verifyPhoneBind(session.sessionToken, phoneBindingChallenge.id, deviceId(), code).displayHint;
        } catch (ApiException2 exception) {
            message = errorMessage(exception.code);
        }
        String shown = message;
        runOnUiThread(() -> {
            requestInFlight = false;
            Toast.makeText(this, shown, Toast.LENGTH_LONG).show();
            refreshAccountViews();
        });
    }

    /** Before the sign-out (DialogClickListener4 0): the account's checkout is dropped and the panel redrawn. */
    public void prepareLogout() {
        membership.clearSubscriptionInfo();
        refreshAccountViews();
    }

    /** AccountSyncTask2 1 ended (e_2 12): the guest library shown, signed out here. */
    public void onSignedOut(SyncState guest, MatchSettings membership) {
        if (guest != null) {
            applyLibrary(new LinkedHashSet<>(guest.favoriteIds), guest.favoriteStationsJson, guest.favoriteGroupsJson, guest.recognitionHistoryJson);
        }
        accountSession.logout();
        logoutInProgress = false;
        refreshAccountViews();
        Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
    }

    /**
     * The membership panel (MenuClickListener2's status case and the plan and invite buttons): the
     * stored membership's level and expiry, Pro's checkout, invite codes and this device's binding.
     */
    public void showMembershipPanel() {
        MembershipStatus status = membershipStatus();
        String error = RadioUtils.trimOrEmpty(membership.errorMessage);
        AlertDialog panel = new AlertDialog.Builder(this).setTitle(status.sectionTitle)
                .setMessage(status.title + "\n" + status.subtitle + "\n" + status.statusDetail + (error.isEmpty() ? "" : "\n" + error))
                .setPositiveButton(status.renewLabel, (dialog, which) -> showPlans())
                .setNeutralButton(status.inviteHint, (dialog, which) -> showPhoneDialog(status.inviteHint, "输入邀请码兑换 Pro 会员。", false, "兑换", this::redeemInvite))
                .setNegativeButton("本机：" + status.statusLabel, null)
                .show();
        // This device's status with its button by level (unbind, rebind, restore): MenuClickListener2 5.
        panel.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new MenuClickListener2(this, status, 5));
    }

    /** The stored membership's status for the panels. */
    public MembershipStatus membershipStatus() {
        long now = System.currentTimeMillis();
        MatchSettings stored = membershipStore.loadMembership(now, false);
        Long expiresAt = stored.expiresAt;
        return new MembershipStatus(stored, now,
                expiresAt == null ? "" : "有效期至 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(expiresAt)),
                membership.pendingMessage != null);
    }

    /**
     * The membership flow's step (DialogClickListener4 3, DialogAction2 0): 3 restores a subscription
     * by its recovery email, 4 shows the device limit that the restore met.
     */
    public void updateSubscriptionView(int step) {
        if (step == 3) {
            showInputDialog("恢复会员", "输入购买时填写的恢复邮箱，验证码会发到这个邮箱。",
                    "邮箱", EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "发送验证码", this::restoreMembership);
        } else if (step == 4) {
            new AlertDialog.Builder(this).setTitle("恢复会员").setMessage(RadioUtils.trimOrEmpty(membership.errorMessage))
                    .setPositiveButton("关闭", null).show();
        }
    }

    /** Keeps the changed text settings of a membership plan. */
    public void saveSettings() {
        if (settings.modified) {
            prefs.edit().putString("plan_primary_text", settings.primaryText).putString("plan_secondary_text", settings.secondaryText).apply();
            settings.modified = false;
        }
    }

    /** A membership task for an open dialog on the worker (ConfirmClickListener 1), then its follow-up, which decides about the dialog (DialogAction2 0), and the account views. */
    public void runWithDialog(Dialog dialog, Runnable task, Runnable after) {
        runAccountAction(null, task, after);
    }

    /** An account task (DialogClickListener4 2 and 5: MainActionTask 21, 27) on the worker, then the dialog closed, the follow-up and the account views. */
    public void runAccountAction(Dialog dialog, Runnable task, Runnable after) {
        runInBackground(() -> {
            task.run();
            runOnUiThread(() -> {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (after != null) {
                    after.run();
                }
                refreshAccountViews();
            });
        });
    }

    /**
     * A Pro subscription restored to this device by its recovery email (ProSubscriptionController:
     * the email's code, then its check; the device limit and an unknown email have their own texts).
     */
    public void restoreMembership(String email) {
        membership.clearRestoreState();
        membership.restoreEmail = email;
        runInBackground(() -> {
            membership.restoreByEmail();
            runOnUiThread(() -> {
                if (membership.restoreSession == null) {
                    Toast.makeText(this, membership.errorMessage, Toast.LENGTH_LONG).show();
                    return;
                }
                showPhoneDialog("恢复会员", "验证码已发送至 " + email.trim(), true, "验证", code -> {
                    membership.verifyCode = code;
                    runInBackground(() -> {
                        membership.verifyRestoreCode();
                        String error = membership.errorMessage;
                        runOnUiThread(() -> {
                            Toast.makeText(this, error == null ? "会员已恢复到本机" : error, Toast.LENGTH_LONG).show();
                            refreshAccountViews();
                        });
                    });
                });
            });
        });
    }

    /** The membership from the billing service for this installation (ProSubscriptionController), shown by LoginRefreshTask. */
    public void refreshMembership() {
        refreshInProgress = true;
        runInBackground(() -> {
            refreshMessage = membership.refreshSubscription() ? null : "会员状态刷新失败，已使用本机缓存";
            runOnUiThread(new LoginRefreshTask(this, false, true));
        });
    }

    /** An invite code for this installation, redeemed on the worker by MainActionTask 8 (with the code's error texts); its outcome as a toast. */
    public void redeemInvite(String input) {
        membership.inviteCodeInput = input;
        runInBackground(() -> {
            new MainActionTask(this, 8).run();
            String shown = membership.errorMessage == null ? "邀请码兑换成功" : membership.errorMessage;
            runOnUiThread(() -> Toast.makeText(this, shown, Toast.LENGTH_LONG).show());
        });
    }

    /**
     * A link (a plan card's, a credited work's) opened with the app that takes it.
     */
    public void openLink(String url) {
        if (!openUri(url)) {
            Toast.makeText(this, "无法打开链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The plans on sale (the membership's purchase flow: beginPurchaseFlow, loadPlans): loaded from
     * the billing service, each shown as a card whose click (MenuClickListener2 0) starts its checkout.
     * The cards stand side by side, each sized to the visible width (LayoutWidthListener).
     */
    public void showPlans() {
        LinearLayout cards = new LinearLayout(this);
        cards.addView(createText(14, Color.WHITE, "正在加载会员方案…"));
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setPadding(dp(20), dp(12), dp(20), 0);
        scroll.addView(cards);
        int[] cardWidth = new int[1];
        scroll.addOnLayoutChangeListener(new LayoutWidthListener(this, scroll, cardWidth, cards, new boolean[1], 0));
        plansDialog = new AlertDialog.Builder(this).setTitle("开通 Pro 会员").setView(scroll).setNegativeButton("关闭", null).show();
        membership.beginPurchaseFlow();
        runInBackground(() -> {
            membership.loadPlans();
            runOnUiThread(() -> renderPlans(cards, cardWidth[0]));
        });
    }

    /** The plan cards, cardWidth wide once the row has been laid out (LayoutWidthListener sets it then). */
    public void renderPlans(LinearLayout cards, int cardWidth) {
        cards.removeAllViews();
        if (membership.plans.isEmpty()) {
            cards.addView(createText(14, Color.WHITE, membership.errorMessage == null ? "暂无可购买的会员方案" : membership.errorMessage));
        }
        for (Object entry : membership.plans) {
            ItemModel plan = (ItemModel) entry;
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding(dp(plan.paddingDp), dp(12), dp(plan.paddingDp), dp(12));
            card.setBackground(roundedBackground(plan.shadowColor, plan.borderColor, dp(plan.cornerDp)));
            TextView title = createText(16, Color.WHITE, plan.title + "  " + plan.label);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(title);
            card.addView(createText(13, plan.badgeColor, plan.description));
            card.setTag(plan);
            card.setOnClickListener(new MenuClickListener2(this, plan, 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cardWidth > 0 ? cardWidth : -2, -2);
            params.rightMargin = dp(6);
            cards.addView(card, params);
        }
    }

    /**
     * A plan paid in the app: WeChat Pay or Alipay, chosen here, for the signed-in account; Alipay's
     * checkout is ViewActionListener 2 (its order then DialogAction2 4's), WeChat Pay's startCheckout.
     */
    public void startAppCheckout() {
        if (requireSignIn()) {
            new AlertDialog.Builder(this).setTitle("选择支付方式")
                    .setItems(new String[] {"微信支付", "支付宝"}, (dialog, which) -> {
                        if (which == 0) {
                            startCheckout("wechat", "android");
                        } else {
                            new ViewActionListener(this, (Dialog) dialog, plansDialog, 2).onClick(null);
                        }
                    })
                    .show();
        }
    }

    /** A plan paid at the web cashier, which opens in the browser. */
    public void startWebCheckout() {
        if (requireSignIn()) {
            startCheckout("alipay", "web");
        }
    }

    public boolean isSignedIn() {
        return accountState.hasValidSession(accountSession.session);
    }

    /**
     * Work that needs the account (ViewActionListener 0 and 3): without a session the sign-in opens
     * and nothing runs; with one the work runs on the worker, then its follow-up on the UI thread.
     */
    public void runWithSignIn(Dialog dialog, Runnable work, Runnable then) {
        if (!isSignedIn()) {
            promptLogin();
            return;
        }
        runInBackground(() -> {
            work.run();
            runOnUiThread(then);
        });
    }

    public boolean requireSignIn() {
        if (!isSignedIn()) {
            Toast.makeText(this, "请先登录拾音 FM 账户", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /** The order for the signed-in account (on the worker); its outcome goes to SessionResultRunnable 1. */
    public void startCheckout(String paymentMethod, String clientPlatform) {
        if (checkoutRunning) {
            return;
        }
        checkoutRunning = true;
        membership.userEmail = null;
        refreshAccountViews();
        AccountSession2 session = accountSession.session;
        runInBackground(() -> {
            boolean started = false;
            try {
                Checkout order = accountApi.startCheckout(session.sessionToken, paymentMethod, clientPlatform);
                accountState.pendingOrder = order;
                accountState.checkoutUrl = order.url;
                accountState.clearError();
                started = true;
            } catch (ApiException2 exception) {
                accountState.showError(exception.code);
            }
            boolean expired = isSessionRevoked(accountState.errorCode);
            runOnUiThread(new SessionResultRunnable(this, started, expired, accountState.errorMessage, plansDialog));
            if (!started && !expired) {
                runOnUiThread(() -> Toast.makeText(this, accountState.errorMessage, Toast.LENGTH_LONG).show());
            }
        });
    }

    /** A checkout ended (ActivityAction 6: its order paid or closed): its pending payment goes. */
    public void dismissCheckout() {
        membership.clearSubscriptionInfo();
    }

    public boolean isSessionRevoked(String code) {
        return "SESSION_INVALID".equals(code) || "SESSION_REQUIRED".equals(code);
    }

    /**
     * The pending app payment (the order that SessionResultRunnable keeps): a wechat_app order's
     * parameters go to WeChat Pay (PayReq through the WeChat SDK), an alipay_app order string to
     * Alipay's app payment; the payment is confirmed with the server, not by the answer.
     */
    public void launchPendingPayment() {
        Checkout order = membership.subscriptionInfo;
        if ("wechat_app".equals(order.channel)) {
            PayOrder pay;
            try {
                JSONObject parameters = new JSONObject(order.orderString);
                pay = new PayOrder(parameters.optString("appId"), parameters.optString("partnerId"), parameters.optString("prepayId"),
                        parameters.optString("packageValue"), parameters.optString("nonceStr"), parameters.optString("timeStamp"), parameters.optString("sign"), 1);
            } catch (JSONException exception) {
                pay = null;
            }
            Payload wechat = new Payload(this);
            String error = pay == null || !pay.isValid() ? "支付参数无效，请稍后重试" : !wechat.isWxAvailable() ? errorMessage("WECHAT_NOT_INSTALLED")
                    : !wechat.sendPay(pay, order.orderId) ? errorMessage("WECHAT_LAUNCH_FAILED") : "";
            if (!error.isEmpty()) {
                Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            }
        } else if ("alipay_app".equals(order.channel)) {
            runInBackground(() -> {
                Map<String, String> result = new PayTask(this).payV2(order.orderString, true);
                String status = result.get("resultStatus");
                runOnUiThread(() -> {
                    if ("9000".equals(status)) {
                        confirmPayment();
                    } else {
                        Toast.makeText(this, "6001".equals(status) ? "已取消支付" : "支付未完成，请稍后重试", Toast.LENGTH_LONG).show();
                    }
                });
            });
        }
    }

    /** A web cashier in the browser; back here the payment is confirmed. */
    public void openCheckoutPage(String url) {
        openUri(url);
        new AlertDialog.Builder(this).setTitle("完成支付")
                .setMessage("在收银台完成支付后，回到这里确认。")
                .setPositiveButton("我已完成支付", (dialog, which) -> confirmPayment())
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * WeChat Pay's answer that WXPayEntryActivity hands on: back from WeChat, the pending order is
     * checked with the server (the answer itself proves nothing); a cancel or a failure says so.
     */
    public void handleWechatPayment(Intent intent) {
        String outcomeName = intent == null ? null : intent.getStringExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_OUTCOME");
        if (outcomeName == null) {
            return;
        }
        intent.removeExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_OUTCOME");
        String orderId = RadioUtils.trimOrEmpty(intent.getStringExtra("fm.shiyin.android.extra.WECHAT_PAYMENT_ORDER_ID"));
        int outcome;
        try {
            outcome = CallbackOutcomes.parseWeChatPaymentOutcome(outcomeName);
        } catch (IllegalArgumentException exception) {
            outcome = 4;
        }
        if (outcome == 1 && accountState.pendingOrder != null && orderId.equals(accountState.pendingOrder.orderId)) {
            confirmPayment();
        } else {
            Toast.makeText(this, outcome == 2 ? "已取消支付" : "支付未完成，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    /** The order checked with the server (DialogAction2 3 on the worker; AuthResultTask applies it), then its outcome as a toast. */
    public void confirmPayment() {
        runInBackground(new DialogAction2(this, null, 3));
        runInBackground(() -> runOnUiThread(() -> {
            if (!isSessionRevoked(accountState.errorCode)) {
                Toast.makeText(this, membership.errorMessage == null ? "Pro 会员已开通" : membership.errorMessage, Toast.LENGTH_LONG).show();
            }
        }));
    }

    /**
     * The account library (LibrarySync): after a local change of the favourites, their order or the
     * history, the library state is merged (as mutations when signed in) and, signed in, synced.
     */
    public void libraryChanged() {
        if (applyingLibrary || librarySync == null) {
            return;
        }
        int revision = ++libraryRevision;
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        String stations;
        String groups;
        String history;
        try {
            // The favourites in the order they are shown.
            Set favorites = favoritesStore.favoriteIds();
            for (StationInfo station : favoriteStations()) {
                if (favorites.contains(station.id)) {
                    ids.add(station.id);
                }
            }
            ids.addAll(favorites);
            stations = favoriteStationStore.toJsonArray();
            groups = groupRepository.toJson();
            history = recordLibrary.toJson();
        } catch (Exception exception) {
            Log.w(TAG, "account library", exception);
            return;
        }
        runInBackground(() -> {
            try {
                mergeLibrary(ids, stations, groups, history);
                if (librarySync.hasAccount()) {
                    syncLibrary(false, revision);
                }
            } catch (Exception exception) {
                Log.w(TAG, "account library", exception);
            }
        });
    }

    /** The local library (favourites, their groups, the history) into the sync's state (on the worker). */
    public void mergeLibrary(Set<String> ids, String stations, String groups, String history) throws Exception {
        librarySync.mergeAccountState(new UserDataStore(ids), UserDataStore.parseStations(stations), StationStore.parseFavorites(groups), DanmakuPage.fromJson(history));
    }

    /**
     * On sign-in or a restored session (on the worker): the account's library is loaded, the guest
     * library claimed once (the local one as it stands, merged, then queued in full), synced and
     * shown.
     */
    public void startLibrarySync(AccountSession2 session, boolean claimGuest) {
        int revision = libraryRevision;
        try {
            if (claimGuest) {
                librarySync.reset();
                mergeLibrary(favoritesStore.favoriteIds(), favoriteStationStore.toJsonArray(), groupRepository.toJson(), recordLibrary.toJson());
            }
            librarySync.loadAccount(session.accountId, session.sessionToken);
            SyncState guest = claimGuest ? membershipStore.ensureGuestLibrary(session.accountId) : null;
            if (guest != null) {
                librarySync.mergeRemoteState(guest);
                librarySync.queueLocalState();
            }
            syncLibrary(claimGuest, revision);
        } catch (Exception exception) {
            Log.w(TAG, "account library", exception);
        }
    }

    /**
     * Syncs with the server (on the worker; AccountSyncTask's library sync, SessionStateTask shows
     * the result); an expired session signs out.
     */
    public void syncLibrary(boolean ignoreBackoff, int revision) throws Exception {
        syncRevision = revision;
        new AccountSyncTask(this, ignoreBackoff, 2).run();
    }

    /** The synced library shown (SessionStateTask), unless the library changed here meanwhile (that change syncs next). */
    public void applySyncState(SyncState state) {
        if (syncRevision == libraryRevision) {
            applyLibrary(new LinkedHashSet<>(state.favoriteIds), state.favoriteStationsJson, state.favoriteGroupsJson, state.recognitionHistoryJson);
        }
    }

    /** The library's favourites, groups and history into the local stores and their prefs. */
    public void applyLibrary(Set<String> ids, String stations, String groups, String history) {
        try {
            favoritesStore = new UserDataStore(ids);
            favoriteStationStore = UserDataStore.parseStations(stations);
            groupRepository = StationStore.parseFavorites(groups);
            recordLibrary = DanmakuPage.fromJson(history);
        } catch (Exception exception) {
            Log.w(TAG, "account library", exception);
            return;
        }
        applyingLibrary = true;
        persistFavorites();
        persistStationsAndGroups();
        saveHistory();
        applyingLibrary = false;
        renderContent();
    }

    /** An expired session (a 401): signed out here, the account's membership gone with it. */
    public void signOutExpired() {
        clearLoginState();
        Toast.makeText(this, "登录已失效，请重新登录", Toast.LENGTH_LONG).show();
        refreshAccountViews();
    }

    public void clearLoginState() {
        accountSession.logout();
        accountState.clearState();
        membershipStore.saveMembership(MatchSettings.create("account:expired", System.currentTimeMillis()));
    }

    /**
     * The music-service connections (page 7): each service's authorisation, asked by AuthCheckTask
     * (its result applied by LogoutTask 0); NetEase authorised by QR or revoked, each through
     * AccountClickListener on NetEase's current state.
     */
    public void showMusicServices() {
        int requestId = ++integrationRequestId;
        neteaseStatus = ServiceAccount.loading(1);
        qqMusicStatus = ServiceAccount.loading(2);
        musicServicesView = createText(15, Color.WHITE, "");
        musicServicesView.setPadding(dp(20), dp(12), dp(20), 0);
        renderMusicServices();
        new AlertDialog.Builder(this).setTitle("音乐服务").setView(musicServicesView)
                .setPositiveButton("授权网易云音乐", (dialog, which) -> new AccountClickListener(this, neteaseStatus, 1).onClick(null))
                .setNeutralButton("解除网易云授权", (dialog, which) -> new AccountClickListener(this, neteaseStatus, 0).onClick(null))
                .setNegativeButton("关闭", null)
                .setOnDismissListener(dialog -> currentPage = 0)
                .show();
        runInBackground(new AuthCheckTask(this, 1, requestId));
        runInBackground(new AuthCheckTask(this, 2, requestId));
    }

    public void renderMusicServices() {
        musicServicesView.setText(neteaseStatus.providerName + "：" + neteaseStatus.accountName + "\n" + qqMusicStatus.providerName + "：" + qqMusicStatus.accountName);
    }

    /**
     * A music service's authorisation (AccountClickListener): NetEase's checked on the worker
     * (MainActionTask 5), then its state shown (MainActionTask 17: its QR code or its message); QQ
     * Music's is not open.
     */
    public void authorizeAccount(int serviceId) {
        if (serviceId == 1) {
            runInBackground(new MainActionTask(this, 5));
            showNeteaseStateAfterWorker();
        }
    }

    /** A name part safe in a file name: letters, digits, '.', '_' and '-' stay, other runs become '_'. */
    public static String fileSafeName(String name) {
        return name == null ? "" : name.trim().replaceAll("[^A-Za-z0-9._-]+", "_");
    }

    /**
     * The scan (MainActionTask 28) checked on the worker (ActivityAction 4); once it holds, the
     * pending request goes on. Then the NetEase state shows (MainActionTask 17): the code again while
     * it waits, else its result.
     */
    public void checkNeteaseAuthorization(FeedbackDraft qr) {
        Toast.makeText(this, "等待网易云音乐授权", Toast.LENGTH_SHORT).show();
        runInBackground(new ActivityAction(this, 4));
        showNeteaseStateAfterWorker();
    }

    /** The sign-in that saving to NetEase needs (DialogConfirmAction without a signed-in account). */
    public void promptLogin() {
        Toast.makeText(this, "请先登录拾音 FM 账户", Toast.LENGTH_LONG).show();
        showAccountPanel();
    }

    /** Opens the recognised song on the platform (DialogAction2 5 and 6: the sheets' first row). */
    public void connectPlatform(MusicPlatform platform) {
        new MusicPlayTask(this, platform, 0).run();
    }

    /**
     * A row of ViewActionListener 4's sheet: its action, then, with a signed-in account, the NetEase
     * session's outcome (its QR code, the playlist picker or its message) once the worker ran it.
     */
    public Button createSheetButton(String text, Runnable action) {
        Button button = sheetRow(text);
        button.setOnClickListener(view -> runSheetAction(action));
        return button;
    }

    /** A sheet row's look: a plain button, its text at the start, 14 dp at each side. */
    private Button sheetRow(String text) {
        Button button = createButton(false, text, 13);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(dp(14), 0, dp(14), 0);
        return button;
    }

    /** A sheet row's action, then, with a signed-in account, the NetEase state. */
    private void runSheetAction(Runnable action) {
        action.run();
        if (currentUser != null) {
            showNeteaseStateAfterWorker();
        }
    }

    /** The NetEase state (MainActionTask 17) on the UI thread once the worker ran what is queued before it. */
    private void showNeteaseStateAfterWorker() {
        runInBackground(() -> runOnUiThread(new MainActionTask(this, 17)));
    }

    /** The NetEase sheet's save row clicked last (DialogConfirmAction 0: 添加到红心, 1: 收藏到歌单). */
    public DialogConfirmAction songSave;

    /**
     * A save row of ViewActionListener 4's sheet: ItemClickListener2 checks the song's NetEase
     * status first, and its ready state goes on to the row's save (saveSong, showPlaylistPicker).
     */
    public Button createSheetButton(String text, DialogConfirmAction save) {
        Button button = sheetRow(text);
        button.setOnClickListener(view -> {
            songSave = save;
            new ItemClickListener2(this, neteaseSong(), save.actionType).onClick(view);
        });
        return button;
    }

    /**
     * The recognised song's NetEase status (ItemClickListener2), none while the lookup runs:
     * available when the lookup found the song there, fallback when only its trial is there,
     * authorised with a signed-in account (the save needs one); 收藏到歌单 is open on NetEase. The app
     * keeps no record of a song's saves, so no check is over before its row runs.
     */
    public RecognizedSong neteaseSong() {
        ListRequest entry = platformEntries.get(MusicPlatform.NETEASE);
        ServiceStatus status = entry == null ? null : new ServiceStatus(entry.pageSize != 3, false, entry.pageSize == 2, currentUser != null, true);
        return new RecognizedSong(currentRecognition.title, currentRecognition.artist, currentRecognition.album, status);
    }

    /** The NetEase sheet closed (ItemClickListener2 before the sign-in). */
    public void closeSongPanel() {
        songSave.dialog.dismiss();
    }

    /** The row's save (DialogConfirmAction), then, with a signed-in account, the NetEase state (MainActionTask 17). */
    public void saveSong() {
        runSheetAction(songSave);
    }

    /** DialogConfirmAction 1 fetches the playlists; the picker shows with the session's outcome. */
    public void showPlaylistPicker() {
        saveSong();
    }

    /** The song searched on NetEase's web (ItemClickListener2: NetEase has no full version of it to save). */
    public void searchSong(String title, String artist, String album) {
        String query = "";
        for (String part : new String[] {title, artist, album}) {
            query = isPresent(part) ? (query + " " + part.trim()).trim() : query;
        }
        openLink("https://music.163.com/#/search/m/?s=" + RadioUtils.urlEncodeUtf8(query) + "&type=1");
    }

    /** A sheet row that is not open yet: shown, not clickable. */
    public Button createPendingRow(String text) {
        Button row = sheetRow(text);
        row.setEnabled(false);
        row.setAlpha(0.5f);
        return row;
    }

    /** A sheet button's place: full width, 44 dp high, more space above the first. */
    public LinearLayout.LayoutParams sheetButtonParams(boolean first) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(44));
        params.topMargin = dp(first ? 14 : 8);
        return params;
    }

    /** A sheet row's place, as a sheet button's. */
    public LinearLayout.LayoutParams sheetRowParams(boolean first) {
        return sheetButtonParams(first);
    }

    /**
     * The recognised song's insights (幕后信息): RetryTask polls them on the worker while the server
     * prepares them (20 tries 500 ms apart, only network failures, 408, 429 and 5xx tried again);
     * RecognitionTask 4 keeps each with the song's history record, refreshDetail shows it.
     */
    public void showSongInsights() {
        TrackInfo song = currentRecognition;
        if (song == null) {
            return;
        }
        insightGate.advanceGeneration();
        int generation = insightGate.generation;
        songInsight = null;
        songInsightKey = Pair.create("", "");
        songInsightResult = null;
        detailMessage = "";
        detailLoading = true;
        insightView = createText(14, Color.WHITE, "幕后信息整理中…");
        insightView.setPadding(dp(20), dp(12), dp(20), 0);
        ScrollView scroll = new ScrollView(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(insightView);
        insightSourcesView = new LinearLayout(this);
        insightSourcesView.setOrientation(LinearLayout.VERTICAL);
        content.addView(insightSourcesView);
        scroll.addView(content);
        new AlertDialog.Builder(this).setTitle("幕后信息").setView(scroll).setPositiveButton("关闭", null)
                .setNeutralButton("反馈", (dialog, which) -> showInsightFeedback()).show();
        StringNormalizer request = new StringNormalizer(deviceId(), deviceId(), song.title, song.artist, song.appleMusicId, song.album, "", "");
        insightGate.executor.execute(new RetryTask(insightGate, generation, request, true, new ActivityHolder2(this)));
    }

    /**
     * Feedback on the shown insight: a reason, notes and a contact, sent on its own thread by
     * FeedbackSubmitListener (BackgroundTask 0); the dialog stays open until it is sent, a failure
     * shows under it.
     */
    public void showInsightFeedback() {
        if (songInsightKey.second.isEmpty()) {
            Toast.makeText(this, "幕后信息还没有准备好", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] reasonCodes = {"inaccurate", "incomplete", "wrong_song", "other"};
        Spinner reasons = new Spinner(this);
        reasons.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[] {"信息有误", "信息不全", "不是这首歌", "其他"}));
        EditText notes = new EditText(this);
        notes.setHint("补充说明（选填）");
        EditText contact = new EditText(this);
        contact.setHint("联系方式（选填）");
        TextView status = createText(13, 0xFFFFD23F, "");
        status.setVisibility(View.GONE);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(8), dp(20), 0);
        for (View view : new View[] {reasons, notes, contact, status}) {
            form.addView(view);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("反馈幕后信息").setView(form)
                .setPositiveButton("提交", null).setNegativeButton("取消", null).create();
        dialog.setOnShowListener(new FeedbackDialogShowListener(this, dialog, status, reasonCodes, reasons, notes, contact));
        dialog.show();
    }

    /**
     * The recognised song's share card (with the insight of the same song), in MenuClickListener2
     * 4's album sheet, whose AlbumActionListener 0, 1 and 2 (share, save, the card's view)
     * ShareCardTask is.
     */
    public void showShareSheet() {
        TrackInfo song = currentRecognition;
        if (song == null) {
            return;
        }
        LyricsResolver insight = (song.title + "\n" + song.artist).equals(songInsightKey.first) ? songInsightResult : null;
        new MenuClickListener2(this, TrackInfo3.create(song.title, song.artist, song.album, song.releaseDateMillis, insight,
                TimeZone.getDefault(), System.currentTimeMillis()), 4).onClick(null);
    }

    /**
     * The album sheet: the card's preview (the view's source), its other variant, then saved to the
     * gallery or shared as a PNG.
     */
    public View buildAlbumSheet(Dialog dialog, ShareCardTask share, ShareCardTask save, ShareCardTask view) {
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setGravity(Gravity.CENTER);
        sheet.setBackgroundColor(0xCC000000);
        FrameLayout preview = new FrameLayout(this);
        preview.addView(view.buildCard(false));
        sheet.addView(preview);
        boolean[] alternate = {false};
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        String[] labels = {"换个样式", "分享", "保存到相册", "关闭"};
        for (int i = 0; i < labels.length; i++) {
            int action = i;
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setOnClickListener(v -> {
                if (action == 0) {
                    alternate[0] = !alternate[0];
                    preview.removeAllViews();
                    preview.addView(view.buildCard(alternate[0]));
                    return;
                }
                dialog.dismiss();
                if (action == 1) {
                    share.onResult(alternate[0]);
                } else if (action == 2) {
                    save.onResult(alternate[0]);
                }
            });
            buttons.addView(button);
        }
        sheet.addView(buttons);
        return sheet;
    }

    /** The share card at 360 dp, scaled by scale; the alternate variant is the light one. */
    public LinearLayout buildShareCard(TrackInfo3 song, float scale, boolean alternate) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(24), dp(24), dp(24), dp(24));
        card.setBackgroundColor(alternate ? 0xFFF5F5F0 : 0xFF0A0A0F);
        int color = alternate ? 0xFF111111 : Color.WHITE;
        card.addView(createText(22, color, song.title));
        card.addView(createText(15, color, song.artist));
        for (String line : new String[] {song.album, song.releaseInfo, song.summary}) {
            if (!line.isEmpty()) {
                TextView text = createText(13, color, line);
                text.setPadding(0, dp(10), 0, 0);
                card.addView(text);
            }
        }
        TextView brand = createText(12, 0xFF00A8CC, "拾音 FM · 关于这首歌");
        brand.setPadding(0, dp(16), 0, 0);
        card.addView(brand);
        card.setLayoutParams(new FrameLayout.LayoutParams(dp(360), ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setPivotX(0);
        card.setPivotY(0);
        card.setScaleX(scale);
        card.setScaleY(scale);
        return card;
    }

    /** The card drawn at full size. */
    public Bitmap renderShareCard(TrackInfo3 song, boolean alternate) {
        LinearLayout card = buildShareCard(song, 1.0f, alternate);
        int width = dp(360);
        card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        card.layout(0, 0, width, card.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, card.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static String shareCardTitle(TrackInfo3 song) {
        return song.title + " - " + song.artist;
    }

    /** The card as a PNG in the cache, which the sharecard FileProvider serves. */
    public File exportShareCard(TrackInfo3 song, boolean alternate) throws IOException {
        File directory = new File(getCacheDir(), "sharecard");
        directory.mkdirs();
        File file = new File(directory, "sharecard-" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            renderShareCard(song, alternate).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The insight dialog (RecognitionTask 4 and 5): a status text, the insight while it is prepared,
     * or the insight ready with its sources.
     */
    public void refreshDetail() {
        TrackInfo song = currentRecognition;
        LyricsResolver insight = songInsightResult;
        if (insightView == null || song == null) {
            return;
        }
        if (!detailMessage.isEmpty() || insight == null || insight.status == 2) {
            insightView.setText(!detailMessage.isEmpty() ? detailMessage : detailLoading ? "幕后信息整理中…" : "幕后信息仍在整理，请稍后重试");
            return;
        }
        songInsight = TrackInfo3.create(song.title, song.artist, song.album, song.releaseDateMillis, insight, TimeZone.getDefault(), System.currentTimeMillis());
        if (!songInsight.hasContent) {
            insightView.setText(((String) insight.message).isEmpty() ? "暂时没有这首歌的幕后信息" : (String) insight.message);
            return;
        }
        songInsightKey = Pair.create(song.title + "\n" + song.artist, (String) insight.cacheKey);
        StringBuilder text = new StringBuilder(songInsight.title + " - " + songInsight.artist);
        for (String line : new String[] {songInsight.album, songInsight.releaseInfo, songInsight.summary}) {
            if (!line.isEmpty()) {
                text.append("\n\n").append(line);
            }
        }
        for (StationGroup credit : (List<StationGroup>) songInsight.tags) {
            text.append("\n").append(credit.name).append("：").append(String.join("、", (List) credit.stations));
        }
        for (Playlist works : (List<Playlist>) songInsight.links) {
            List<String> titles = new ArrayList<>();
            for (SongInfo work : (List<SongInfo>) (List) works.stations) {
                titles.add(work.workTitle);
            }
            text.append("\n").append(works.title).append("（").append(works.id).append("）：").append(String.join("、", titles));
        }
        insightView.setText(text.toString());
        // The insight's sources as external links (MenuClickListener).
        insightSourcesView.removeAllViews();
        for (TrimmedPair source : (List<TrimmedPair>) ((RecognitionData) insight.source).context) {
            Button link = new Button(this);
            link.setText("来源：" + source.key);
            link.setOnClickListener(new MenuClickListener(this, source, 0));
            insightSourcesView.addView(link);
        }
        // The credited people's other works open by their link (MenuClickListener2 3).
        for (Playlist works : (List<Playlist>) songInsight.links) {
            for (SongInfo work : (List<SongInfo>) (List) works.stations) {
                if (isPresent(work.url)) {
                    Button link = new Button(this);
                    link.setText("作品：" + work.workTitle);
                    link.setOnClickListener(new MenuClickListener2(this, work, 3));
                    insightSourcesView.addView(link);
                }
            }
        }
    }

    /** An insight's story as the history record keeps it (RecognitionTask 4's snapshot). */
    public static RadioBrowserClient storySnapshot(RecognitionData story) {
        List<NamePair> sources = new ArrayList<>();
        for (TrimmedPair source : (List<TrimmedPair>) story.context) {
            sources.add(new NamePair(source.key, source.value));
        }
        return new RadioBrowserClient((String) story.prefsName, (List) story.prefs, (List) story.editor, sources);
    }

    /** An insight's source (MenuClickListener): its link opened in the app that takes it. */
    public void selectMenuValue(String url) {
        openLink(url);
    }
}
