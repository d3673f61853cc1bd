/*
 * Looks up the authorization state of one music service account and hands the result to the UI
 * thread. loginType 1 reads from the authService's primary client with the first service's status
 * call. Every other value uses the secondary client and the second status call. Each handled
 * failure (no device identity, no client, an unconfigured service, a thrown exception) still
 * yields a ServiceAccount status. The run therefore ends by posting one LogoutTask with the
 * request id and that status.
 */
package app.core;

import app.audio.Payload;

import fm.shiyin.android.MainActivity;

public final class AuthCheckTask implements Runnable {
    public final MainActivity activity;
    public final int loginType;// 1 = 网易云, 2 = QQ音乐
    /**
     * Passed unchanged to the LogoutTask at the end of run.
     */
    public final int requestId;

    public AuthCheckTask(MainActivity activity, int loginType, int requestId) {
        this.activity = activity;
        this.loginType = loginType;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        ServiceAccount payload;
        MainActivity activity = this.activity;
        int serviceLabel = loginType;
        if (serviceLabel == 1) {
            String neteaseUserID = activity.authService.getText();
            // An empty identifier stops before any network call and reports a fixed error status
            // for service 1.
            if (neteaseUserID.isEmpty()) {
                payload = Payload.buildStatus(1, "\u7f3a\u5c11\u8bbe\u5907\u8eab\u4efd\uff0c\u65e0\u6cd5\u8bfb\u53d6\u7f51\u6613\u4e91\u97f3\u4e50\u6388\u6743\u72b6\u6001");
            } else {
                ApiClient api = (ApiClient) activity.authService.primary;
                if (api == null) {
                    payload = Payload.buildStatus(1, "\u670d\u52a1\u5c1a\u672a\u914d\u7f6e");
                } else {
                    try {
                        LoginStatus status = api.getNeteaseStatus(neteaseUserID);
                        // State 1 is reported the same way as a missing client. Either the
                        // authorized flag or state 3 counts as authorized.
                        if (status.state == 1) {
                            payload = Payload.buildStatus(1, "\u670d\u52a1\u5c1a\u672a\u914d\u7f6e");
                        } else if (status.authorized || status.state == 3) {
                            // 已授权
                            String displayName = status.displayName;
                            // The display name is trimmed, and a null or blank name falls back to
                            // a fixed label, so the message always carries a name. For example, "
                            // x  " becomes "x".
                            String label = displayName == null ? "" : displayName.trim();
                            if (label.isEmpty()) label = "当前账号";
                            payload = new ServiceAccount(1, 2, "已授权：" + label, true, false, true);
                        } else {
                            payload = ServiceAccount.notAuthorized(1);
                        }
                    } catch (Exception e) {
                        // Any exception from the status call becomes an error status built from
                        // its message, which may be null.
                        payload = Payload.buildStatus(1, e.getMessage());
                    }
                }
            }
        } else {
            // Mirrors the first branch with service id 2, the secondary client and the second
            // status call. This branch is taken for any loginType other than 1.
            String neteaseUserID2 = activity.authService.getText();
            if (neteaseUserID2.isEmpty()) {
                payload = Payload.buildStatus(2, "\u7f3a\u5c11\u8bbe\u5907\u8eab\u4efd\uff0c\u65e0\u6cd5\u8bfb\u53d6 QQ \u97f3\u4e50\u6388\u6743\u72b6\u6001");
            } else {
                ApiClient api2 = (ApiClient) activity.authService.secondary;
                if (api2 == null) {
                    payload = Payload.buildStatus(2, "\u670d\u52a1\u5c1a\u672a\u914d\u7f6e");
                } else {
                    try {
                        LoginStatus status = api2.getQqMusicStatus(neteaseUserID2);
                        if (status.state == 1) {
                            payload = Payload.buildStatus(2, "\u670d\u52a1\u5c1a\u672a\u914d\u7f6e");
                        } else if (status.authorized || status.state == 3) {
                            // 已授权
                            String displayName2 = status.displayName;
                            String label2 = displayName2 == null ? "" : displayName2.trim();
                            if (label2.isEmpty()) label2 = "当前账号";
                            payload = new ServiceAccount(2, 2, "已授权：" + label2, true, false, true);
                        } else {
                            payload = ServiceAccount.notAuthorized(2);
                        }
                    } catch (Exception e2) {
                        payload = Payload.buildStatus(2, e2.getMessage());
                    }
                }
            }
        }
        // The status is delivered through runOnUiThread, so the view update happens on the UI
        // thread whichever thread ran this task.
        activity.runOnUiThread(new LogoutTask(activity, requestId, serviceLabel, payload, 0));
    }
}
