/*
 * Runs one of many actions against a shared MainActivity, picked by actionId in run(); each
 * instance performs exactly one case and then returns. Most cases read and change fields on the
 * activity and its helpers, such as the membership holder, the login and NetEase sessions, the
 * lyric clock, the danmaku queue and the sleep timer. Several cases make blocking calls to API
 * clients (invite redemption, status fetch, login start, device unbind). Case 9 hands its outcome
 * to case 19 through runOnUiThread. Cases 12 and 15 load fixed sample tracks and, in case 15, a
 * full entitlement for previewing the player.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import java.util.List;

/**
 * Binds an action number to the activity so the action can be posted as a Runnable; cases chain by
 * building a new instance with another id, as case 9 does with 19.
 */
public final class ActivityActionTask implements Runnable {
    /**
     * Selects the switch case; any value other than 0 to 28 falls to the default branch, which
     * unbinds the device.
     */
    public final int actionId;
    public final MainActivity activity;

    public ActivityActionTask(int actionId, MainActivity activity) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity owner = activity;
        switch (actionId) {
            // A null player counts as not playing, so the button shows the paused state.
            case 0: { Player player = owner.player; owner.updatePlayButton(player != null && player.isPlaying()); return; }
            // Cases 1 and 7 do the same thing: both refresh the membership status.
            case 1: owner.membership.refreshStatus(); return;
            case 2: owner.membership.loadPlans(); return;
            case 3: {
                // The pending reference is cleared before any early return, so the task is never
                // left recorded as outstanding once it has fired.
                owner.pendingDanmakuTask = null;
                // None of these early returns reschedule, so danmaku ticks stop until something
                // else calls scheduleDanmaku.
                if (!owner.danmakuEnabled || !owner.danmakuVisible || owner.danmakuMessages.isEmpty()) return;
                Dialog dialog = owner.fullPlayerDialog;
                if (dialog == null || !dialog.isShowing()) return;
                // Take the next queued message in round-robin order.
                DanmakuQueue queue = owner.danmakuQueue;
                ArrayList items = queue.items;
                DanmakuMessage message = null;
                if (!items.isEmpty()) {
                    // The cursor can point past the end if the list shrank since the last tick, so
                    // it wraps to 0. Example: with 3 items and cursor 2, index 2 is taken and the
                    // cursor becomes (2+1)%3 = 0.
                    if (queue.cursor >= items.size()) queue.cursor = 0;
                    message = (DanmakuMessage) items.get(queue.cursor);
                    queue.cursor = (queue.cursor + 1) % items.size();
                }
                if (message == null) return;
                // A message that was just shown or is still on screen as a bubble is not shown
                // twice; the next tick is retried after 1600 ms. The cursor has already advanced,
                // so that tick picks the following message.
                if (owner.lastDanmakuId == message.id) { owner.scheduleDanmaku(1600L); return; }
                for (Bubble bubble : owner.activeBubbles) { if (bubble.messageId == message.id) { owner.scheduleDanmaku(1600L); return; } }
                owner.showDanmaku(message);
                return;
            }
            // The status text is set only when a stored cookie exists; an empty cookie leaves the
            // message unchanged.
            case 4: if (owner.neteaseSession.loadCookie(null).isEmpty()) return; owner.neteaseSession.statusMessage = "网易云音乐已授权"; return;
            case 5: {
                ViewHolderRef h = owner.membership;
                // Invite redemption needs the installation and device ids from deviceKey.
                if (!h.hasDeviceIdentity()) { h.inviteError = "未找到设备身份标识"; return; }
                String code = ViewHolderRef.normalizeInviteCode(h.inviteCodeInput);
                // An input that normalizes to empty is rejected before any network call, and
                // redeeming is cleared.
                if (code.isEmpty()) { h.inviteError = "请输入邀请码"; h.redeeming = false; return; }
                h.inviteError = null;
                // redeeming stays true for the whole blocking call; every exit below resets it.
                h.redeeming = true;
                try {
                    // If redeemInvite or applyResponse throws ApiException, control jumps to the
                    // catch, so the dialog and purchasePending are cleared only on success.
                    h.applyResponse(h.api.redeemInvite(code, h.deviceKey.installationId, h.deviceKey.deviceId));
                    h.redeeming = false;
                    h.inviteDialogOpen = false;
                    h.purchasePending = false;
                    h.onInviteRedeemed();
                } catch (ApiException exception) {
                    h.redeeming = false;
                    String body = exception.body;
                    // A 403 is treated as the device limit. The raw body goes to
                    // handleDeviceLimit, and the user sees a fixed message.
                    if (exception.statusCode == 403) {
                        h.handleDeviceLimit(body);
                        h.inviteError = "设备超限：当前订阅已绑定 1 台设备，请先解绑旧设备再绑定此设备。";
                    } else {
                        // Checks run in order and the first match wins: a 404 whose body is an
                        // HTML page, then error codes found as substrings of the body. A body
                        // containing both INVITE_CODE_USED and INVITE_CODE_EXPIRED gives the
                        // "used" text. Anything else appends the exception message.
                        h.inviteError = exception.statusCode == 404 && body.toLowerCase().contains("<!doctype html>") ? "邀请码服务暂不可用，请确认会员服务已更新并重启后再试。" : body.contains("INVITE_CODE_USED") ? "邀请码已被使用。" : body.contains("INVITE_CODE_EXPIRED") ? "邀请码已过期。" : body.contains("INVITE_CODE_REVOKED") ? "邀请码已失效。" : body.contains("INVITE_CODE_NOT_FOUND") ? "邀请码不存在，请检查后重试。" : "邀请码兑换失败: " + exception.getMessage();
                    }
                }
                return;
            }
            case 6: owner.openRecognition(); return;
            case 7: owner.membership.refreshStatus(); return;
            // Reconnects only while Objects.equals says the current stream URL still equals
            // activeStreamUrl; otherwise the queued reconnect does nothing beyond clearing
            // pendingReconnect.
            case 8: owner.pendingReconnect = null; if (java.util.Objects.equals(owner.currentStreamUrl(), owner.activeStreamUrl)) owner.reconnectStream(false); return;
            case 9: {
                AccountSession session = owner.wechatLogin;
                SourceKey key = owner.deviceKey;
                // A missing deviceKey yields an empty id, which later fails with
                // DEVICE_ID_REQUIRED.
                String deviceId = key == null ? "" : key.deviceId;
                // Every failure breaks out of this labeled block instead of returning, so case 19
                // is always posted afterwards.
                login: {
                    // States 2 and 4 are left untouched. State 3 is cancelled and reset to 1, so a
                    // fresh challenge is started.
                    if (session.state == 2 || session.state == 4) break login;
                    if (session.state == 3) { session.cancel(); session.state = 1; }
                    WeChatAuthHelper wechatAuth = session.wechat;
                    if (!wechatAuth.isInstalled()) { session.fail("WECHAT_NOT_INSTALLED"); break login; }
                    deviceId = RadioUtils.trimOrEmpty(deviceId);
                    // The id is checked after normalization, so an id that normalizes to empty
                    // also fails.
                    if (deviceId.isEmpty() || session.client == null) { session.fail("DEVICE_ID_REQUIRED"); break login; }
                    // State 2 is set and the old error cleared before the blocking startLogin
                    // call; a repeat run during the call hits the state-2 guard above.
                    session.state = 2;
                    session.errorCode = "";
                    try {
                        AccountApiClient accountClient = session.client;
                        AuthHolder.ChallengeResponse challenge = accountClient.startLogin(deviceId);
                        String openIdAppId = (String) challenge.appId;
                        // A challenge is usable only when both the nonce and the app id are
                        // non-empty.
                        if (((String) challenge.nonce).isEmpty() || openIdAppId.isEmpty()) { session.fail("CHALLENGE_INVALID"); break login; }
                        session.challenge = challenge;
                        session.challengeDeviceId = deviceId;
                        // The challenge and device id are stored and reported before launch, so
                        // they are recorded even when the launch then fails.
                        session.callbacks.onChallenge(challenge, deviceId);
                        if (!wechatAuth.launch(openIdAppId)) { session.fail("WECHAT_LAUNCH_FAILED"); break login; }
                        // State 3 means WeChat was launched and the result is awaited; a later run
                        // of this case cancels it.
                        session.state = 3;
                    } catch (AccountException exception) { String message = exception.code; session.fail(message.isEmpty() ? "LOGIN_START_FAILED" : message); }
                }
                // Case 19 clears loginInProgress, refreshes the account UI and shows a toast when
                // the state is 8.
                owner.runOnUiThread(new ActivityActionTask(19, owner));
                return;
            }
            // Switches to source mode 1, resets the selector, then reloads from the new source.
            case 10: owner.sourceMode = 1; owner.sourceSelector.reset(); owner.reloadSource(); return;
            case 11: owner.openSearch(); return;
            case 12: {
                // Shows a fixed sample track card; if no channel is selected, the first channel is
                // used so the card has one.
                owner.recognizedTrack = new TrackInfo("蓝色列车", "约翰·柯川", "Blue Train", "", "", "https://music.apple.com/song/blue-train", "", 0.0, System.currentTimeMillis(), 212457600000L);
                if (owner.currentChannel == null && !owner.channels.isEmpty()) owner.currentChannel = (Channel) owner.channels.get(0);
                if (owner.recognizedTrack != null) owner.showTrackCard(owner.buildTrackCard(owner.recognizedTrack));
                return;
            }
            case 13: {
                ViewHolderRef h = owner.membership;
                // Payment confirmation re-fetches the status instead of trusting the browser
                // checkout.
                if (!h.hasDeviceIdentity()) { h.paymentError = "未找到设备身份标识"; return; }
                h.paymentError = null;
                try {
                    h.applyResponse(h.api.fetchStatus(h.deviceKey.installationId, h.deviceKey.deviceId));
                    // Only entitlement level 4 at the current time counts as paid. Any other level
                    // leaves purchasePending set and asks the user to finish the checkout.
                    if (h.entitlement.levelAt(System.currentTimeMillis()) != 4) h.paymentError = "暂未检测到支付成功，请确认浏览器收银台已完成支付后再试。";
                    else {
                        h.onPaymentConfirmed();
                        h.purchasePending = false;
                        h.paymentError = null;
                    }
                } catch (ApiException exception) { h.paymentError = "刷新支付状态失败: " + exception.getMessage(); }
                return;
            }
            case 14: {
                LibraryStore library = owner.libraryStore;
                // Without a store, an inactive "local-cache" entitlement is used. The membership
                // holder gets the same instance, so both see one state before the three UI
                // refreshes.
                owner.entitlement = library == null ? Entitlement2.inactive("local-cache", 0L) : library.load(System.currentTimeMillis(), owner.isDebuggable());
                ViewHolderRef h = owner.membership;
                if (h != null) h.entitlement = owner.entitlement;
                owner.updateMembershipUi();
                owner.updateQuotaUi();
                owner.updatePlaybackUi();
                return;
            }
            case 15: {
                // Debug preview: grants a level-4 entitlement with fixed quotas.
                EnumMap<Quota, Integer> quotas = new EnumMap<>(Quota.class);
                quotas.put(Quota.CLOUD_RECOGNITION_MATCHES, 80);
                quotas.put(Quota.AI_ACTIONS, 10000);
                // The L suffixes keep the product in long arithmetic: 30*24*60*60*1000 =
                // 2,592,000,000 ms, which is above the int maximum of about 2.147e9.
                Long expiresAt = System.currentTimeMillis() + 30L * 24L * 60L * 60L * 1000L;
                LibraryStore library = owner.libraryStore;
                // The entitlement is only written and applied when a store exists, but the preview
                // track and lyrics below are set either way.
                if (library != null) {
                    Entitlement2 entitlement = new Entitlement2(4, expiresAt, null, quotas, System.currentTimeMillis(), "debug-recognition-full-player-preview");
                    library.save(entitlement);
                    owner.entitlement = entitlement;
                    ViewHolderRef h = owner.membership;
                    if (h != null) h.entitlement = entitlement;
                    // Recognition is unlocked and its paywall dropped only if the new entitlement
                    // passes the SHAZAM_RECOGNITION check.
                    if (entitlement.check(RadioFeature.SHAZAM_RECOGNITION, System.currentTimeMillis()).allowed) { owner.recognitionLocked = false; owner.recognitionPaywall = null; }
                }
                // LRC text with lines starting at 1, 4, 7, 10 and 13 seconds.
                String lyric = "[00:01.00]也挣扎 也牵挂 也不是办法\n"
                        + "[00:04.00]走也罢 留也罢 错了吗\n"
                        + "[00:07.00]今天涯 明天又天涯\n"
                        + "[00:10.00]狠狠一巴掌忘了吧\n"
                        + "[00:13.00]昏天又暗地 忍不住的流星";
                long now = System.currentTimeMillis();
                owner.recognizedTrack = new TrackInfo("天涯", "任贤齐", "影视歌全集", "", "", "https://music.apple.com/search?term=%E5%A4%A9%E6%B6%AF%20%E4%BB%BB%E8%B4%A4%E9%BD%90", lyric, 8.0, now, 946684800000L);
                owner.lyricsText = lyric;
                // The clock is anchored at now with position 8.0 and no offset, so the player
                // opens between the 7 s and 10 s lines.
                owner.lyricClock.anchorTime = now;
                owner.lyricClock.anchorPosition = 8.0;
                owner.lyricClock.offset = 0.0;
                owner.showFullPlayer();
                return;
            }
            case 16: {
                // Steps the lyric offset to the latest line that starts more than 1 s before the
                // current position. Example: starts [1,4,7,10] at position 8.5: 10 fails, 7 < 7.5
                // passes, so offset grows by 1.5. With no such line, offset grows by 90.
                List parsed = LyricParser.parseLrc(owner.lyricsText);
                long now = System.currentTimeMillis();
                List<Double> starts = owner.lyricClock.lineStartTimes(parsed, now);
                double position = owner.lyricClock.positionAt(now);
                for (int i = starts.size() - 1; i >= 0; i--) { if (starts.get(i) < position - 1.0) { owner.lyricClock.offset += position - starts.get(i); return; } }
                owner.lyricClock.offset += 90.0;
                return;
            }
            case 17: owner.membership.bindDevice(); return;
            case 18: if (owner.membership.openRequested && owner.membership != null) { owner.membership.openRequested = false; owner.openMembership(3); } return;
            // Runs on the UI thread after case 9; a toast is shown only for state 8, using the
            // stored error code.
            case 19: owner.loginInProgress = false; owner.refreshAccountUi(); if (owner.wechatLogin.state == 8) Toast.makeText(owner, MainActivity.wechatErrorMessage(owner.wechatLogin.errorCode), Toast.LENGTH_LONG).show(); return;
            case 20: MainActivity.refreshHome(owner); return;
            case 21:
                // An import source on the NetEase platform is replaced by LibraryStore.EMPTY;
                // sources from other platforms are kept.
                owner.importSource = (MusicPlatform) owner.importSource.platform == MusicPlatform.NETEASE ? LibraryStore.EMPTY : owner.importSource;
                String message = owner.neteaseSession != null ? MainActivity.orEmpty((String) owner.neteaseSession.statusMessage) : "";
                if (!message.isEmpty()) Toast.makeText(owner, message, Toast.LENGTH_SHORT).show();
                owner.refreshUi();
                // The labeled block lets the QR steps exit early without skipping the playlist
                // picker and the page check below.
                qrDialog:
                if (owner.neteaseSession != null && owner.neteaseSession.qrRequest != null) {
                    FeedbackRequest request = (FeedbackRequest) owner.neteaseSession.qrRequest;
                    String requestUid = MainActivity.orEmpty(request.loginKey);
                    // If a QR dialog was already shown for this login key, it is not opened again.
                    // An empty key is never treated as already shown.
                    if (!requestUid.isEmpty() && requestUid.equals(owner.shownQrKey)) break qrDialog;
                    String imageData = MainActivity.orEmpty(request.qrImageData);
                    Bitmap qrBitmap = null;
                    if (!imageData.isEmpty()) {
                        int commaIndex = imageData.indexOf(',');
                        // Drops everything up to the first comma, such as a data-URI header,
                        // before Base64 decoding; a comma as the last character leaves the string
                        // unchanged.
                        if (commaIndex >= 0 && commaIndex + 1 < imageData.length()) imageData = imageData.substring(commaIndex + 1);
                        try {
                            byte[] decodedBytes = Base64.decode(imageData, Base64.DEFAULT);
                            qrBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                        } catch (IllegalArgumentException ignored) { }
                    }
                    if (qrBitmap == null) {
                        Toast.makeText(owner, "无法显示网易云音乐授权二维码", Toast.LENGTH_SHORT).show();
                        break qrDialog;
                    }
                    // The key is recorded only after a bitmap decoded, so a failed decode is tried
                    // again on the next run.
                    owner.shownQrKey = requestUid;
                    String title = request.caption;
                    Dialog dialog = new Dialog(owner);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LinearLayout root = LayoutFactory.create(LinearLayout.VERTICAL, owner);
                    root.setPadding(owner.dp(18), owner.dp(18), owner.dp(18), owner.dp(18));
                    root.setBackground(owner.roundedBackground(0xF20A0A0F, 0x4000D9FF, owner.dp(20)));
                    TextView heading = owner.createText(17, 0xFFFFFFFF, Typeface.BOLD, "授权网易云音乐");
                    heading.setGravity(Gravity.CENTER);
                    root.addView(heading, new LinearLayout.LayoutParams(-1, -2));
                    TextView intro = owner.createText(13, 0xD9FFFFFF, Typeface.BOLD, "截图或保存二维码后，使用网易云音乐扫码登录。授权成功后回到拾音 FM 点“我已完成扫码”。");
                    intro.setGravity(Gravity.CENTER);
                    intro.setLineSpacing(owner.dp(2), 1.0f);
                    LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(-1, -2);
                    introParams.topMargin = owner.dp(10);
                    root.addView(intro, introParams);
                    FrameLayout qrPanel = new FrameLayout(owner);
                    qrPanel.setPadding(owner.dp(12), owner.dp(12), owner.dp(12), owner.dp(12));
                    qrPanel.setBackground(owner.roundedBackground(0xFFFFFFFF, 0x22FFFFFF, owner.dp(14)));
                    ImageView qrImage = new ImageView(owner);
                    qrImage.setImageBitmap(qrBitmap);
                    qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    qrPanel.addView(qrImage, new FrameLayout.LayoutParams(-1, -1));
                    LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(owner.dp(240), owner.dp(240));
                    qrParams.gravity = Gravity.CENTER_HORIZONTAL;
                    qrParams.topMargin = owner.dp(16);
                    root.addView(qrPanel, qrParams);
                    TextView summary = owner.createText(12, 0x99FFFFFF, Typeface.NORMAL, MainActivity.orEmpty(title));
                    summary.setGravity(Gravity.CENTER);
                    summary.setMaxLines(2);
                    summary.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
                    summaryParams.topMargin = owner.dp(10);
                    root.addView(summary, summaryParams);
                    Button saveButton = owner.createButton(false, "\u4fdd\u5b58\u4e8c\u7ef4\u7801\u5230\u76f8\u518c", 13);
                    // The save button passes the decoded bitmap to ViewClickAction with mode 6.
                    saveButton.setOnClickListener(new ViewClickAction(owner, qrBitmap, "netease", 6));
                    LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(-1, owner.dp(42));
                    saveParams.topMargin = owner.dp(16);
                    root.addView(saveButton, saveParams);
                    Button confirmButton = owner.createButton(true, "\u6211\u5df2\u5b8c\u6210\u626b\u7801", 13);
                    // The confirm button dismisses the dialog and runs MainTask 0; the cancel
                    // button runs MainTask 1.
                    confirmButton.setOnClickListener(new DialogDismissListener(dialog, new MainTask(0, owner), 1));
                    LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(-1, owner.dp(42));
                    confirmParams.topMargin = owner.dp(8);
                    root.addView(confirmButton, confirmParams);
                    MainTask cancelTask = new MainTask(1, owner);
                    Button cancelButton = owner.createButton(false, "\u53d6\u6d88\u6388\u6743", 13);
                    cancelButton.setOnClickListener(new DialogDismissListener(dialog, cancelTask, 2));
                    LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(-1, owner.dp(42));
                    cancelParams.topMargin = owner.dp(8);
                    root.addView(cancelButton, cancelParams);
                    dialog.setContentView(root);
                    // The same cancelTask runs when the dialog is cancelled by back or an outside
                    // tap, so every way of leaving without confirming runs it.
                    dialog.setOnCancelListener(new CancelRunnableListener(cancelTask));
                    dialog.show();
                    Window window = dialog.getWindow();
                    // Window settings are applied after show(); the transparent background lets
                    // the rounded root show, at 360dp wide and wrap-content high.
                    if (window != null) { window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); window.setLayout(owner.dp(360), -2); }
                }
                // Unlike the QR dialog, the playlist picker has no already-shown check, so each
                // run with a picker state opens a new dialog.
                if (owner.neteaseSession != null && owner.neteaseSession.playlistPicker != null) {
                    PlaylistCard cardState = (PlaylistCard) owner.neteaseSession.playlistPicker;
                    Dialog dialog = new Dialog(owner);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LinearLayout root = LayoutFactory.create(LinearLayout.VERTICAL, owner);
                    root.setPadding(owner.dp(18), owner.dp(18), owner.dp(18), owner.dp(18));
                    root.setBackground(owner.roundedBackground(0xF20A0A0F, 0x4000D9FF, owner.dp(20)));
                    root.addView(owner.createText(17, 0xFFFFFFFF, Typeface.BOLD, "\u9009\u62e9\u7f51\u6613\u4e91\u6b4c\u5355"), new LinearLayout.LayoutParams(-1, -2));
                    String summaryText = cardState.title + " \u00b7 " + cardState.subtitle;
                    TextView summary = owner.createText(12, 0x99FFFFFF, Typeface.NORMAL, summaryText);
                    summary.setSingleLine(true);
                    summary.setEllipsize(TextUtils.TruncateAt.END);
                    LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(-1, -2);
                    summaryParams.topMargin = owner.dp(6);
                    root.addView(summary, summaryParams);
                    // Exactly one body is shown: a spinner while loading, otherwise the error text
                    // if it is non-empty, otherwise the list.
                    if (cardState.loading) {
                        ProgressBar progressBar = new ProgressBar(owner);
                        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(owner.dp(36), owner.dp(36));
                        progressParams.gravity = Gravity.CENTER_HORIZONTAL;
                        progressParams.topMargin = owner.dp(24);
                        root.addView(progressBar, progressParams);
                    } else if (!MainActivity.orEmpty(cardState.error).isEmpty()) {
                        TextView errorView = owner.createText(13, 0xFFFFD23F, Typeface.BOLD, cardState.error);
                        errorView.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(-1, -2);
                        errorParams.topMargin = owner.dp(18);
                        root.addView(errorView, errorParams);
                    } else {
                        ScrollView scroll = new ScrollView(owner);
                        LinearLayout listLayout = LayoutFactory.create(LinearLayout.VERTICAL, owner);
                        listLayout.setPadding(0, owner.dp(12), 0, 0);
                        for (TextKey item : (List<TextKey>) cardState.playlists) {
                            Button row = owner.createButton(false, item.name + "  \u00b7  " + item.trackCount + " \u9996", 13);
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            row.setPadding(owner.dp(14), 0, owner.dp(14), 0);
                            // Playlists that are not selectable stay listed but are disabled and
                            // dimmed to 0.42 alpha.
                            row.setEnabled(item.selectable);
                            row.setAlpha(item.selectable ? 1.0f : 0.42f);
                            row.setOnClickListener(new ViewClickAction(owner, dialog, item, 7));
                            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, owner.dp(44));
                            rowParams.bottomMargin = owner.dp(8);
                            row.setLayoutParams(rowParams);
                            listLayout.addView(row);
                        }
                        scroll.addView(listLayout, new FrameLayout.LayoutParams(-1, -2));
                        // The list scrolls inside a fixed 280dp height, so long libraries don't
                        // grow the dialog.
                        root.addView(scroll, new LinearLayout.LayoutParams(-1, owner.dp(280)));
                    }
                    Button closeButton = owner.createButton(false, "\u5173\u95ed", 13);
                    closeButton.setOnClickListener(new DialogCloseListener(owner, dialog, 11));
                    LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(-1, owner.dp(42));
                    closeParams.topMargin = owner.dp(14);
                    root.addView(closeButton, closeParams);
                    dialog.setContentView(root);
                    dialog.show();
                    Window window = dialog.getWindow();
                    if (window != null) { window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); window.setLayout(owner.dp(360), -2); }
                }
                // Leaves page 7 for page 1 once no QR request is pending.
                if (owner.currentPage == 7 && owner.neteaseSession != null && owner.neteaseSession.qrRequest == null) owner.showPage(1);
                return;
            case 22: owner.setCompactMode(true); return;
            // Mirror of case 16: subtracts the gap to the first line starting more than 1 s after
            // the position. At 8.5 with starts [1,4,7,10], 10 > 9.5, so offset falls by 1.5; with
            // no such line it falls by 90.
            case 23: { List parsed = LyricParser.parseLrc(owner.lyricsText); long now = System.currentTimeMillis(); List<Double> starts = owner.lyricClock.lineStartTimes(parsed, now); double position = owner.lyricClock.positionAt(now); for (Double start : starts) { if (start > position + 1.0) { owner.lyricClock.offset -= start - position; return; } } owner.lyricClock.offset -= 90.0; return; }
            case 24: owner.setCompactMode(false); return;
            case 25: {
                SleepTimer timer = owner.sleepTimer;
                // An inactive timer only refreshes its UI and does not repost, so ticking stops.
                if (!timer.isActive()) { owner.updateSleepTimerUi(); return; }
                long now = System.currentTimeMillis();
                Long endTime = timer.endTime;
                // A null end time counts as expired; the remaining time is clamped so a past end
                // reads as 0.
                if ((endTime == null ? 0L : Math.max(0L, endTime.longValue() - now)) <= 0L) {
                    timer.endTime = null;
                    // Playback is paused and then stopped. This path does not repost the tick, so
                    // the timer ends here.
                    if (owner.player != null) { owner.player.pause(); owner.player.stop(); }
                    owner.updatePlaybackUi();
                    owner.updateSleepTimerUi();
                } else { owner.updateSleepTimerUi(); owner.handler.postDelayed(owner.sleepTimerTick, 1000L); }
                return;
            }
            // State 3 counts as success; any other state shows a toast built from the stored
            // error.
            case 26: owner.loginInProgress = false; if (owner.codeLogin.state == 3) owner.onCodeLoginSuccess(); else Toast.makeText(owner, MainActivity.loginErrorMessage(owner.codeLogin.error), Toast.LENGTH_LONG).show(); return;
            // Re-shows the recognized track card, then replaces an enabled open-id provider with a
            // disabled one and refreshes.
            case 27: if (owner.recognizedTrack != null) owner.showTrackCard(owner.buildTrackCard(owner.recognizedTrack)); HeytapOpenIdProvider cloudId = owner.openIdProvider; if (cloudId.enabled) { owner.openIdProvider = new HeytapOpenIdProvider(false); owner.refreshUi(); } return;
            // Same pattern as case 26, but the account UI is refreshed before checking state 3.
            case 28: owner.loginInProgress = false; owner.refreshAccountUi(); if (owner.accountLogin.state == 3) owner.onAccountLoginSuccess(); else Toast.makeText(owner, MainActivity.loginErrorMessage(owner.accountLogin.error), Toast.LENGTH_LONG).show(); return;
            default: {
                ViewHolderRef h = owner.membership;
                // Nothing happens without a device identity.
                if (!h.hasDeviceIdentity()) return;
                // The local entitlement is set to an inactive "unbind" one only after the server
                // call returns. On ApiException nothing changes locally and no notice is set.
                try {
                    h.api.unbindDevice(h.deviceKey.deviceId, h.deviceKey.deviceId);
                    h.entitlement = Entitlement2.inactive("unbind", System.currentTimeMillis());
                    // The inactive entitlement is saved when a store exists, so the unbound state
                    // is kept across reloads.
                    if (h.store != null) h.store.save(h.entitlement);
                    h.notice = "已解除本机会员绑定。若是误操作，可点击重新绑定本机恢复 Pro。";
                } catch (ApiException ignored) { }
                return;
            }
        }
    }
}
