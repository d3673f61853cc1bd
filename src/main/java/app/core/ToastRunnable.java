/*
 * Shows one of three update-check toasts, meant to be posted to the UI thread with runOnUiThread.
 */
package app.core;

import android.app.Activity;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final Activity activity;
    public ToastRunnable(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
    @Override
    public final void run() {
        // 0 means already current and 1 a bad server response; any other kind falls to the
        // network-failure text.
        switch (kind) {
            case 0 -> Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            case 1 -> Toast.makeText(activity, "检查更新失败，服务器响应异常", Toast.LENGTH_SHORT).show();
            default -> Toast.makeText(activity, "检查更新失败，网络连接异常", Toast.LENGTH_SHORT).show();
        }
    }
}
