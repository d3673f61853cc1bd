/*
 * Runs one of many small activity jobs chosen by mode, serving both as handler callbacks and as
 * worker tasks. Two modes loop. Mode 10 animates the visualizer bars and posts the activity's
 * barTask again after 100 ms. The default mode refreshes progress and metadata and posts
 * progressTask every 500 ms while something plays. Mode 0 hands the blocking auth check in mode 9
 * to the worker. Mode 11 refreshes the account or polls membership, then reports back through
 * LoginStateUpdater. The other modes reset auth state, react to a phone binding result, close the
 * panel, open system settings, focus search or switch the favorite group.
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

import androidx.media3.common.Player;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MainTask implements Runnable {
    public final int mode;
    public final MainActivity activity;

    public MainTask(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // i indexes the right-bar loop in mode 10. updated is mode 11's result flag and is cleared
        // on every path where no entitlement change happened.
        int i = 0;
        boolean updated = true;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.neteaseAuthMessage = "";
                // The check itself runs on the worker through mode 9; when neteaseAuth is null,
                // clearing the message is all that happens.
                if (activity.neteaseAuth != null) {
                    activity.runOnWorker(new MainTask(9, activity));
                    return;
                }
                return;
            case 1:
                activity.neteaseAuthMessage = "";
                StringNormalizer stringNormalizer = activity.neteaseAuth;
                // Dropping both the pending auth and its pending action means a later mode 9 run
                // finds nothing to check and returns at once.
                synchronized (stringNormalizer) {
                    stringNormalizer.pendingAuth = null;
                    stringNormalizer.pendingAction = null;
                }
                stringNormalizer.statusMessage = "已取消网易云音乐授权";
                return;
            case 2:
                // The request flag is cleared first so new account actions are allowed whatever
                // the outcome.
                activity.accountRequestRunning = false;
                LyricsMatch lyricsMatch = activity.phoneBinding;
                // Status 5 is treated as success and refreshes the account. Any other status shows
                // describeError of the artist field, and status 3 also reopens the binding dialog
                // so the user can try again.
                if (lyricsMatch.status == 5) {
                    Toast.makeText(activity, "手机号绑定成功：" + activity.phoneBinding.album, Toast.LENGTH_SHORT).show();
                    activity.refreshAccount(false);
                    return;
                } else {
                    Toast.makeText(activity, MainActivity.describeError(lyricsMatch.artist), Toast.LENGTH_LONG).show();
                    if (activity.phoneBinding.status == 3) {
                        activity.showPhoneBindingDialog();
                        return;
                    }
                    return;
                }
            case 3:
                if (activity.panel.open) {
                    activity.setPanelOpen(false);
                    return;
                }
                return;
            case 4: {
                activity.getClass();
                try {
                    // Opens this app's details page in system settings; a failure of
                    // startActivity, such as no activity handling the intent, becomes a toast.
                    Uri packageUri = Uri.fromParts("package", activity.getPackageName(), null);
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri));
                    return;
                } catch (Exception e) {
                    Toast.makeText(activity, "无法打开应用设置，请手动前往系统设置开启定位", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 5: {
                activity.getClass();
                try {
                    activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    return;
                } catch (Exception e) {
                    Toast.makeText(activity, "无法打开定位设置，请手动前往系统设置开启", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            case 6:
                // Focus is requested before showSoftInput because the keyboard is shown for the
                // focused view. Without an InputMethodManager the field keeps focus but no
                // keyboard appears.
                activity.searchInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(activity.searchInput, 1);
                    return;
                }
                return;
            case 7: {
                // The two sentinel keys in modes 7 and 8 select all favorites or only the
                // ungrouped ones; the list is redrawn and the choice saved.
                activity.favoriteGroup = "__favorite_group_all__";
                activity.renderFavorites();
                activity.saveState();
                return;
            }
            case 8: {
                activity.favoriteGroup = "__favorite_group_ungrouped__";
                activity.renderFavorites();
                activity.saveState();
                return;
            }
            case 9:
                StringNormalizer authState = activity.neteaseAuth;
                FeedbackRequest feedbackRequest = (FeedbackRequest) authState.pendingAuth;
                // Nothing is checked unless both a pending request and an API client exist.
                if (feedbackRequest != null) {
                    ApiClient apiClient = (ApiClient) authState.api;
                    if (apiClient != null) {
                        try {
                            remote.ApiResult authResult = apiClient.checkNeteaseAuth(feedbackRequest.cacheKey, feedbackRequest.feedbackType);
                            boolean authorized = authResult.success;
                            String message = (String) authResult.payload;
                            // While not yet authorized, the pending request is rebuilt with the
                            // server message, or a default waiting text when that is blank. It
                            // keeps its cacheKey, type and description, so the next check asks
                            // about the same request.
                            if (!authorized) {
                                if (StringNormalizer.clean(message).isEmpty()) {
                                    message = "等待网易云音乐授权";
                                }
                                String feedbackType = feedbackRequest.feedbackType;
                                String description = feedbackRequest.description;
                                String cacheKey = feedbackRequest.cacheKey;
                                synchronized (authState) {
                                    if (authState.pendingAuth == feedbackRequest) {
                                        authState.pendingAuth = new FeedbackRequest(cacheKey, feedbackType, description, message, 0);
                                    }
                                }
                                return;
                            }
                            // On success the key is taken before pendingAuth is cleared. A stored
                            // pending action is then run for that key; otherwise only a status
                            // message is set, either the server text or a default success text.
                            String authorizedKey = feedbackRequest.cacheKey;
                            LyricsResolver lyricsResolver;
                            synchronized (authState) {
                                if (authState.pendingAuth != feedbackRequest) {
                                    return;
                                }
                                authState.pendingAuth = null;
                                lyricsResolver = (LyricsResolver) authState.pendingAction;
                                authState.pendingAction = null;
                            }
                            if (lyricsResolver != null) {
                                authState.runPendingAction(authorizedKey, lyricsResolver);
                            } else {
                                authState.statusMessage = StringNormalizer.clean(message).isEmpty() ? "网易云音乐授权成功" : message;
                            }
                            Map playlists = (LinkedHashMap) authState.playlists;
                            // Playlists are fetched once per authorized key. A failed fetch is
                            // ignored and leaves the key out of the map, so a later successful
                            // check fetches again.
                            if (!playlists.containsKey(authorizedKey) && apiClient != null) {
                                try {
                                    playlists.put(authorizedKey, StringNormalizer.toPlaylistList(apiClient.getNeteasePlaylists(authorizedKey)));
                                    return;
                                } catch (Exception e) {
                                    return;
                                }
                            }
                            return;
                        } catch (Exception e) {
                            // If the status call throws, the request stays pending and carries a
                            // message built from the exception text.
                            String failureMessage = "网易云音乐授权状态检查失败：" + e.getMessage();
                            String feedbackType = feedbackRequest.feedbackType;
                            String description = feedbackRequest.description;
                            String cacheKey = feedbackRequest.cacheKey;
                            synchronized (authState) {
                                if (authState.pendingAuth == feedbackRequest) {
                                    authState.pendingAuth = new FeedbackRequest(cacheKey, feedbackType, description, failureMessage, 0);
                                }
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            case 10:
                MainActivity mainActivity = activity;
                ArrayList leftBars = mainActivity.leftBars;
                ArrayList rightBars = mainActivity.rightBars;
                // barCount is the larger of the two bar lists. For example, 12 left and 10 right
                // bars give 12 random heights, and each side then animates min(its size, heights)
                // bars.
                int barCount = Math.max(0, Math.max(leftBars.size(), rightBars.size()));
                ArrayList heights = RadioUtils.randomBarHeights(barCount, mainActivity.barRandom);
                // A running animation is cancelled first so two animators never write to the same
                // bars.
                ValueAnimator previousAnimator = mainActivity.barAnimator;
                if (previousAnimator != null) {
                    previousAnimator.cancel();
                }
                int leftCount = Math.min(leftBars.size(), heights.size());
                int rightCount = Math.min(rightBars.size(), heights.size());
                ArrayList leftFrom = new ArrayList();
                ArrayList leftTo = new ArrayList();
                ArrayList rightFrom = new ArrayList();
                ArrayList rightTo = new ArrayList();
                for (int index = 0; index < leftCount; index++) {
                    // Start heights come from each bar's current layout params and targets are the
                    // random dp heights converted to pixels, so each frame can interpolate between
                    // them.
                    leftFrom.add(Integer.valueOf(((LinearLayout.LayoutParams) ((View) leftBars.get(index)).getLayoutParams()).height));
                    leftTo.add(Integer.valueOf(mainActivity.dpToPx(((Integer) heights.get(index)).intValue())));
                }
                while (i < rightCount) {
                    rightFrom.add(Integer.valueOf(((LinearLayout.LayoutParams) ((View) rightBars.get(i)).getLayoutParams()).height));
                    rightTo.add(Integer.valueOf(mainActivity.dpToPx(((Integer) heights.get(i)).intValue())));
                    i++;
                }
                // The 100 ms animation matches the 100 ms repost delay, so each tick starts a new
                // animation as the previous one ends.
                mainActivity.barAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                mainActivity.barAnimator.setDuration(100L);
                mainActivity.barAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                mainActivity.barAnimator.addUpdateListener(new PanelAnimationListener(mainActivity, leftFrom, leftTo, rightFrom, rightTo));
                mainActivity.barAnimator.start();
                Handler handler = mainActivity.barHandler;
                if (handler != null) {
                    // Rescheduling needs both the handler and barTask, so clearing either one
                    // stops the loop.
                    MainTask barTask = mainActivity.barTask;
                    if (barTask != null) {
                        handler.postDelayed(barTask, 100L);
                        return;
                    }
                    return;
                }
                return;
            case 11: {
                // With an account session and a controller, a refresh runs. A successful refresh
                // copies the new entitlement to the activity and to membership and resets the
                // membership flow. An awaiting-payment result also resets the flow but keeps the
                // controller message as the notice.
                if (activity.hasAccountSession()) {
                    LoginController loginController = activity.loginController;
                    if (loginController != null) {
                        boolean refreshed = loginController.refresh(activity.accountSession.session);
                        int authError = activity.isAuthError(activity.loginController.errorCode) ? 1 : 0;
                        if (refreshed) {
                            Entitlement2 entitlement2 = activity.loginController.entitlement;
                            activity.entitlement = entitlement2;
                            activity.membership.entitlement = entitlement2;
                        }
                        if (refreshed) {
                            activity.invalidateMembership();
                            activity.membership.reset();
                            activity.membership.activating = false;
                            activity.membership.notice = null;
                        } else if (activity.loginController.awaitingPayment) {
                            activity.invalidateMembership();
                            activity.membership.reset();
                            activity.membership.notice = activity.loginController.message;
                        }
                        activity.runOnUiThread(new LoginStateUpdater(activity, authError != 0, refreshed));
                        return;
                    }
                }
                ViewHolderRef viewHolderRef = activity.membership;
                // Otherwise membership is polled only when polling is on, a poll token exists and
                // canPoll allows it. updated stays true only when the fetched entitlement reports
                // status 4 at the current time.
                if (viewHolderRef != null && viewHolderRef.polling && viewHolderRef.pollToken != null && viewHolderRef.canPoll()) {
                    try {
                        ApiClient membershipApi = viewHolderRef.api;
                        SourceKey sourceKey = viewHolderRef.source;
                        viewHolderRef.applyEntitlements(membershipApi.getEntitlements(sourceKey.platform, sourceKey.songId));
                        if (viewHolderRef.entitlement.statusAt(System.currentTimeMillis()) == 4) {
                            viewHolderRef.reset();
                            viewHolderRef.activating = false;
                            viewHolderRef.notice = null;
                        } else {
                            updated = false;
                        }
                    } catch (ApiException e) {
                        // An ApiException counts as no update, and the UI still receives a
                        // LoginStateUpdater with updated false.
                        updated = false;
                    }
                } else {
                    updated = false;
                }
                activity.runOnUiThread(new LoginStateUpdater(activity, false, updated));
                return;
            }
            default: {
                // Progress and metadata are refreshed on every tick, before deciding whether to
                // continue.
                activity.updateProgress();
                activity.updateMetadata();
                // The loop continues while a station is set and playbackStatus reports active.
                // Failing that, it continues while the player is playing with a station set and a
                // non-blank stream URL. Otherwise it ends by not reposting.
                if (activity.currentStation == null || !activity.playbackStatus(true).active) {
                    Player player = activity.player;
                    if (player == null || !player.isPlaying() || activity.currentStation == null) {
                        return;
                    }
                    String streamUrl = activity.streamUrl;
                    if (streamUrl == null || streamUrl.trim().isEmpty()) {
                        return;
                    }
                }
                Handler progressHandler = activity.progressHandler;
                if (progressHandler != null) {
                    // Reposting progressTask every 500 ms gives two updates a second; a null
                    // handler ends the loop.
                    progressHandler.postDelayed(activity.progressTask, 500L);
                    return;
                }
                return;
            }
        }
    }
}
