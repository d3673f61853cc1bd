/*
 * Runs one of many MainActivity actions, chosen by the integer actionId fixed at construction, by
 * switching on it in run() and reading or writing the activity's fields directly. Most cases are a
 * single call. Others carry real logic: the progress and sleep-timer ticks repost themselves
 * through the activity's handlers, and the membership cases call the controller's ApiClient
 * synchronously and turn an ApiException's status and body into a stored error message. Case 17
 * builds the authorization QR and playlist dialogs, whose buttons run new MainActionTask instances
 * with ids 28 and 29. The two four-argument constructors fill generation, flag and station or
 * gate, which only cases 30 and 31 read.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.Player;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;

/**
 * Runnable that performs one of several MainActivity actions, selected by id.
 */
public final class MainActionTask implements Runnable {
    /**
     * Selects the switch case in run(); ids that match no case, including 29, fall into the
     * default branch, which cancels the pending authorization.
     */
    public final int actionId;
    /**
     * Activity whose fields every case reads and mutates; the action-31 constructor takes it from
     * callback.activity rather than from a parameter.
     */
    public final MainActivity activity;

    /**
     * With this form, generation stays 0, flag false, and station and gate null, so ids 30 and 31
     * are meant to come from their own constructors; case 31 dereferences gate.
     */
    public MainActionTask(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    /**
     * The four-argument forms' values: the generation they answer for, their flag (the stream is
     * compatible; the insight poll still runs), the station checked and the insight poll's gate.
     */
    public int generation;
    public boolean flag;
    public StationInfo station;
    public RequestGate gate;

    /** RecognitionTask 2's answer for stream check generation (action 30). */
    public MainActionTask(MainActivity activity, int generation, boolean compatible, StationInfo station) {
        // Chains to the base constructor with id 30, so run() hands these three values to
        // onStreamChecked.
        this(activity, 30);
        this.generation = generation;
        this.flag = compatible;
        this.station = station;
    }

    /** RetryTask's loading state of insight poll generation (action 31). */
    public MainActionTask(RequestGate gate, int generation, ActivityHolder2 callback, boolean loading) {
        // callback.activity is read before any field is set, so the callback must be non-null.
        this(callback.activity, 31);
        this.gate = gate;
        this.generation = generation;
        this.flag = loading;
    }

    @Override
    public void run() {
        final MainActivity m = activity;
        // Every case ends in its own return, so no case falls through into the next.
        switch (actionId) {
            case 0: { // playback progress tick
            // The UI and the lyric line are refreshed on every tick; the checks below only decide
            // whether another tick is queued.
            m.refreshPlayerUi();
            m.updateLyricLine();
            TrackInfo currentSong = m.currentRecognition;
            Handler handler = m.progressHandler;
            // While a recognition exists and syncState(true) reports active, the tick reposts
            // itself every 500 ms whatever the player is doing.
            if (currentSong != null && m.syncState(true).active) {
                if (handler != null) {
                    handler.postDelayed(m.progressTicker, 500L);
                }
                return;
            }
            // Otherwise the loop continues only while the player is playing a recognized song with
            // non-blank lyrics; any failed check returns without reposting, so the ticker stays
            // stopped until progressTicker is posted again elsewhere.
            if (m.player == null || !m.player.isPlaying()) return;
            if (m.currentRecognition == null) return;
            String lyrics = m.lyricsText;
            if (lyrics == null || lyrics.trim().isEmpty()) return;
            // A null progressHandler skips the repost, which also ends the loop.
            if (handler != null) {
                handler.postDelayed(m.progressTicker, 500L);
            }
            return;
        }
            case 1: {
            Player player = m.player;
            // A null player counts as not playing.
            m.updatePlayButton(player != null && player.isPlaying());
            return;
        }
            case 2: {
                m.membership.refreshSubscription();
                return;
            }
            case 3: {
                m.membership.endPurchaseFlow();
                return;
            }
            case 4: { // rotate to the next recent message
            // pendingComment is cleared before the guards, so it is null even when a guard below
            // returns early.
            m.pendingComment = null;
            // Rotation needs danmaku on, the page open, a non-empty buffer and a showing
            // full-player dialog.
            if (!m.danmakuEnabled || !m.pageOpen || m.pageItems.items.isEmpty()) return;
            Dialog dlg = m.fullPlayerDialog;
            if (dlg == null || !dlg.isShowing()) return;

            ChatMessage nextSong = null;
            RecentItemBuffer buffer = m.pageItems;
            ArrayList<ChatMessage> items = buffer.items;
            if (!items.isEmpty()) {
                // removedCount is the round-robin cursor; if the list shrank below it, the cursor
                // restarts at 0. Example: 3 items and cursor 5 give item 0, and the cursor becomes
                // 1.
                if (buffer.removedCount >= items.size()) {
                    buffer.removedCount = 0;
                }
                nextSong = (ChatMessage) items.get(buffer.removedCount);
                // Wraps at the list size: with 3 items, cursor 2 picks item 2 and moves the cursor
                // to 0.
                buffer.removedCount = (buffer.removedCount + 1) % items.size();
            }

            if (nextSong == null) return;

            long generation = m.activeCommentId;
            long messageId = nextSong.messageId;
            // A message that is already the active comment, or already among floatingComments, is
            // not shown again; the rotation waits 1600 ms and then tries the next item.
            if (generation != messageId) {
                boolean inGroup = false;
                Iterator it = m.floatingComments.iterator();
                while (it.hasNext()) {
                    if (((TrackEntry) it.next()).messageId == messageId) { inGroup = true; break; }
                }
                if (!inGroup) {
                    // Returns without calling scheduleNextComment; only the skip path below
                    // schedules the next rotation here.
                    m.showComment(nextSong);
                    return;
                }
            }
            m.scheduleNextComment(1600L);
            return;
        }
            case 5: {
                SongRecognitionService client = m.songRecognitionService;
                // A non-empty result from ensureAuthorized(null) stores a fixed status text in
                // lastMessage; an empty result leaves lastMessage as it was.
                if (!client.ensureAuthorized(null).isEmpty()) {
                    client.lastMessage = "\u7f51\u6613\u4e91\u97f3\u4e50\u5df2\u6388\u6743";
                }
                return;
            }
            case 6: {
            // Marks the request finished, then refreshes the account views; a long toast with the
            // session's error text appears only when the session state equals 8.
            m.requestInFlight = false;
            m.refreshAccountViews();
            AccountSession state = m.accountSession;
            if (state.state == 8) {
                Toast.makeText(m, MainActivity.errorMessage(state.errorMessage), Toast.LENGTH_LONG).show();
            }
            return;
        }
            case 7: {
            m.membership.refreshSubscription();
            return;
        }
            case 8: { // redeem invite code
                ProSubscriptionController controller = m.membership;
                // Without a configured identity, only errorMessage is set; busy is left as it was
                // and nothing is sent.
                if (!controller.isConfigured()) {
                    controller.errorMessage = "\u672a\u627e\u5230\u8bbe\u5907\u8eab\u4efd\u6807\u8bc6";
                } else {
                    // An invite code that is empty after normalizeInviteCode sets a prompt message
                    // and clears busy without calling the server.
                    String code = ProSubscriptionController.normalizeInviteCode(controller.inviteCodeInput);
                    if (code.isEmpty()) {
                        controller.errorMessage = "\u8bf7\u8f93\u5165\u9080\u8bf7\u7801";
                        controller.busy = false;
                    } else {
                        controller.errorMessage = null;
                        // busy stays true for the synchronous redeemInvite call; both the success
                        // path and the ApiException path reset it.
                        controller.busy = true;
                        try {
                            ApiClient api = controller.store;
                            AccountKey identity = controller.config;
                            // The redeem response replaces the controller's cache; only success
                            // hides the invite form and paywall and calls notifyChanged, while
                            // failures just set errorMessage.
                            controller.applyCache(api.redeemInvite(code, identity.accountId, identity.channel));
                            controller.busy = false;
                            controller.inviteFormVisible = false;
                            controller.paywallVisible = false;
                            controller.notifyChanged();
                        } catch (ApiException e) {
                            controller.busy = false;
                            String body = e.body;
                            int status = e.statusCode;
                            // On 403, parseBoundDevices reads the body before the fixed
                            // device-limit message is set.
                            if (status == 403) {
                                controller.parseBoundDevices(body);
                                controller.errorMessage = "\u8bbe\u5907\u8d85\u9650\uff1a\u5f53\u524d\u8ba2\u9605\u5df2\u7ed1\u5b9a 1 \u53f0\u8bbe\u5907\uff0c\u8bf7\u5148\u89e3\u7ed1\u65e7\u8bbe\u5907\u518d\u7ed1\u5b9a\u6b64\u8bbe\u5907\u3002";
                            } else {
                                // Checks run in order and the first match wins: a 404 whose
                                // lowercased body contains an HTML doctype, then INVITE_CODE_USED,
                                // EXPIRED, REVOKED and NOT_FOUND in the body; anything else gets a
                                // fixed prefix plus e.getMessage(). A body holding both USED and
                                // EXPIRED reports the USED message.
                                controller.errorMessage = status == 404 && body.toLowerCase().contains("<!doctype html>")
                                        ? "\u9080\u8bf7\u7801\u670d\u52a1\u6682\u4e0d\u53ef\u7528\uff0c\u8bf7\u786e\u8ba4\u4f1a\u5458\u670d\u52a1\u5df2\u66f4\u65b0\u5e76\u91cd\u542f\u540e\u518d\u8bd5\u3002"
                                        : body.contains("INVITE_CODE_USED")
                                        ? "\u9080\u8bf7\u7801\u5df2\u88ab\u4f7f\u7528\u3002"
                                        : body.contains("INVITE_CODE_EXPIRED")
                                        ? "\u9080\u8bf7\u7801\u5df2\u8fc7\u671f\u3002"
                                        : body.contains("INVITE_CODE_REVOKED")
                                        ? "\u9080\u8bf7\u7801\u5df2\u5931\u6548\u3002"
                                        : body.contains("INVITE_CODE_NOT_FOUND")
                                        ? "\u9080\u8bf7\u7801\u4e0d\u5b58\u5728\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\u3002"
                                        : "\u9080\u8bf7\u7801\u5151\u6362\u5931\u8d25: " + e.getMessage();
                            }
                        }
                    }
                }
                return;
            }
            case 9: {
            m.refreshMembership();
            return;
        }
            case 10: {
            // Drops the reference to this pending search task, then searches only when the current
            // text differs from lastSearchText by RadioUtils.isDifferentName.
            m.searchTask = null;
            if (RadioUtils.isDifferentName(m.getSearchText(), m.lastSearchText)) {
                m.performSearch(false);
                return;
            }
            return;
        }
            case 11: {
            // loadState is set to 1 before the loader is reset and the stations are reloaded.
            m.loadState = 1;
            m.stationLoader.reset();
            m.reloadStations();
            return;
        }
            case 12: {
            m.refreshPlayerUi();
            return;
        }
            case 13: { // show a sample recognized song
        // Sample track with an empty lyrics field, an offset of 0.0 and the current time as its
        // start.
        m.currentRecognition = new TrackInfo("\u84dd\u8272\u5217\u8f66", "\u7ea6\u7ff0\u00b7\u67ef\u5ddd", "Blue Train", "", "",
                "https://music.apple.com/song/blue-train", "", Double.valueOf(0.0), System.currentTimeMillis(), 212457600000L);
        // Falls back to the first station only when none is current and the list is non-empty;
        // otherwise currentStation may stay null.
        if (m.currentStation == null && !m.stations.isEmpty())
            m.currentStation = (StationInfo) m.stations.get(0);
        // currentRecognition was assigned just above, so this check always passes.
        if (m.currentRecognition != null)
            m.showRecognition(m.currentStation);
        return;
    }
            case 14: { // check whether the payment has completed
            ProSubscriptionController controller = m.membership;
            if (!controller.isConfigured()) {
                controller.errorMessage = "\u672a\u627e\u5230\u8bbe\u5907\u8eab\u4efd\u6807\u8bc6";
            } else {
                controller.errorMessage = null;
                try {
                    ApiClient api = controller.store;
                    AccountKey identity = controller.config;
                    // Fetches the entitlements, applies them, then resolves the level at the
                    // current time; only level 4 counts as a completed payment.
                    controller.applyCache(api.getEntitlements(identity.accountId, identity.channel));
                    if (controller.cache.resolveLevel(System.currentTimeMillis()) != 4) {
                        controller.errorMessage = "\u6682\u672a\u68c0\u6d4b\u5230\u652f\u4ed8\u6210\u529f\uff0c\u8bf7\u786e\u8ba4\u6d4f\u89c8\u5668\u6536\u94f6\u53f0\u5df2\u5b8c\u6210\u652f\u4ed8\u540e\u518d\u8bd5\u3002";
                    } else {
                        // On success, pending purchase state is cleared and the paywall hidden;
                        // any other level keeps the paywall and sets a message asking the user to
                        // retry.
                        controller.clearPendingState();
                        controller.paywallVisible = false;
                        controller.errorMessage = null;
                    }
                } catch (ApiException e) {
                    // An ApiException leaves the cache untouched and only sets a prefixed error
                    // message.
                    controller.errorMessage = "\u5237\u65b0\u652f\u4ed8\u72b6\u6001\u5931\u8d25: " + e.getMessage();
                }
            }
            return;
        }
            case 15: {
            // Loads membership from the store using the debug-unlock flag; without a store, falls
            // back to MatchSettings.create("local-cache", 0L).
            m.entitlement = m.membershipStore != null
                    ? m.membershipStore.loadMembership(System.currentTimeMillis(), m.isDebugUnlocked())
                    : MatchSettings.create("local-cache", 0L);
            // The same MatchSettings object is shared with the controller, so both see one
            // entitlement until either replaces it.
            if (m.membership != null)
                m.membership.cache = m.entitlement;
            m.refreshAccountViews();
            m.renderRecognition();
            m.refreshPlayerUi();
            return;
        }
            case 16: { // full-player preview with sample lyrics
            // Quota limits for the preview entitlement: 80 cloud matches and 10000 AI actions.
            EnumMap<QuotaType, Integer> quotaLimits = new EnumMap<QuotaType, Integer>(QuotaType.class);
            quotaLimits.put(QuotaType.CLOUD_RECOGNITION_MATCHES, 80);
            quotaLimits.put(QuotaType.AI_ACTIONS, 10000);
            // 30 days in milliseconds is 30*24*60*60*1000 = 2,592,000,000, which exceeds the int
            // range; the 30L literal keeps the product in long arithmetic.
            long previewExpiry = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
            // Without a store, no preview entitlement is saved or applied, but the preview track
            // and full player below are still shown.
            if (m.membershipStore != null) {
                // Level 4 is the same level that case 14 treats as paid, valid until
                // previewExpiry.
                MatchSettings previewCache = new MatchSettings(4, previewExpiry, null, quotaLimits,
                        System.currentTimeMillis(), "debug-recognition-full-player-preview");
                m.membershipStore.saveMembership(previewCache);
                m.entitlement = previewCache;
                if (m.membership != null)
                    m.membership.cache = previewCache;
                // Recognition is unblocked only if the preview entitlement reports the feature as
                // available at the current time; otherwise the block flags stay as they were.
                if (previewCache.checkAccess(ServiceFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).available) {
                    m.recognitionBlocked = false;
                    m.recognitionBlockReason = null;
                }
            }
            // One timestamp serves as both the track's start and lyricMatcher.startMillis, so the
            // lyric clock and the track agree.
            long previewOffsetMs = System.currentTimeMillis();
            m.currentRecognition = new TrackInfo(
                    "\u5929\u6daf", "\u4efb\u8d24\u9f50", "\u5f71\u89c6\u6b4c\u5168\u96c6", "", "",
                    "https://music.apple.com/search?term=%E5%A4%A9%E6%B6%AF%20%E4%BB%BB%E8%B4%A4%E9%BD%90",
                    "[00:01.00]\u4e5f\u6323\u624e \u4e5f\u7275\u6302 \u4e5f\u4e0d\u662f\u529e\u6cd5\n[00:04.00]\u8d70\u4e5f\u7f62 \u7559\u4e5f\u7f62 \u9519\u4e86\u5417\n[00:07.00]\u4eca\u5929\u6daf \u660e\u5929\u53c8\u5929\u6daf\n[00:10.00]\u72e0\u72e0\u4e00\u5df4\u638c\u5fd8\u4e86\u5427\n[00:13.00]\u660f\u5929\u53c8\u6697\u5730 \u5fcd\u4e0d\u4f4f\u7684\u6d41\u661f",
                    Double.valueOf(8.0),
                    previewOffsetMs,
                    946684800000L);
            // Same LRC text as the track's lyrics field: five lines at 00:01, 00:04, 00:07, 00:10
            // and 00:13.
            m.lyricsText = "[00:01.00]\u4e5f\u6323\u624e \u4e5f\u7275\u6302 \u4e5f\u4e0d\u662f\u529e\u6cd5\n[00:04.00]\u8d70\u4e5f\u7f62 \u7559\u4e5f\u7f62 \u9519\u4e86\u5417\n[00:07.00]\u4eca\u5929\u6daf \u660e\u5929\u53c8\u5929\u6daf\n[00:10.00]\u72e0\u72e0\u4e00\u5df4\u638c\u5fd8\u4e86\u5427\n[00:13.00]\u660f\u5929\u53c8\u6697\u5730 \u5fcd\u4e0d\u4f4f\u7684\u6d41\u661f";
            m.lyricMatcher.startMillis = Long.valueOf(previewOffsetMs);
            // An offset of 8.0 matches the track's Double value; latency is reset to 0 so jumps
            // made earlier by cases 22 and 24 do not carry over.
            m.lyricMatcher.offsetSeconds = Double.valueOf(8.0);
            m.lyricMatcher.latencySeconds = 0.0;
            m.showFullPlayer();
            return;
        }
            case 17: { // NetEase authorization state changed
            // A userDataStore belonging to MusicPlatform.NETEASE is replaced by
            // UserDataStore.EMPTY; others are kept.
            m.userDataStore = m.userDataStore.store == MusicPlatform.NETEASE ? UserDataStore.EMPTY : m.userDataStore;
            // A null service or an empty lastMessage shows no toast.
            String loginText = m.songRecognitionService != null ? MainActivity.orEmpty((String) m.songRecognitionService.lastMessage) : "";
            if (!loginText.isEmpty())
                Toast.makeText(m, loginText, Toast.LENGTH_SHORT).show();
            m.refreshUi();

            // pendingAuth carries the QR key in feedbackType, the image data in description and
            // the note text in contact.
            FeedbackDraft auth = m.songRecognitionService != null ? (FeedbackDraft) m.songRecognitionService.pendingAuth : null;
            if (auth != null) {
                String token = MainActivity.orEmpty(auth.feedbackType);
                // A dialog is shown once per key: a non-empty key equal to shownQrKey is skipped,
                // while an empty key is shown every time.
                if (token.isEmpty() || !token.equals(m.shownQrKey)) {
                    String qrUrl = MainActivity.orEmpty(auth.description);
                    Bitmap qr = null;
                    if (!qrUrl.isEmpty()) {
                        String b64 = qrUrl;
                        // strip a data-URI prefix such as "data:image/png;base64,"
                        int comma = b64.indexOf(',');
                        // Only the text after the first comma is kept, and only when something
                        // follows it; a string ending in a comma is decoded whole.
                        if (comma >= 0 && comma + 1 < b64.length())
                            b64 = b64.substring(comma + 1);
                        try {
                            // Invalid Base64 throws IllegalArgumentException and undecodable bytes
                            // make decodeByteArray return null; either way qr stays null and the
                            // failure toast appears.
                            byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
                            qr = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    if (qr == null) {
                        Toast.makeText(m, "\u65e0\u6cd5\u663e\u793a\u7f51\u6613\u4e91\u97f3\u4e50\u6388\u6743\u4e8c\u7ef4\u7801", Toast.LENGTH_SHORT).show();
                    } else {
                    // The key is recorded only once the dialog is actually built, so a failed
                    // decode is retried on the next change.
                    m.shownQrKey = token;
                    // Id 28 confirms the scan; id 29 matches no case and runs the default cancel
                    // branch.
                    MainActionTask scanDone = new MainActionTask(m, 28);
                    MainActionTask cancel = new MainActionTask(m, 29);
                    String note = auth.contact;
                    Dialog dialog = new Dialog(m);
                    dialog.requestWindowFeature(1);
                    LinearLayout root = LayoutFactory.linearLayout(m, 1);
                    root.setPadding(m.dp(18), m.dp(18), m.dp(18), m.dp(18));
                    root.setBackground(m.roundedBackground(-234223089, 1073797631, m.dp(20)));
                    TextView title = m.createText(17, -1, 1, "\u6388\u6743\u7f51\u6613\u4e91\u97f3\u4e50");
                    title.setGravity(Gravity.CENTER);
                    root.addView(title, new LinearLayout.LayoutParams(-1, -2));
                    TextView hint = m.createText(13, -637534209, 1, "\u622a\u56fe\u6216\u4fdd\u5b58\u4e8c\u7ef4\u7801\u540e\uff0c\u4f7f\u7528\u7f51\u6613\u4e91\u97f3\u4e50\u626b\u7801\u767b\u5f55\u3002\u6388\u6743\u6210\u529f\u540e\u56de\u5230\u62fe\u97f3 FM \u70b9\u201c\u6211\u5df2\u5b8c\u6210\u626b\u7801\u201d\u3002");
                    hint.setGravity(Gravity.CENTER);
                    hint.setLineSpacing(m.dp(2), 1.0f);
                    LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-1, -2);
                    hintLp.topMargin = m.dp(10);
                    root.addView(hint, hintLp);
                    FrameLayout qrFrame = new FrameLayout(m);
                    qrFrame.setPadding(m.dp(12), m.dp(12), m.dp(12), m.dp(12));
                    qrFrame.setBackground(m.roundedBackground(-1, 587202559, m.dp(14)));
                    ImageView qrView = new ImageView(m);
                    qrView.setImageBitmap(qr);
                    qrView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    qrFrame.addView(qrView, new FrameLayout.LayoutParams(-1, -1));
                    LinearLayout.LayoutParams qrLp = new LinearLayout.LayoutParams(m.dp(240), m.dp(240));
                    qrLp.gravity = 1;
                    qrLp.topMargin = m.dp(16);
                    root.addView(qrFrame, qrLp);
                    TextView noteView = m.createText(12, -1711276033, 0, MainActivity.orEmpty(note));
                    noteView.setGravity(Gravity.CENTER);
                    noteView.setMaxLines(2);
                    noteView.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams noteLp = new LinearLayout.LayoutParams(-1, -2);
                    noteLp.topMargin = m.dp(10);
                    root.addView(noteView, noteLp);
                    Button saveBtn = m.createButton(false, "\u4fdd\u5b58\u4e8c\u7ef4\u7801\u5230\u76f8\u518c", 13);
                    // The save button hands the bitmap and a tag string to ViewActionListener with
                    // mode 6.
                    saveBtn.setOnClickListener(new ViewActionListener(m, qr, "netease", 6));
                    LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(-1, m.dp(42));
                    saveLp.topMargin = m.dp(16);
                    root.addView(saveBtn, saveLp);
                    Button done = m.createButton(true, "\u6211\u5df2\u5b8c\u6210\u626b\u7801", 13);
                    // Confirming runs the scanDone task through DialogClickListener3 with mode 1;
                    // the cancel button uses the cancel task with mode 2.
                    done.setOnClickListener(new DialogClickListener3(dialog, scanDone, 1));
                    LinearLayout.LayoutParams doneLp = new LinearLayout.LayoutParams(-1, m.dp(42));
                    doneLp.topMargin = m.dp(8);
                    root.addView(done, doneLp);
                    Button cancelBtn = m.createButton(false, "\u53d6\u6d88\u6388\u6743", 13);
                    cancelBtn.setOnClickListener(new DialogClickListener3(dialog, cancel, 2));
                    LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(-1, m.dp(42));
                    cancelLp.topMargin = m.dp(8);
                    root.addView(cancelBtn, cancelLp);
                    dialog.setContentView(root);
                    // A back press or tap outside runs the same cancel task as the cancel button.
                    dialog.setOnCancelListener(new OnCancelAction(cancel));
                    dialog.show();
                    Window win = dialog.getWindow();
                    if (win != null) {
                        // A transparent window background lets the rounded root background show;
                        // the width is fixed at 360 dp.
                        win.setBackgroundDrawable(new ColorDrawable(0));
                        win.setLayout(m.dp(360), -2);
                    }
                    }
                }
            }

            // Playlist picker
            PlaybackInfo info = m.songRecognitionService != null ? (PlaybackInfo) m.songRecognitionService.logger : null;
            // Handled separately from the QR dialog above, so both can open in the same run; shows
            // a spinner while active, else the caption as an error when non-empty, else the
            // playlist list.
            if (info != null) {
                Dialog dialog = new Dialog(m);
                dialog.requestWindowFeature(1);
                LinearLayout root = LayoutFactory.linearLayout(m, 1);
                root.setPadding(m.dp(18), m.dp(18), m.dp(18), m.dp(18));
                root.setBackground(m.roundedBackground(-234223089, 1073797631, m.dp(20)));
                TextView title = m.createText(17, -1, 1, "\u9009\u62e9\u7f51\u6613\u4e91\u6b4c\u5355");
                root.addView(title, new LinearLayout.LayoutParams(-1, -2));
                TextView status = m.createText(12, -1711276033, 0, info.title + " \u00b7 " + info.subtitle);
                status.setSingleLine(true);
                status.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(-1, -2);
                statusLp.topMargin = m.dp(6);
                root.addView(status, statusLp);
                if (info.active) {
                    ProgressBar progress = new ProgressBar(m);
                    LinearLayout.LayoutParams progLp = new LinearLayout.LayoutParams(m.dp(36), m.dp(36));
                    progLp.gravity = 1;
                    progLp.topMargin = m.dp(24);
                    root.addView(progress, progLp);
                } else if (!MainActivity.orEmpty(info.caption).isEmpty()) {
                    TextView errorView = m.createText(13, -11713, 1, info.caption);
                    errorView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams errLp = new LinearLayout.LayoutParams(-1, -2);
                    errLp.topMargin = m.dp(18);
                    root.addView(errorView, errLp);
                } else {
                    ScrollView sv = new ScrollView(m);
                    LinearLayout listLayout = LayoutFactory.linearLayout(m, 1);
                    listLayout.setPadding(0, m.dp(12), 0, 0);
                    List<ProfileInfo> items = (List<ProfileInfo>) info.extra;
                    Iterator iter = items.iterator();
                    while (iter.hasNext()) {
                        ProfileInfo playlist = (ProfileInfo) iter.next();
                        // Each label is built from avatarUrl and level; playlists whose vip flag
                        // is false are disabled and drawn at 0.42 alpha.
                        Button btn = m.createButton(false, playlist.avatarUrl + "  \u00b7  " + playlist.level + " \u9996", 13);
                        btn.setGravity(Gravity.CENTER_VERTICAL);
                        btn.setPadding(m.dp(14), 0, m.dp(14), 0);
                        btn.setEnabled(playlist.vip);
                        btn.setAlpha(playlist.vip ? 1.0F : 0.42F);
                        // Picking a playlist passes the dialog and the playlist to
                        // ViewActionListener with mode 7.
                        btn.setOnClickListener(new ViewActionListener(m, dialog, playlist, 7));
                        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(-1, m.dp(44));
                        btnLp.bottomMargin = m.dp(8);
                        btn.setLayoutParams(btnLp);
                        listLayout.addView(btn);
                    }
                    sv.addView(listLayout, new FrameLayout.LayoutParams(-1, -2));
                    LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(-1, m.dp(280));
                    root.addView(sv, svLp);
                }
                Button closeBtn = m.createButton(false, "\u5173\u95ed", 13);
                closeBtn.setOnClickListener(new DialogClickListener3(dialog, null));
                LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(-1, m.dp(42));
                closeLp.topMargin = m.dp(14);
                root.addView(closeBtn, closeLp);
                dialog.setContentView(root);
                dialog.show();
                Window win = dialog.getWindow();
                if (win != null) {
                    win.setBackgroundDrawable(new ColorDrawable(0));
                    win.setLayout(m.dp(360), -2);
                }
            }

            // Once no authorization is pending, page 7 is left for page 1.
            if (m.currentPage == 7 && m.songRecognitionService != null && m.songRecognitionService.pendingAuth == null) {
                m.showPage(1);
            }
            return;
        }
            case 18: {
            m.setAutoRecognition(true);
            return;
        }
            case 19: {
            m.setAutoRecognition(false);
            return;
        }
            case 20: {
            MainActivity.restartRecognition(m);
            return;
        }
            case 21: {
            m.membership.beginPurchaseFlow();
            return;
        }
            case 22: { // jump the lyrics to the next line
        // Parses the lyrics, gets the matched line times for now and the current lyric position,
        // then adjusts latency to land on the next line.
        List<Money> lyricTimes = LrcParser.parse(m.lyricsText);
        long nowMs = System.currentTimeMillis();
        LyricMatcher matcher = m.lyricMatcher;
        List<Double> matches = matcher.matchingTimes(lyricTimes, nowMs);
        double drift = matcher.currentPosition(nowMs);
        Iterator it = matches.iterator();
        while (it.hasNext()) {
            Double roundedDrift = (Double) it.next();
            // The first time more than 1 s ahead wins and latency drops by the gap. Example:
            // position 10.0 with times 4, 7, 10.5, 13 skips 10.5 (not above 11) and takes 13, so
            // latency falls by 3.0.
            if (roundedDrift.doubleValue() > drift + 1.0) {
                matcher.latencySeconds = matcher.latencySeconds - (roundedDrift.doubleValue() - drift);
                return;
            }
        }
        // With no later line, latency drops by a fixed 90 s.
        matcher.latencySeconds = matcher.latencySeconds - 90.0;
        return;
    }
            case 23: {
            ProSubscriptionController controller = m.membership;
            if (controller.hasPending && controller != null) {
                controller.hasPending = true;
                m.updateSubscriptionView(3);
            }
            return;
        }
            case 24: { // jump the lyrics to the previous line
        List<Money> short90 = LrcParser.parse(m.lyricsText);
        long now2 = System.currentTimeMillis();
        LyricMatcher matcher2 = m.lyricMatcher;
        List<Double> times = matcher2.matchingTimes(short90, now2);
        double pos = matcher2.currentPosition(now2);
        // Scans backwards for the last time more than 1 s behind the position. Example: position
        // 10.0 with times 4, 7, 10.5 rejects 10.5, takes 7 (below 9.0) and adds 3.0 to latency.
        int index = times.size() - 1;
        while (index >= 0) {
            double t = times.get(index).doubleValue();
            if (t < pos - 1.0) {
                matcher2.latencySeconds = (pos - t) + matcher2.latencySeconds;
                return;
            }
            index--;
        }
        // With no earlier line, latency rises by a fixed 90 s.
        matcher2.latencySeconds = matcher2.latencySeconds + 90.0;
        return;
    }
            case 25: { // sleep timer tick
            // With no selection, only the display is refreshed and nothing is reposted, so the
            // tick loop ends.
            if (!m.timerPresets.hasSelection()) {
                m.updateTimerDisplay();
                return;
            }
            long minutesNow = System.currentTimeMillis();
            Long deadline = m.timerPresets.selectedMinutes;
            // selectedMinutes is compared with currentTimeMillis as an absolute deadline; a null
            // value or a past deadline gives 0. Example: 1500 ms left reposts, the next tick finds
            // 500 ms and reposts, and the tick after that stops playback.
            long meta = deadline == null ? 0L : Math.max(0L, deadline.longValue() - minutesNow);
            if (meta <= 0L) {
                // The selection is cleared before playback stops, so hasSelection is false once
                // the timer fires.
                m.timerPresets.selectedMinutes = null;
                if (m.player != null) {
                    m.player.pause();
                    m.player.stop();
                }
                m.refreshPlayerUi();
                m.updateTimerDisplay();
            } else {
                m.updateTimerDisplay();
                m.timerHandler.postDelayed(m.timerTask, 1000L);
            }
            return;
        }
            case 26: {
            TrackInfo reviveSong = m.currentRecognition;
            // Re-renders the current recognition against recognitionStation, then replaces a
            // pending refresh flag with a fresh non-pending one and refreshes once.
            if (reviveSong != null)
                m.showRecognition(m.recognitionStation);
            RefreshFlag recovered = m.refreshFlag;
            if (recovered.pending) {
                m.refreshFlag = recovered.pending ? new RefreshFlag(false) : recovered;
                m.refreshUi();
            }
            return;
        }
            case 27: { // unbind this device from the membership
            ProSubscriptionController controller = m.membership;
            if (controller.isConfigured()) {
                try {
                    ApiClient api = controller.store;
                    AccountKey identity = controller.config;
                    // On success, the cache is replaced by an "unbind" MatchSettings stamped now,
                    // saved when a deviceStore exists, and a rebind hint is set; an ApiException
                    // leaves everything unchanged and shows no message.
                    api.removeDevice(identity.channel, identity.accountId);
                    MatchSettings unbound = controller.cache = MatchSettings.create("unbind", System.currentTimeMillis());
                    UserDataStore store = controller.deviceStore;
                    if (store != null) {
                        store.saveMembership(unbound);
                    }
                    controller.pendingMessage = "\u5df2\u89e3\u9664\u672c\u673a\u4f1a\u5458\u7ed1\u5b9a\u3002\u82e5\u662f\u8bef\u64cd\u4f5c\uff0c\u53ef\u70b9\u51fb\u91cd\u65b0\u7ed1\u5b9a\u672c\u673a\u6062\u590d Pro\u3002";
                } catch (ApiException ignored) {
                }
            }
            return;
        }
            case 28: { // QR scan confirmed
            // Clearing shownQrKey lets the same key be shown again; the check runs only when
            // pendingAuth is a FeedbackDraft, which is false for null.
            m.shownQrKey = "";
            if (m.songRecognitionService != null && m.songRecognitionService.pendingAuth instanceof FeedbackDraft)
                m.checkNeteaseAuthorization((FeedbackDraft) m.songRecognitionService.pendingAuth);
            return;
        }
            case 30: { // the stream check's answer
            m.onStreamChecked(generation, flag, station);
            return;
        }
            case 31: { // the insight poll's loading state, for the current poll only
            // Stale generations are ignored, so an older poll cannot overwrite the loading state
            // of the current one.
            if (gate.isGeneration(generation)) {
                m.detailLoading = flag;
                m.refreshDetail();
            }
            return;
        }
            default: { // cancel NetEase authorization
            // Clears the shown key so a later QR can open, cancels the pending authorization and
            // stores a fixed status text in lastMessage.
            m.shownQrKey = "";
            SongRecognitionService client = m.songRecognitionService;
            client.cancelPendingAuthorization();
            client.lastMessage = "\u5df2\u53d6\u6d88\u7f51\u6613\u4e91\u97f3\u4e50\u6388\u6743";
            return;
        }
        }
    }
}
