/*
 * Downloads the update APK into the app's cache (a path of the sharecard FileProvider), posting the
 * percentage to the progress dialog, then dismisses the dialog and hands the file to
 * AppUpdateManager.attemptInstall on the UI thread. A failure dismisses the dialog and shows a
 * toast. run does blocking network I/O, so it has to run off the main thread.
 */
package app.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.Toast;

import fm.shiyin.android.AppUpdateManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadTask implements Runnable {
    public final Activity activity;
    public final String downloadUrl;
    public final ProgressDialog progressDialog;

    public DownloadTask(Activity activity, String downloadUrl, ProgressDialog progressDialog) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        ProgressDialog progressDialog = this.progressDialog;
        File apkFile = new File(activity.getCacheDir(), "update.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                throw new IOException("Server returned response code " + responseCode);
            }
            // Without a Content-Length the bar stays at 0 until the file is complete.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int posted = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != posted) {
                        posted = percent;
                        activity.runOnUiThread(() -> progressDialog.setProgress(percent));
                    }
                }
            }
            activity.runOnUiThread(() -> {
                progressDialog.dismiss();
                AppUpdateManager.attemptInstall(activity, apkFile);
            });
        } catch (Exception e) {
            Log.e("AppUpdateManager", "Download failed", e);
            activity.runOnUiThread(() -> {
                progressDialog.dismiss();
                Toast.makeText(activity, "下载更新失败，请稍后重试", Toast.LENGTH_LONG).show();
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
