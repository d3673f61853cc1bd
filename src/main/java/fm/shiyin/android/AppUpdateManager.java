/*
 * Coordinates self-update: check starts an UpdateCheckTask on a new thread, showUpdateDialog
 * offers a download, and downloadAndInstallApk shows a percentage progress dialog while a
 * DownloadTask runs on another thread. attemptInstall first asks for the install-unknown-apps
 * permission on API 26 and up. It parks the APK in the static pendingApkFile so
 * handleInstallPermissionResult can finish once the user returns from the settings screen.
 * installApk hands the file to the system installer through a FileProvider content URI.
 */
package fm.shiyin.android;

import app.update.DownloadTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.core.DialogClickListener2;
import app.core.UpdateCheckTask;

/**
 * APK 更新管理器 — 统一检查、下载、安装逻辑。
 *
 * <p>检查入口：{@link #check(Activity, boolean)}。
 *
 * <p>Android 8.0+ 安装需「安装未知应用」权限，本类负责引导用户跳到系统设置开启，
 * 并在用户返回后衔接未完成的安装。
 */
public final class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";
    /** 请求安装权限时的 request code。 */
    public static final int REQUEST_CODE_INSTALL_PERMISSION = 9901;

    /**
     * Holds the most recent APK passed to attemptInstall. Being static, it outlives any single
     * Activity within the process, and only the next attemptInstall call replaces it.
     */
    private static java.io.File pendingApkFile;

    private AppUpdateManager() {}

    // ───────────────────────── 公开 API ─────────────────────────

    /**
     * 触发更新检查。
     *
     * @param activity 宿主 Activity
     * @param showFeedback true = 先弹出“正在检查更新”的 Toast
     */
    public static void check(Activity activity, boolean showFeedback) {
        // A finishing activity cannot show the Toast or later dialogs, so the check is skipped
        // entirely.
        if (activity == null || activity.isFinishing()) return;
        if (showFeedback) {
            Toast.makeText(activity, "正在检查更新...", Toast.LENGTH_SHORT).show();
        }
        // UpdateCheckTask runs on a plain new thread, so anything it does to views has to be
        // posted back to the UI thread.
        new Thread(new UpdateCheckTask(activity, showFeedback)).start();
    }

    /** 尝试安装 APK；缺少安装权限时先引导用户授权。 */
    public static void attemptInstall(Activity activity, java.io.File apkFile) {
        // Stored before the permission check so the file is still available if installation
        // resumes after the round trip to settings.
        pendingApkFile = apkFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // canRequestPackageInstalls exists only from API 26, hence the version guard. Below
            // that level the dialog is skipped and installation starts immediately.
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                new android.app.AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage("为了能够安装最新版本的更新，示例电台需要获取\u201c安装未知应用\u201d的权限。请在接下来的设置中开启此权限。")
                        .setCancelable(false)
                        .setPositiveButton("", new DialogClickListener2(0, activity))
                        .setNegativeButton("", null)
                        .show();
                return;
            }
        }
        installApk(activity, apkFile);
    }

    /** 跳转到安装权限设置页。 */
    public static void onInstallSettingsClick(Activity activity, DialogInterface dialog, int which) {
        openInstallSettings(activity, dialog, which);
    }

    /** 权限结果回调入口：用户从设置页返回后调用，自动继续安装。 */
    public static void handleInstallPermissionResult(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // All three conditions must hold: permission granted, a file parked, and that file
            // still on disk; otherwise a Toast is shown instead. Below API 26 this method does
            // nothing.
            if (activity.getPackageManager().canRequestPackageInstalls() && pendingApkFile != null && pendingApkFile.exists()) {
                installApk(activity, pendingApkFile);
            } else {
                Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // ───────────────────────── UI 辅助 ─────────────────────────

    public static void showUpdateDialog(Activity activity, String title, String body, String downloadUrl, boolean force) {
        if (activity.isFinishing()) return;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity)
                .setTitle("" + title)
                .setMessage(body)
                .setCancelable(!force)
                .setPositiveButton("", (d, which) -> downloadAndInstallApk(activity, downloadUrl, force));
        if (!force) {
            builder.setNegativeButton("", null);
        }
        builder.show();
    }

    private static void downloadAndInstallApk(Activity activity, String downloadUrl, boolean force) {
        if (activity.isFinishing()) return;
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("正在下载更新");
        progressDialog.setMessage("");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        // A max of 100 makes progress a percentage. The dialog is handed to DownloadTask on its
        // own thread, and a forced update also makes it non-cancelable.
        progressDialog.setMax(100);
        progressDialog.setCancelable(!force);
        progressDialog.show();
        new Thread(new DownloadTask(activity, downloadUrl, progressDialog)).start();
    }

    // ───────────────────────── 内部工具 ─────────────────────────

    /** 通过 ACTION_VIEW 发起 APK 安装。 */
    private static void installApk(Context context, java.io.File apkFile) {
        try {
            // The authority must match a FileProvider declared in the manifest as the package name
            // plus ".sharecard"; otherwise getUriForFile throws and the catch shows the error
            // Toast.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".sharecard", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI. NEW_TASK is required because
            // context need not be an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Failed to start install intent", e);
            Toast.makeText(context, "无法启动安装程序，请重试", Toast.LENGTH_LONG).show();
        }
    }

    /** 跳转到系统「安装未知应用」授权页，针对本应用包名定位。 */
    private static void openInstallSettings(Activity activity, DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // Started for result with REQUEST_CODE_INSTALL_PERMISSION so the host's
            // onActivityResult can recognise the return from settings.
            activity.startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
        } catch (Exception e) {
            Log.e(TAG, "Failed to start settings activity", e);
            Toast.makeText(activity, "无法跳转至设置页面，请手动开启安装权限后重试", Toast.LENGTH_LONG).show();
        }
    }

    /** 按 UTF-8 逐行读取流并以换行连接。 */
    public static String readFully(java.io.InputStream stream) throws java.io.IOException {
        // Null input yields an empty string rather than an exception.
        if (stream == null) return "";
        StringBuilder sb = new StringBuilder();
        try (java.io.BufferedReader reader = new java.io.BufferedReader(
                new java.io.InputStreamReader(stream, java.nio.charset.StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Separators go only between lines, so "a\nb\n" and "a\r\nb" both come back as
                // "a\nb". Closing the reader through try-with-resources also closes the stream.
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
