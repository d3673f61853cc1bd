/*
 * Runs one of several MainActivity actions, chosen by the code given at construction. Each branch
 * reads and writes fields on the activity and its helpers directly: the player, the search box,
 * the favorites filter, the level bars, and account and membership state. The branches that call
 * the API client end by passing a task to runOnUiThread, so their results reach the views on the
 * main thread. The instance itself keeps nothing between runs except the code and the activity.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.audio.Payload;

/**
 * One action per code; codes 4, 6 and the default (7) call the API client and hand UI work to
 * runOnUiThread, while 5 changes views directly. Codes 8 and 9 open the system settings (the app's
 * details, the location), as MainTask 4 and 5 do.
 */
public final class ActivityAction implements Runnable {
    /**
     * Selects the branch in run; any value without its own case falls to the default login branch.
     */
    public final int action;
    public final MainActivity activity;

    public ActivityAction(MainActivity mainActivity, int i) {
        this.action = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Success flag for case 6, handed to LoginRefreshTask together with orderMatches.
        boolean z;
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0:
                // Collapses the player only when it is expanded, so a repeated run does nothing.
                if (mainActivity.playerExpanded) {
                    mainActivity.setPlayerExpanded(false);
                    break;
                }
                break;
            case 1:
                // Focus comes first because showSoftInput works on the focused view; flag 1 is
                // SHOW_IMPLICIT, and a missing input method service just leaves the field focused.
                mainActivity.searchInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) mainActivity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(mainActivity.searchInput, 1);
                    break;
                }
                break;
            case 2:
                // Sentinel id meaning every favorite; it is set before renderFavorites so the list
                // redraws with that filter, then persistState saves the choice.
                mainActivity.selectedFavoriteGroup = "__favorite_group_all__";
                mainActivity.renderFavorites();
                mainActivity.persistState();
                break;
            case 3:
                // Sentinel id for favorites without a group, handled the same way as case 2.
                mainActivity.selectedFavoriteGroup = "__favorite_group_ungrouped__";
                mainActivity.renderFavorites();
                mainActivity.persistState();
                break;
            case 4:
                SongRecognitionService songRecognitionService = mainActivity.songRecognitionService;
                // pendingAuth holds the draft waiting for authorization and sampler holds the API
                // client; without both there is nothing to check and the case ends.
                FeedbackDraft feedbackDraft = (FeedbackDraft) songRecognitionService.pendingAuth;
                if (feedbackDraft != null && songRecognitionService.sampler != null) {
                    try {
                        ApiClient apiClient = (ApiClient) songRecognitionService.sampler;
                        String str = feedbackDraft.cacheKey;
                        String str2 = feedbackDraft.feedbackType;
                        ApiResult authStatus = apiClient.checkNeteaseAuth(str, str2);
                        boolean authorized = authStatus.success;
                        String str3 = authStatus.payload;
                        // Not yet authorized: the server's status text is stored on the draft for
                        // display, or a default waiting message when that text is blank.
                        if (!authorized) {
                            if (SongRecognitionService.trimOrEmpty(str3).isEmpty()) {
                                str3 = "等待网易云音乐授权";
                            }
                            songRecognitionService.updatePendingStatus(feedbackDraft, str3);
                        } else {
                            String str4 = feedbackDraft.cacheKey;
                            // Draft and sample are cleared before use, so a second run cannot
                            // collect the same sample again; a draft cancelled meanwhile is left.
                            LyricsResponse lyricsResponse;
                            synchronized (songRecognitionService) {
                                // This break leaves the whole switch, so a replaced draft also
                                // skips the playlist fetch below.
                                if (songRecognitionService.pendingAuth != feedbackDraft) {
                                    break;
                                }
                                songRecognitionService.pendingAuth = null;
                                lyricsResponse = (LyricsResponse) songRecognitionService.pendingSample;
                                songRecognitionService.pendingSample = null;
                            }
                            // With a saved sample the playlist collection goes ahead; without one
                            // only a message is recorded, either the server text or a default
                            // success text.
                            if (lyricsResponse != null) {
                                songRecognitionService.collectPlaylist(str4, lyricsResponse);
                            } else {
                                if (SongRecognitionService.trimOrEmpty(str3).isEmpty()) {
                                    str3 = "网易云音乐授权成功";
                                }
                                songRecognitionService.lastMessage = str3;
                            }
                            // metadataSource caches playlists per cache key, so a key is fetched
                            // only while it has no entry; keepEnabledTracks filters the result
                            // before it is stored.
                            if (!((LinkedHashMap) songRecognitionService.metadataSource).containsKey(str4) && apiClient != null) {
                                try {
                                    ((LinkedHashMap) songRecognitionService.metadataSource).put(str4, SongRecognitionService.keepEnabledTracks(apiClient.getNeteasePlaylists(str4)));
                                } catch (Exception e) {
                                    // Playlists are optional here; a failed fetch keeps the authorization result
                                }
                            }
                        }
                    } catch (Exception e2) {
                        // Any other failure keeps the draft, while it is still pending, and puts the
                        // error text in its status.
                        songRecognitionService.updatePendingStatus(feedbackDraft, "网易云音乐授权状态检查失败：" + e2.getMessage());
                    }
                    break;
                }
                break;
            case 5:
                // Animate the level bars towards new random heights
                ArrayList barViews = mainActivity.leftBars;
                ArrayList mirrorBarViews = mainActivity.rightBars;
                // Makes one random height per bar of the longer side; e.g. 8 left and 6 right bars
                // give 8 heights, and the right side uses the first 6, so bar i on both sides gets
                // the same height.
                ArrayList barHeights = RadioUtils.randomBarHeights(Math.max(0, Math.max(barViews.size(), mirrorBarViews.size())), mainActivity.barRandom);
                ValueAnimator valueAnimator = mainActivity.barAnimator;
                if (valueAnimator != null) {
                    // Stops the previous animation so it does not keep writing heights once the
                    // new one starts.
                    valueAnimator.cancel();
                }
                int count = Math.min(barViews.size(), barHeights.size());
                int mirrorCount = Math.min(mirrorBarViews.size(), barHeights.size());
                ArrayList fromHeights = new ArrayList();
                ArrayList toHeights = new ArrayList();
                ArrayList mirrorFromHeights = new ArrayList();
                ArrayList mirrorToHeights = new ArrayList();
                for (int i3 = 0; i3 < count; i3++) {
                    // Start heights are read from the current layout params in pixels and targets
                    // are converted from dp, so the listener interpolates between pixel values.
                    fromHeights.add(Integer.valueOf(((LinearLayout.LayoutParams) ((View) barViews.get(i3)).getLayoutParams()).height));
                    toHeights.add(Integer.valueOf(mainActivity.dp(((Integer) barHeights.get(i3)).intValue())));
                }
                for (int i4 = 0; i4 < mirrorCount; i4++) {
                    mirrorFromHeights.add(Integer.valueOf(((LinearLayout.LayoutParams) ((View) mirrorBarViews.get(i4)).getLayoutParams()).height));
                    mirrorToHeights.add(Integer.valueOf(mainActivity.dp(((Integer) barHeights.get(i4)).intValue())));
                }
                mainActivity.barAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                // The duration matches the 100 ms repost below, so each animation ends about when
                // the next run restarts it; the loop continues only while barHandler and barTask
                // are both set.
                mainActivity.barAnimator.setDuration(100L);
                mainActivity.barAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mainActivity.barAnimator.addUpdateListener(new PanelAnimationListener(mainActivity, fromHeights, toHeights, mirrorFromHeights, mirrorToHeights));
                mainActivity.barAnimator.start();
                Handler handler = mainActivity.barHandler;
                if (handler != null && mainActivity.barTask != null) {
                    handler.postDelayed(mainActivity.barTask, 100L);
                    break;
                }
                break;
            case 6:
                boolean orderMatches = false;
                // Signed in with an open order: the order is checked against the session, and
                // orderMatches receives whether the error code means a revoked session.
                if (mainActivity.isSignedIn() && mainActivity.accountState.pendingOrder != null) {
                    z = mainActivity.accountState.checkOrder(mainActivity.accountSession.session);
                    orderMatches = mainActivity.isSessionRevoked(mainActivity.accountState.errorCode);
                    // On success the new status replaces both the activity's entitlement and the
                    // membership cache.
                    if (z) {
                        MatchSettings matchSettings = mainActivity.accountState.status;
                        mainActivity.entitlement = matchSettings;
                        mainActivity.membership.cache = matchSettings;
                    }
                    if (z) {
                        mainActivity.dismissCheckout();
                        mainActivity.membership.clearPendingState();
                        ProSubscriptionController proSubscriptionController = mainActivity.membership;
                        proSubscriptionController.boundDeviceExceeded = false;
                        proSubscriptionController.userEmail = null;
                    } else if (mainActivity.accountState.orderClosed) {
                        mainActivity.dismissCheckout();
                        mainActivity.membership.clearPendingState();
                        mainActivity.membership.userEmail = mainActivity.accountState.errorMessage;
                    }
                } else {
                    ProSubscriptionController proSubscriptionController2 = mainActivity.membership;
                    z = false;
                    // Otherwise entitlements are polled only while membership is busy, has
                    // subscription info and a poll is due; level 4 at the current time counts as
                    // success, and an ApiException counts as failure without being shown.
                    if (proSubscriptionController2 != null && proSubscriptionController2.busy && proSubscriptionController2.subscriptionInfo != null && proSubscriptionController2.isPollingDue()) {
                        try {
                            proSubscriptionController2.applyCache(proSubscriptionController2.store.getEntitlements(proSubscriptionController2.config.accountId, proSubscriptionController2.config.channel));
                            if (proSubscriptionController2.cache.resolveLevel(System.currentTimeMillis()) == 4) {
                                proSubscriptionController2.clearPendingState();
                                proSubscriptionController2.boundDeviceExceeded = false;
                                proSubscriptionController2.userEmail = null;
                                z = true;
                            }
                        } catch (ApiException e3) {
                            z = false;
                        }
                    }
                }
                // Both branches report through LoginRefreshTask on the UI thread, even when
                // nothing was checked and both flags are false.
                mainActivity.runOnUiThread(new LoginRefreshTask(mainActivity, orderMatches, z));
                break;
            case 8:
                try {
                    // Opens this app's details page in system settings; a failure of
                    // startActivity, such as no activity handling the intent, becomes a toast.
                    Uri packageUri = Uri.fromParts("package", mainActivity.getPackageName(), null);
                    mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri));
                } catch (Exception e5) {
                    Toast.makeText(mainActivity, "无法打开应用设置，请手动前往系统设置开启定位", Toast.LENGTH_SHORT).show();
                }
                break;
            case 9:
                try {
                    // Opens the location settings screen; as in case 8, a failing startActivity
                    // becomes a toast.
                    mainActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                } catch (Exception e6) {
                    Toast.makeText(mainActivity, "无法打开定位设置，请手动前往系统设置开启", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                AccountSession checkoutState = mainActivity.accountSession;
                AccountKey accountKey = mainActivity.installation;
                // A missing installation gives an empty channel, which later fails with
                // DEVICE_ID_REQUIRED.
                String str5 = accountKey == null ? "" : accountKey.channel;
                int i6 = checkoutState.state;
                // Steps 2 and 4 mean a login is already running or finished
                if (i6 != 2 && i6 != 4) {
                    boolean z2 = false;
                    // State 3 means an earlier challenge is outstanding; it is dropped and the
                    // state reset to 1 so a new login can start.
                    if (i6 == 3) {
                        checkoutState.clearChallenge();
                        checkoutState.state = 1;
                    }
                    // When store.isAvailable is false the login fails at once, before any network
                    // call.
                    if (!checkoutState.store.isAvailable()) {
                        checkoutState.fail("WECHAT_NOT_INSTALLED");
                    } else {
                        String deviceId = RadioUtils.trimOrEmpty(str5);
                        if (!deviceId.isEmpty() && checkoutState.config != null) {
                            // State 2 is set before the network call, so a run that reads it
                            // meanwhile is skipped by the check above.
                            checkoutState.state = 2;
                            checkoutState.errorMessage = "";
                            try {
                                Payload loginPayload = checkoutState.config.startWechatLogin(deviceId);
                                String str6 = (String) loginPayload.secondary;
                                // Both parts of the payload must be non-empty; the challenge is
                                // kept in memory and saved with the device id before requestAuth
                                // receives the secondary part.
                                if (!((String) loginPayload.primary).isEmpty() && !str6.isEmpty()) {
                                    checkoutState.challenge = loginPayload;
                                    checkoutState.challengeState = deviceId;
                                    checkoutState.challengeStore.saveLoginChallenge(loginPayload, deviceId);
                                    // If requestAuth returns false the login fails; if it returns
                                    // true the state moves to 3, where the challenge waits for an
                                    // answer.
                                    if (!checkoutState.store.requestAuth(str6)) {
                                        checkoutState.fail("WECHAT_LAUNCH_FAILED");
                                    } else {
                                        checkoutState.state = 3;
                                    }
                                } else {
                                    checkoutState.fail("CHALLENGE_INVALID");
                                }
                            } catch (ApiException2 e4) {
                                String str7 = e4.code;
                                // A server error code is passed on when present; an empty code
                                // becomes LOGIN_START_FAILED.
                                if (!str7.isEmpty()) {
                                    z2 = true;
                                }
                                checkoutState.fail(z2 ? str7 : "LOGIN_START_FAILED");
                            }
                        } else {
                            checkoutState.fail("DEVICE_ID_REQUIRED");
                        }
                    }
                }
                // Posted on every path, including the skipped states 2 and 4, so the UI refreshes
                // from the session state after each run.
                mainActivity.runOnUiThread(new MainActionTask(mainActivity, 6));
                break;
        }
    }
}
