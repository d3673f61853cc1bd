/*
 * Handles a tap on a service account row according to the action it was built with. Action 0 asks
 * for confirmation before revoking the account's authorization, handing the positive button to a
 * DialogActionListener with action 0. Any other action starts authorization through the activity
 * with the item's serviceId.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

import fm.shiyin.android.MainActivity;

/**
 * Click listener action.
 */
public final class AccountClickListener
        implements View.OnClickListener {
    /**
     * Constructor.
     *
     * @param item input item.
     */
    public AccountClickListener(MainActivity activity, ServiceAccount item,
                                int action) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    @Override public final void onClick(View view) {
        switch (action) {
            case 0 -> {
                // Only offer to revoke when the account is authorized and revocable.
                if (item != null && item.authorized && item.canAuthorize) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                            .setTitle("解除 " + item.providerName + " 授权")
                            .setMessage("只解除本机授权，不会删除网易云音乐/QQ 音乐中的歌曲、喜欢或歌单。")
                            .setPositiveButton("解除授权",
                                    new DialogActionListener(activity, item, 0))
                            .setNegativeButton("取消", null)
                            .create();
                    // Registered before show() so the button styling runs once the dialog's
                    // buttons exist.
                    dialog.setOnShowListener(new ButtonColorOnShowListener(dialog, 0));
                    dialog.show();
                }
            }
            // Arrow-form cases never fall through, so action 0 does nothing when the revoke check
            // fails and never reaches this authorize call.
            default -> activity.authorizeAccount(item.serviceId);
        }
    }
    public final int action;
    public final MainActivity activity;
    public final ServiceAccount item;
}
