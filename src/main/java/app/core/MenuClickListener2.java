/*
 * Click listener shared by many menu rows. actionId picks the branch, and target is cast to the
 * type that branch expects, so an id paired with the wrong target type throws ClassCastException
 * on click. Each branch routes into MainActivity, whether it opens links, switches category or
 * discover view mode, starts checkout, shows the album sheet, handles membership dialogs, selects
 * a matched track or offers sign-out.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import fm.shiyin.android.MainActivity;

import java.util.Iterator;


public final class MenuClickListener2 implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;
    public final Object target;

    public MenuClickListener2(MainActivity activity, Object target, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                MainActivity activity = this.activity;
        ItemModel item = (ItemModel) target;
        // sortOrder 3 starts in-app checkout and 4 starts web checkout; any other value opens
        // releaseDate as a link.
        int playlistId = item.sortOrder;
        if (playlistId == 3) {
            activity.startAppCheckout();
        } else if (playlistId == 4) {
            activity.startWebCheckout();
        } else {
            activity.openLink(item.releaseDate);
        }
                break;
            case 1:
                activity = this.activity;
                MusicCategory category = (MusicCategory) target;
        MusicCategory currentCategory = activity.stationCategory;
        // A reference comparison, so tapping the category already selected returns without
        // rendering again.
        if (currentCategory == category) return;

        activity.stationCategory = category;

        activity.renderContent();
                break;
            case 2:
                activity = this.activity;
        SearchResultEntry item1 = (SearchResultEntry) target;
        int selectedMode = item1.rank;
        // A rank of 0 is treated as mode 1, so the stored mode is never 0. For example rank 0
        // while discoverViewMode is already 1 returns at once, and nothing is saved or rendered.
        if (selectedMode == 0) {
            selectedMode = 1;
        }

        if (activity.discoverViewMode == selectedMode) return;

        activity.discoverViewMode = selectedMode;
        // Persists the mode under discover_view_mode as the key string from LayoutFactory.modeKey;
        // apply() writes asynchronously.
        activity.prefs.edit()
                .putString("discover_view_mode", LayoutFactory.modeKey(selectedMode))
                .apply();
        activity.renderContent();
                break;
            case 3:
                activity = this.activity;
                SongInfo work = (SongInfo) target;
        activity.openLink(work.url);
                break;
            case 4:
                activity = this.activity;
        Dialog bottomSheetDialog = new Dialog(activity);
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog finalDialog = bottomSheetDialog;
        TrackInfo3 album = (TrackInfo3) target;

        // Three ShareCardTask listeners for the same album, with modes 0, 1 and 2, are given to
        // buildAlbumSheet along with the dialog.
        ShareCardTask shareListener = new ShareCardTask(activity, album, 0);
        ShareCardTask saveArtworkListener = new ShareCardTask(activity, album, 1);

        ShareCardTask newViewListener = new ShareCardTask(activity, album, 2);

        View sheet = activity.buildAlbumSheet(finalDialog, shareListener, saveArtworkListener, newViewListener);

        bottomSheetDialog.setContentView(sheet);
        bottomSheetDialog.show();
        Window w = bottomSheetDialog.getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // -1 for both dimensions is MATCH_PARENT, so the transparent sheet window fills the
            // screen.
            w.setLayout(-1, -1);
        }
                break;
            case 5:
                MainActivity t14 = this.activity;
                // Inside the account flow, the tap marks membership as verified and switches to
                // account tab 3, but only when membership exists. Outside the flow it shows a
                // status dialog with a close button.
                if (t14.inAccountFlow) {
                    if (t14.membership != null) {
                        t14.membership.verified = true;
                        t14.showAccountTab(3);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(t14)
                            .setTitle(((MembershipStatus) target).sectionTitle)
                            .setMessage(((MembershipStatus) target).statusDetail)
                            .setNegativeButton("关闭", null);
                    // level chooses the extra button: 1 unbinds this device, 2 rebinds it and 3
                    // restores membership, using DialogClickListener4 actions 1, 2 and 3. Level 0
                    // or any other value shows only Close. For example level 2 gives
                    // deviceBusyState 1, which adds the rebind button.
                    int verifyState = ((MembershipStatus) target).level;
                    if (verifyState != 0) {
                        int deviceBusyState = verifyState - 1;
                        if (deviceBusyState != 0) {
                            if (deviceBusyState != 1) {
                                if (deviceBusyState == 2) {
                                    builder.setPositiveButton("恢复会员", new DialogClickListener4(t14, 3));
                                }
                            } else {
                                builder.setPositiveButton("重新绑定本机", new DialogClickListener4(t14, 2));
                            }
                        } else {
                            builder.setPositiveButton("解除本机绑定", new DialogClickListener4(t14, 1));
                        }
                    }
                    builder.show();
                }
                break;
            case 6:
                activity = this.activity;
                activity.openLink(((LinkItem) target).url);
                break;
            case 7:
                MainActivity test = this.activity;
                TrackMetadata fmTrack = (TrackMetadata) target;
                // Linear search by title with equals. The first match becomes the selection, is
                // converted to a playable and shown, and the loop stops; with no match nothing
                // changes.
                Iterator<TrackMetadata> it = test.matchCandidates.iterator();
                while (true) {
                    if (!it.hasNext()) break;
                    TrackMetadata candidate = it.next();
                    if (candidate.title.equals(fmTrack.title)) {
                        test.selectedMatchId = candidate.title;
                        test.selectedTrack = test.toPlayable(candidate);
                        test.applySelection(test.selectionView);
                        test.updateNowPlaying();
                        break;
                    }
                }
                break;
            case 8:
                activity = this.activity;
        // Sign-out is offered only when the info says logged in and the activity session is valid;
        // otherwise the account page opens. The dialog says only this device is signed out, and
        // the WeChat account and membership record are not deleted.
        if (((AccountInfo) target).loggedIn) {
            AccountSession state = activity.accountSession;
            if (state != null && state.isSessionValid()) {
                new AlertDialog.Builder(activity)
                        .setTitle("退出拾音 FM 账户")
                        .setMessage("只退出本机，不会删除微信账户或会员记录。")
                        .setPositiveButton("退出登录", new DialogClickListener4(activity, 0))
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                activity.openAccountPage();
            }
        } else {
            activity.openAccountPage();
        }
                break;
            default:
                activity = this.activity;
        LinkEntry item2 = (LinkEntry) target;
        activity.openLink(item2.url);
                break;
        }
    }

}
