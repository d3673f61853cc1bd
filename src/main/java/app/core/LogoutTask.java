package app.core;

import app.audio.Payload;

import fm.shiyin.android.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogoutTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ServiceAccount callback;
    public final int provider;
    public final int requestId;

    public LogoutTask(MainActivity mainActivity, int provider, int requestId, ServiceAccount musicServiceStatus, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.provider = provider;
        this.requestId = requestId;
        this.callback = musicServiceStatus;
    }

    @Override
    public final void run() {
        ServiceAccount musicServiceStatus;
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                int i = this.provider;
                // In this mode, provider holds a request token. A status is applied only if it
                // matches the activity's current integrationRequestId and the activity is not
                // finishing, so results of superseded requests are dropped.
                if (i == mainActivity.integrationRequestId && !mainActivity.isFinishing()) {
                    ServiceAccount musicServiceStatus2 = this.callback;
                    // Here requestId selects the service: 1 fills neteaseStatus, and any other
                    // value fills qqMusicStatus.
                    if (this.requestId == 1) {
                        mainActivity.neteaseStatus = musicServiceStatus2;
                    } else {
                        mainActivity.qqMusicStatus = musicServiceStatus2;
                    }
                    // The UI is refreshed only when the current page is 7.
                    if (mainActivity.currentPage == 7) {
                        mainActivity.refreshUi();
                        return;
                    }
                    return;
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                int providerId = this.provider;
                Payload accounts = mainActivity2.authService;
                if (providerId == 1) {
                    String installationId = accounts.getText();
                    // A missing installation id fails before any request is built.
                    if (installationId.isEmpty()) {
                        musicServiceStatus = Payload.buildStatus(1, "缺少设备身份，无法退出网易云音乐授权");
                    } else {
                        ApiClient client = (ApiClient) accounts.primary;
                        // A client that is not configured produces a failure status rather than an
                        // exception.
                        if (client == null) {
                            musicServiceStatus = Payload.buildStatus(1, "服务尚未配置");
                        } else {
                            try {
                                try {
                                    JSONObject body = new JSONObject();
                                    body.put("installationID", installationId.trim());
                                    // The request body is a JSON object with the trimmed
                                    // installationID. Any exception from building or executing the
                                    // request becomes a failure carrying its message.
                                    client.execute(client.newPostRequest("integrations/netease/logout", body.toString()));
                                } catch (JSONException e) {
                                    // JSONException is wrapped as unchecked so that the outer
                                    // catch also turns it into a failure status.
                                    throw new IllegalStateException(e);
                                }
                                musicServiceStatus = ServiceAccount.notAuthorized(1);
                            } catch (Exception e) {
                                musicServiceStatus = Payload.buildStatus(1, e.getMessage());
                            }
                        }
                    }
                } else {
                    // Any provider other than 1 is handled as provider 2, with the same steps.
                    String installationId = accounts.getText();
                    if (installationId.isEmpty()) {
                        musicServiceStatus = Payload.buildStatus(2, "缺少设备身份，无法退出 QQ 音乐授权");
                    } else {
                        ApiClient client = (ApiClient) accounts.secondary;
                        if (client == null) {
                            musicServiceStatus = Payload.buildStatus(2, "服务尚未配置");
                        } else {
                            try {
                                try {
                                    JSONObject body = new JSONObject();
                                    body.put("installationID", installationId.trim());
                                    client.execute(client.newPostRequest("integrations/qqmusic/logout", body.toString()));
                                } catch (JSONException e) {
                                    throw new IllegalStateException(e);
                                }
                                musicServiceStatus = ServiceAccount.notAuthorized(2);
                            } catch (Exception e) {
                                musicServiceStatus = Payload.buildStatus(2, e.getMessage());
                            }
                        }
                    }
                }
                // Every branch assigns a status, so the UI thread always receives a result. The
                // arguments go in the order requestId then provider, the reverse of this class's
                // constructor.
                mainActivity2.runOnUiThread(new AuthorizationUpdateTask(mainActivity2, this.requestId, providerId, musicServiceStatus, this.callback));
                return;
        }
    }
}
