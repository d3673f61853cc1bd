/*
 * Fetches the latest version info over HTTP and compares its versionCode with the installed one.
 * The outcome goes to the UI thread: an update dialog, or a ToastRunnable message when feedback
 * was requested. run does blocking network I/O, so it has to run off the main thread.
 */
package app.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import fm.shiyin.android.AppUpdateManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class UpdateCheckTask implements Runnable {
    public final Activity activity;
    /**
     * When false, the check is silent except for the update dialog, which appears either way.
     */
    public final boolean showResultToast;

    public UpdateCheckTask(Activity activity, boolean showResultToast) {
        this.activity = activity;
        this.showResultToast = showResultToast;
    }

    @Override
    public final void run() {
        boolean showToast = showResultToast;
        Activity activity = this.activity;
        try {
            // Falls back to 1 if the package lookup fails, so any remote versionCode above 1 still
            // offers an update.
            int currentVersionCode = 1;
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                currentVersionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppUpdateManager", "Failed to get package info", e);
            }
            int currentCode = currentVersionCode;

            URL url = new URL("https://api.app.example/app/version");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
            connection.setRequestMethod("GET");
            // A 6 s limit on both connect and read bounds how long a stalled server keeps this
            // task waiting.
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setRequestProperty("Accept", "application/json");

            int responseCode = connection.getResponseCode();
            // Only a 200 response has its body read; any other code is logged and reported as
            // toast kind 1.
            if (responseCode == 200) {
                try (InputStream inputStream = connection.getInputStream()) {
                    String response = AppUpdateManager.readFully(inputStream);
                    JSONObject json = new JSONObject(response);
                    // getInt and getString throw if a field is missing; that exception lands in
                    // the outer catch and shows toast kind 2.
                    int remoteVersionCode = json.getInt("versionCode");
                    String versionName = json.getString("versionName");
                    String updateLog = json.getString("updateLog");
                    String apkUrl = json.getString("apkUrl");
                    boolean forceUpdate = json.optBoolean("force", false);

                    // The comparison is strict: remote 12 over installed 11 opens the dialog,
                    // while equal codes count as current.
                    if (remoteVersionCode > currentCode) {
                        activity.runOnUiThread(() -> AppUpdateManager.showUpdateDialog(activity, versionName, updateLog, apkUrl, forceUpdate));
                    } else if (showToast) {
                        activity.runOnUiThread(new ToastRunnable(activity, 0));
                    }
                }
            } else {
                Log.e("AppUpdateManager", "Server returned response code " + responseCode);
                if (showToast) {
                    activity.runOnUiThread(new ToastRunnable(activity, 1));
                }
            }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e("AppUpdateManager", "Update check failed", e);
            if (showToast) {
                activity.runOnUiThread(new ToastRunnable(activity, 2));
            }
        }
    }
}
