/*
 * Applies the outcome of revoking a music-service authorization to the activity. It runs as a task
 * that carries the request id current when it was posted. Action 1 updates neteaseStatus and
 * action 2 updates qqMusicStatus. A state of 3 in `from` counts as revoked: it clears that
 * provider's cached data and stores `from`. Any other outcome puts back the account held in `to`.
 * A short toast reports the result either way, and refreshUi runs only while currentPage is 7.
 */
package app.core;

import android.widget.Toast;

import fm.shiyin.android.MainActivity;

import java.util.LinkedHashMap;

public final class AuthorizationUpdateTask implements Runnable {
    public final int action;
    public final ServiceAccount from;
    public final ServiceAccount to;
    public final MainActivity activity;
    public final int requestId;

    public AuthorizationUpdateTask(MainActivity activity, int requestId, int action, ServiceAccount from, ServiceAccount to) {
        this.activity = activity;
        this.requestId = requestId;
        this.action = action;
        this.from = from;
        this.to = to;
    }

    @Override
    public final void run() {
        MainActivity currentActivity = this.activity;
        int currentRequestId = currentActivity.integrationRequestId;
        // Stale results are dropped: only the request whose id still equals integrationRequestId
        // applies, and nothing runs once the activity is finishing.
        if (this.requestId == currentRequestId && !currentActivity.isFinishing()) {
            ServiceAccount result = this.from;
            int currentAction = this.action;
            int status = result.state;
            ServiceAccount previous = this.to;
            // Revoked under action 1: the recognition service's pending authorization is
            // cancelled, and its last message, logger and metadata map are dropped before the new
            // status is stored. A null service skips only this cleanup.
            if (currentAction == 1 && status == 3) {
                SongRecognitionService service = currentActivity.songRecognitionService;
                if (service != null) {
                    service.cancelPendingAuthorization();
                    service.lastMessage = null;
                    service.logger = null;
                    ((LinkedHashMap) service.metadataSource).clear();
                }

                currentActivity.neteaseStatus = result;
                StringBuilder message = new StringBuilder();
                // The toast reads "已解除 <provider> 授权" (authorization revoked). The provider name
                // comes from the previous account, not the result.
                message.append("已解除 ");
                message.append(previous.providerName);
                message.append(" 授权");
                String text = message.toString();
                Toast.makeText(currentActivity, text, Toast.LENGTH_SHORT).show();
            } else if (currentAction == 2 && status == 3) {
                // Revoked under action 2: the user data store's map is emptied. A null store skips
                // this, but the status and toast still apply.
                UserDataStore dataStore = currentActivity.userDataStore;
                if (dataStore != null) {
                    ((LinkedHashMap) dataStore.store).clear();
                }

                currentActivity.qqMusicStatus = result;
                StringBuilder message = new StringBuilder();
                message.append("已解除 ");
                message.append(previous.providerName);
                message.append(" 授权");
                String text = message.toString();
                Toast.makeText(currentActivity, text, Toast.LENGTH_SHORT).show();
            } else {
                // Any other outcome puts the previous account back. The toast shows
                // result.accountName, or a generic failure naming the provider when that is empty.
                if (currentAction == 1) {
                    currentActivity.neteaseStatus = previous;
                } else {
                    currentActivity.qqMusicStatus = previous;
                }

                String message = result.accountName;
                Toast.makeText(currentActivity,
                        message.isEmpty()
                        ? new StringBuilder("退出 ").append(previous.providerName).append(" 失败，请稍后重试").toString()
                        : message, Toast.LENGTH_SHORT).show();
            }

            if (currentActivity.currentPage == 7) {
                currentActivity.refreshUi();
            }

        }
    }
}
