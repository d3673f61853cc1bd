/*
 * Click listener shared by account, sheet, platform, favorite and image-saving views. actionId
 * selects the branch, and target and payload are cast to the types that branch expects. target is
 * most often the dialog being acted on and payload its data. Slow work is started on named threads
 * or handed to runWithSignIn or runInBackground. The click itself only sets flags, refreshes views
 * and builds dialogs.
 */
package app.core;

import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.s_2;
import androidx.media3.common.util.e_2;
import androidx.media3.exoplayer.analytics.x_2;

import fm.shiyin.android.MainActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ViewActionListener implements View.OnClickListener {
    public final int actionId;
    public final MainActivity activity;
    public final Object target;
    public final Object payload;

    /**
     * Types target as a Dialog. The second constructor accepts any object, which the favorite
     * button, file name and profile branches need.
     */
    public ViewActionListener(MainActivity activity, Dialog target, Object payload, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.target = target;
        this.payload = payload;
    }

    public ViewActionListener(MainActivity activity, Object payload, Object target, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
        this.payload = payload;
        this.target = target;
    }

    @Override
	public final void onClick(View v) {
        switch (actionId) {
            case 0:
        MainActivity m = activity;
        EditText input_1 = (EditText) payload;
        Dialog dialog_1    = (Dialog) target;
        ProSubscriptionController ps = m.membership;
        // The typed device id is stored and the pending flag set before views refresh, so the UI
        // shows the busy state. A signed-out user goes through runWithSignIn with a login action
        // and a cancel action; otherwise a thread named ShiyinFM-AccountInvite is started with the
        // device id and dialog.
        ps.deviceId = input_1.getText().toString();
        ps.hasPending = true;
            m.refreshAccountViews();
        String did = m.membership.deviceId;
        if (!m.isSignedIn()) {
            MainActionTask loginAction = new MainActionTask(m, 8);
            DialogAction2 cancelAction = new DialogAction2(m, dialog_1, 1);
            m.runWithSignIn(dialog_1, loginAction, cancelAction);
        } else {
            new Thread(new e_2(m, did, dialog_1, 8), "ShiyinFM-AccountInvite").start();
        }
                break;
            case 1:
        MainActivity this_3 = activity;
        Dialog drawerAnimListener1 = (Dialog) target;
        // sheetDismissing is set before the animation, so a second tap during the slide-out
        // returns here and does not start another animation.
        if (drawerAnimListener1 == null || !drawerAnimListener1.isShowing() || this_3.sheetDismissing) {
            return;
        }
        this_3.sheetDismissing = true;
        x_2 drawerAnimEndListener = new x_2(3, drawerAnimListener1);
        LinearLayout drawerPanelView = (LinearLayout) payload;
        // Slides by the larger of screen height and panel height, so the panel leaves the screen
        // completely. For example a 2400 px screen and a 900 px panel move 2400 px over 250 ms
        // while fading out, and the end action runs afterwards.
        int h1 = this_3.getResources().getDisplayMetrics().heightPixels;
        int h2 = drawerPanelView.getHeight();
        int h1Max = Math.max(h1, h2);
        drawerPanelView.setAlpha(1.0f);
        drawerPanelView.setTranslationY((h1Max * 0f));

        ViewPropertyAnimator animator = drawerPanelView.animate()
                .alpha(0f)
                .translationY((h1Max * 1f))
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator());

        animator.withEndAction(drawerAnimEndListener);
        animator.start();
                break;
            case 2:
        MainActivity m4 = activity;
        Dialog dialog_2 = (Dialog) target;
        dialog_2.dismiss();
        // The dialog always closes first. A checkout already running makes the tap a no-op, and
        // without sign-in or account state the account page opens instead.
        if (m4.checkoutRunning) return;
        if (!m4.isSignedIn()||m4.accountState==null ) {
            m4.openAccountPage();
            return;
        }

        // Set before the thread starts, so repeated taps are ignored until AccountTask mode 1
        // resets it. userEmail is cleared so an old value is not shown during checkout.
        m4.checkoutRunning = true;
        m4.membership.userEmail = null;
        m4.refreshAccountViews();

        Dialog d = (Dialog) payload;
        new Thread(new DialogAction2(m4, d, 4), "ShiyinFM-AccountCheckout").start();
                break;
            case 3:
        MainActivity main = activity;
        ProSubscriptionController subCtrl = main.membership;
        // loading is set and views are refreshed before runWithSignIn. That call receives a
        // success action built from the payload string and MainActionTask 23 as its other action.
        subCtrl.loading = true;
        main.refreshAccountViews();

        String str = (String) payload;
        s_2 successAction = new s_2(main, str, 9);

        MainActionTask failAction = new MainActionTask(main, 23);

        Dialog dlg = (Dialog) target;
        main.runWithSignIn(dlg, successAction, failAction);
                break;
            case 4:
        MainActivity main444 = activity;
        MusicPlatform netease1 = MusicPlatform.NETEASE;
        MusicPlatform platform = (MusicPlatform) payload;
        UserProfile profile = (UserProfile) target;
        String intro  = profile.avatarUrl;
        String nick  = profile.displayName;
        // NetEase gets a sheet with open, add-to-liked and add-to-playlist buttons. QQ gets an
        // open button and two rows marked as not yet available. Any other platform connects
        // directly. The subtitle joins displayName and avatarUrl with a dot on one line,
        // ellipsized at the end.
        if (platform == netease1) {
            Dialog drawerDialog = new Dialog(main444);
            drawerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = LayoutFactory.linearLayout(main444, LinearLayout.VERTICAL);
            root.setPadding(main444.dp(18), main444.dp(16), main444.dp(18), main444.dp(16));
            root.setBackground(main444.roundedBackground(-234223089, 1090481003, main444.dp(18)));

            root.addView(main444.createText(16, -1, Typeface.BOLD, "网易云音乐"), new LinearLayout.LayoutParams(-1, -2));

            TextView sub = main444.createText(12, -1711276033, Typeface.NORMAL, nick + " · " + intro);
            sub.setSingleLine(true);
            sub.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-1, -2);
            subLp.topMargin = main444.dp(6);
            root.addView(sub, subLp);

            root.addView(main444.createSheetButton("打开网易云音乐", new DialogAction2(main444, drawerDialog, 5)), main444.sheetButtonParams(true));
            root.addView(main444.createSheetButton("添加到红心", new DialogConfirmAction(main444, drawerDialog, profile, 0)), main444.sheetButtonParams(false));
            root.addView(main444.createSheetButton("收藏到歌单", new DialogConfirmAction(main444, drawerDialog, profile, 1)), main444.sheetButtonParams(false));

            drawerDialog.setContentView(root);
            drawerDialog.show();
            Window window = drawerDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Fixed width of 260 dp and wrapped height. The transparent window background lets
                // the rounded root background show.
                window.setLayout(main444.dp(260), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else if (platform == MusicPlatform.QQ) {
            Dialog d1 = new Dialog(main444);
            d1.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root1 = LayoutFactory.linearLayout(main444, LinearLayout.VERTICAL);
            root1.setPadding(main444.dp(18), main444.dp(16), main444.dp(18), main444.dp(16));
            root1.setBackground(main444.roundedBackground(-234223089, 1073797631, main444.dp(18)));

            root1.addView(main444.createText(16, -1, Typeface.BOLD, "QQ 音乐"), new LinearLayout.LayoutParams(-1, -2));

            TextView sub1 = main444.createText(12, -1711276033, Typeface.NORMAL, nick + " · " + intro);
            sub1.setSingleLine(true);
            sub1.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams subLp1 = new LinearLayout.LayoutParams(-1, -2);
            subLp1.topMargin = main444.dp(6);
            root1.addView(sub1, subLp1);

            DialogAction2 closeAction = new DialogAction2(main444, d1, 6);
            Button b1 = main444.createButton(false, "打开 QQ 音乐", 13);
            b1.setGravity(Gravity.CENTER_VERTICAL);
            b1.setPadding(main444.dp(14), 0, main444.dp(14), 0);
            // The open button's clicks go through ClickDispatcher mode 2, which wraps the close
            // action built above.
            b1.setOnClickListener(new ClickDispatcher(2, closeAction));
            root1.addView(b1, main444.sheetRowParams(true));
            root1.addView(main444.createPendingRow("添加到喜欢 · 待开放"), main444.sheetRowParams(false));
            root1.addView(main444.createPendingRow("收藏到歌单 · 待开放"), main444.sheetRowParams(false));

            d1.setContentView(root1);
            d1.show();
            Window w1 = d1.getWindow();
            if (w1 != null) {
                w1.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w1.setLayout(main444.dp(260), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            main444.connectPlatform(platform);
        }
        break;
            case 5:
                    MainActivity m5 = activity;
        StationInfo s5 = (StationInfo) payload;
        // isFavorite is read again after the toggle, so the icon, tint and description (favorite
        // or unfavorite) follow the stored state rather than assuming the toggle flipped it.
        m5.toggleFavorite(s5);
        m5.refreshPlayerUi();
        m5.renderContent();

        boolean isFav5 = m5.isFavorite(s5);
        ImageButton btn5 = (ImageButton) target;
        btn5.setImageResource(isFav5 ? 2130968636 : 2130968635);
        btn5.setColorFilter(isFav5 ? -16721409 : 1728053247);
        btn5.setContentDescription(isFav5 ? "取消收藏" : "收藏");
                    break;
            case 6:
                 MainActivity act = activity;
        Bitmap bitmap = (Bitmap) payload;

                String msg;
                // A null bitmap skips saving and shows the toast saying the QR code could not be
                // saved and asking for a screenshot.
                if (bitmap == null) {
                    msg = "二维码保存失败，请直接截图";
                } else {
                    String ts = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
                    String fileName = "ShiyinFM-" + MainActivity.fileSafeName((String) target) + "-auth-" + ts + ".png";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

                    Uri collection;
                    // On Android Q and later the image goes to Pictures/ShiyinFM with IS_PENDING
                    // set to 1, which hides it until it is written. Earlier versions insert into
                    // the same collection without those fields.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ShiyinFM");
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                    } else {
                        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }

                    Uri uri = null;
                    // The message starts as the failure text, and only a successful compress
                    // changes it to the saved-to-album message, so every early exit reports
                    // failure.
                    msg = "二维码保存失败，请直接截图";
                    try {
                        uri = act.getContentResolver().insert(collection, values);
                        if (uri != null) {
                            boolean ok = false;
                            try (OutputStream out = act.getContentResolver().openOutputStream(uri)) {
                                if (out != null) {
                                    ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                }
                            }
                            // The pending flag is cleared only after the stream has been closed.
                            if (ok) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentValues done = new ContentValues();
                                    done.put(MediaStore.Images.Media.IS_PENDING, 0);
                                    act.getContentResolver().update(uri, done, null, null);
                                }
                                msg = "二维码已保存到相册";
                            }
                        }
                    } catch (IOException | SecurityException ignored) {
                        // On an IO or security error, an entry already inserted is deleted, so no
                        // empty image is left in the gallery.
                        if (uri != null) act.getContentResolver().delete(uri, null, null);
                    }
                }

                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
                 break;
            default:
    MainActivity mb2 = activity;

    Dialog dialogx = (Dialog) target;
    dialogx.dismiss();

    // A null currentUser means nobody is signed in, so a login prompt appears and nothing else
    // runs. Otherwise the feedback draft is cleared and the background action runs with the
    // profile payload.
    boolean isPro = mb2.currentUser != null;
    if (!isPro) {
        mb2.promptLogin();
        return;
    }

    mb2.feedbackDraft = "";
    s_2 action = new s_2(mb2, (ProfileInfo) payload, 13);
    mb2.runInBackground(action);
                break;
        }
    }

}
