/*
 * Turns button clicks into MainActivity actions, with the numeric action code chosen when the
 * listener is built. onClick reads the code and runs one branch that calls methods on the
 * activity. Most branches make one call. A few branches do more: they clear the selection, cancel
 * a running task, build the favorite-group menu, reset the search, or ask for confirmation before
 * clearing history. Several codes lead to the same screen, and any code outside 0–28 falls through
 * to the about panel.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import fm.shiyin.android.AppUpdateManager;
import fm.shiyin.android.MainActivity;

import java.util.Collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Picks the branch in onClick. It is fixed at construction, so each button needs its own
     * listener instance.
     */
    public final int action;

    public final MainActivity activity;

    public ActionClickListener(int action, MainActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity target = activity;
        switch (action) {
            case 0:
                ((ArrayList) target.selection.items).clear();
                target.saveSelection();
                target.updateSelectionBar();
                target.refreshList();
                break;
            case 1:
                ActiveTask task = target.activeTask;
                // Cancelling needs a running task: it sets the task's flag and then switches to
                // screen 4. With no task, the click does nothing.
                if (task != null) {
                    task.cancelled = true;
                    target.showScreen(4);
                }
                break;
            case 2:
                codes.CodeEnum.clear(target.currentCode);
                target.setMode(1);
                break;
            case 3:
                target.closePanel();
                break;
            case 4:
                target.closePanel();
                break;
            case 5:
                target.closePanel();
                break;
            case 6:
                target.startListening(true);
                break;
            case 7:
                target.openDetail(null);
                break;
            case 8:
                String currentGroupId = target.currentFavoriteGroupId;
                FavoriteGroup currentGroup = null;
                // The two sentinel ids never match a real group. In either case currentGroup stays
                // null, and the menu offers only adding a group.
                if (currentGroupId != null && !"__favorite_group_all__".equals(currentGroupId)
                        && !"__favorite_group_ungrouped__".equals(target.currentFavoriteGroupId)) {
                    // Linear search by id. If no group has the current id, currentGroup stays
                    // null, the same as for the sentinels.
                    Iterator<FavoriteGroup> groupIterator = target.favoriteStore.getGroups().iterator();
                    while (true) {
                        if (!groupIterator.hasNext()) {
                            break;
                        }
                        FavoriteGroup candidate = groupIterator.next();
                        if (candidate.id.equals(target.currentFavoriteGroupId)) {
                            currentGroup = candidate;
                            break;
                        }
                    }
                }

                boolean hasCurrentGroup = currentGroup != null;
                ArrayList<MenuOption> groupMenuItems = new ArrayList<>();
                // The menu always has option 1. Options 2 and 3 are added only for a real group,
                // so with "all" selected the menu has a single entry.
                groupMenuItems.add(new MenuOption("新增分组", 1));
                if (hasCurrentGroup) {
                    groupMenuItems.add(new MenuOption("重命名当前分组", 2));
                    groupMenuItems.add(new MenuOption("删除当前分组", 3));
                }

                ProvinceBoundary groupMenuInfo = new ProvinceBoundary(groupMenuItems, 3);
                ArrayList<String> menuTitles = new ArrayList<>();
                List<MenuOption> menuRegions = groupMenuInfo.regions;
                for (int i = 0; i < menuRegions.size(); i++) {
                    MenuOption item = menuRegions.get(i);
                    menuTitles.add(item.title);
                }
                // The labels keep the order of groupMenuInfo.regions. The dialog's clicked index
                // therefore lines up with the MenuOption that DialogClickListener receives in
                // groupMenuInfo.
                String[] labels = (String[]) Collections.unmodifiableList(menuTitles)
                        .toArray(new String[0]);

                new AlertDialog.Builder(target)
                        .setTitle("收藏分组")
                        .setItems(labels, new DialogClickListener(target, groupMenuInfo, currentGroup, 2))
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case 9:
                // Clears the query and reruns the search. MainTask 6 is then posted to the input
                // view's queue, so it runs on the UI thread after this click handler has returned.
                target.searchInput.setText("");
                target.performSearch(true);
                View searchInput = target.searchInput;
                if (searchInput != null) {
                    searchInput.post(new MainTask(6, target));
                }
                break;
            case 10:
                target.editInput.setText("");
                target.editInput.requestFocus();
                break;
            case 11:
                target.filterInput.setText("");
                target.refreshList();
                break;
            case 12:
                target.closePanel();
                break;
            case 13:
                // Nothing is cleared from this branch itself: only the positive button runs
                // ActivityDialogListener 5. Cancel just closes the dialog.
                new AlertDialog.Builder(target)
                        .setTitle("清空全部识别历史？")
                        .setMessage("这项操作会同步到当前登录账号的其他设备。")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("清空", new ActivityDialogListener(5, target))
                        .show();
                break;
            case 14:
                AppUpdateManager.check(target, true);
                break;
            case 15:
                target.showAccountPanel();
                break;
            case 16:
                MainActivity targetx = activity;
                // The bind-phone dialog opens only when a profile is loaded, no account operation
                // is in progress and the session is valid. Otherwise the click is ignored.
                if (targetx.accountProfile != null && !targetx.accountBusy) {
                    AccountSession account = targetx.accountSession;
                    if (account != null && account.isSessionValid()) {
                        targetx.showPhoneDialog(
                                "绑定手机号",
                                "绑定后，用这个手机号登录即可使用当前账户。",
                                false,
                                "发送验证码",
                                new PhoneAuthCallback(0, targetx)
                        );
                    }
                }
                break;
            // Codes 17 and 18 both open login. Likewise 20/25, 21/26, 22/27 and 23/28 share their
            // targets, and 24 does the same as the default.
            case 17:
                target.showLoginPanel();
                break;
            case 18:
                target.showLoginPanel();
                break;
            case 19:
                target.showRegisterPanel();
                break;
            case 20:
                target.openPolicyPage();
                break;
            case 21:
                target.openAgreement(false);
                break;
            case 22:
                target.openHelpPage();
                break;
            case 23:
                target.openAgreement(true);
                break;
            case 24:
                target.showAboutPanel();
                break;
            case 25:
                target.openPolicyPage();
                break;
            case 26:
                target.openAgreement(false);
                break;
            case 27:
                target.openHelpPage();
                break;
            case 28:
                target.openAgreement(true);
                break;
            default:
                target.showAboutPanel();
                break;
        }
    }
}
