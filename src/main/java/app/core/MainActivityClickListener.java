/*
 * Dispatches a click to one MainActivity action, chosen by the actionId fixed at construction, so
 * one listener class serves many buttons. Most cases call a single activity method, and several
 * ids share an action: 6, 7, 8 and 15 all close the page, and an unknown id collapses the player
 * the way 24 does. The longer cases build dialogs. These are a favorite-group menu whose choices
 * go to DialogClickListener, a confirmation before clearing recognition history, and a
 * phone-binding dialog that opens only for a valid session.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import analytics.EventReporter;

import fm.shiyin.android.AppUpdateManager;
import fm.shiyin.android.MainActivity;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MainActivityClickListener implements View.OnClickListener {

    public final int actionId;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Every case returns right after its action, so no case falls through into the next.
        switch (actionId) {
            case 0:
                activity.showHomePage();
                return;
            case 1:
                activity.openSearch();
                return;
            case 2:
                activity.openSearch();
                return;
            // The cast requires recentStations.entries to be an ArrayList. The list is emptied
            // before it is saved, so the stored copy is emptied too, and the views are redrawn
            // afterwards.
            case 3:
                ((ArrayList) activity.recentStations.entries).clear();
                activity.saveRecentStations();
                activity.updateRecentStationsView();
                activity.renderStations();
                return;
            case 4:
                // With no membership controller the click does nothing. Otherwise the device is
                // flagged as bound before page 4 is shown.
                ProSubscriptionController proController = activity.membership;
                if (proController != null) {
                    proController.deviceBound = true;
                    activity.showPage(4);
                }
                return;
            case 5:
                // The event is reported before the tab switch.
                EventReporter.report(activity.reportEvent);
                activity.selectTab(1);
                return;
            case 6:
                activity.closePage();
                return;
            case 7:
                activity.closePage();
                return;
            case 8:
                activity.closePage();
                return;
            case 9:
                activity.startRecognition(true);
                return;
            case 10:
                activity.openLogin(null);
                return;
            case 11:
                String currentGroupId = activity.selectedFavoriteGroup;
                Folder currentGroup = null;
                // The all and ungrouped sentinel ids never resolve to a Folder, so rename and
                // delete are offered only for a real group. An id that no longer matches any group
                // also leaves currentGroup null.
                if (currentGroupId != null && !"__favorite_group_all__".equals(activity.selectedFavoriteGroup) && !"__favorite_group_ungrouped__".equals(activity.selectedFavoriteGroup)) {
                    Iterator<Folder> it = activity.groupRepository.getGroups().iterator();
                    while (it.hasNext()) {
                        Folder candidate = it.next();
                        if (candidate.id.equals(activity.selectedFavoriteGroup)) {
                            currentGroup = candidate;
                            break;
                        }
                    }
                }
                boolean hasCurrentGroup = currentGroup != null;
                java.util.ArrayList<Label> groupItems = new java.util.ArrayList<>();
                // Each menu label carries a code: 1 for adding a group, 2 for renaming and 3 for
                // deleting the current one. With no current group, the menu holds only the add
                // entry.
                groupItems.add(new Label("新增分组", 1));
                if (hasCurrentGroup) {
                    groupItems.add(new Label("重命名当前分组", 2));
                    groupItems.add(new Label("删除当前分组", 3));
                }
                ProvinceBoundary groupMenuHelper = new ProvinceBoundary(groupItems, 3);
                java.util.ArrayList<String> groupMenuOptions = new java.util.ArrayList<>();
                // Dialog positions follow the order of groupMenuHelper.regions, which is the helper
                // passed to DialogClickListener, so the two lists stay aligned.
                for (Label groupItem : (List<Label>) groupMenuHelper.regions) {
                    groupMenuOptions.add(groupItem.text);
                }
                // currentGroup may be null here; the dialog listener receives it together with the
                // helper whose order matches the dialog items.
                new AlertDialog.Builder(activity).setTitle("收藏分组")
                        .setItems(Collections.unmodifiableList(groupMenuOptions).toArray(new String[0]), new DialogClickListener(activity, groupMenuHelper, currentGroup, 2))
                        .setNegativeButton("取消", null)
                        .show();
                return;
            case 12:
                // The query is emptied before performSearch runs, so the search sees an empty
                // input. ActivityAction is posted to the input's message queue, so it runs after
                // this click returns.
                activity.searchInput.setText("");
                activity.performSearch(true);
                View inputView = activity.searchInput;
                if (inputView != null) {
                    inputView.post(new ActivityAction(activity, 1));
                }
                return;
            case 13:
                // Clears the edit field and returns focus to it for new input.
                activity.editInput.setText("");
                activity.editInput.requestFocus();
                return;
            case 14:
                // The station list is re-rendered because its filter text has just changed.
                activity.filterInput.setText("");
                activity.renderStations();
                return;
            case 15:
                activity.closePage();
                return;
            case 16:
                // Nothing is cleared on this click. Only the dialog's clear button hands off to
                // DialogClickListener4 with mode 4; the cancel button just dismisses the dialog.
                new AlertDialog.Builder(activity).setTitle("清空全部识别历史？").setMessage("这项操作会同步到当前登录账号的其他设备。").setNegativeButton("取消", null).setPositiveButton("清空", new DialogClickListener4(activity, 4)).show();
                return;
            case 17:
                AppUpdateManager.check(activity, true);
                return;
            case 18:
                // Ids 18 and 19 lead to the same account page, just as 0 and 20 both show the home
                // page.
                activity.openAccountPage();
                return;
            case 19:
                activity.openAccountPage();
                return;
            case 20:
                activity.showHomePage();
                return;
            case 21:
                StationInfo selectedStation = activity.currentStation;
                // The isFavorite check keeps a station from being added twice. With no current
                // station, nothing happens.
                if (selectedStation != null && !activity.isFavorite(selectedStation)) {
                    activity.addFavorite(activity.currentStation);
                    activity.renderFavorites();
                    activity.renderStations();
                }
                return;
            case 22:
                activity.showStationEditor();
                return;
            case 23:
                // Ids 23 and 28 both open the sleep timer.
                activity.showSleepTimer();
                return;
            case 24:
                // Id 24 collapses and id 26 expands the player; the default branch also collapses
                // it.
                activity.setPlayerExpanded(false);
                return;
            case 25:
                activity.showShareSheet();
                return;
            case 26:
                activity.setPlayerExpanded(true);
                return;
            case 27:
                activity.showAboutPage();
                return;
            case 28:
                activity.showSleepTimer();
                return;
            // Cases 29 to 34 are the other version's (ActionClickListener 16, 19, 20, 21, 22 and 23):
            // the phone binding and the pages that this version lacks.
            case 29:
                // The bind-phone dialog opens only on the signed-in account's panel, with no account
                // request running and a valid session. Otherwise the click is ignored.
                if (activity.phoneBindingPanel != null && !activity.requestInFlight) {
                    AccountSession account = activity.accountSession;
                    if (account != null && account.isSessionValid()) {
                        activity.showPhoneDialog("绑定手机号", "绑定后，用这个手机号登录即可使用当前账户。", false, "发送验证码", new PhoneAuthCallback(0, activity));
                    }
                }
                return;
            case 30:
                activity.showRegisterPanel();
                return;
            case 31:
                activity.openPolicyPage();
                return;
            case 32:
                activity.openAgreement(false);
                return;
            case 33:
                activity.openHelpPage();
                return;
            case 34:
                activity.openAgreement(true);
                return;
            default:
                activity.setPlayerExpanded(false);
                return;
        }
    }
}
