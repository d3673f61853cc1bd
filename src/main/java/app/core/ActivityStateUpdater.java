/*
 * Clears MainActivity's pending request and shows request state 4 for mode 0, or 3 for other
 * modes. It acts only when three guards pass: the shared cancel flag is unset, the activity
 * reached through holder.c is alive and not finishing, and holder.b equals the activity's current
 * requestToken.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

// 未取消且请求令牌仍与 Activity 当前令牌一致时，结束等待并切换状态：mode 0 切到 4，其余切到 3。
public final class ActivityStateUpdater implements Runnable {
    public final int mode;
    public final AtomicBoolean cancelled;
    public final androidx.media3.common.n_2 holder;
    public ActivityStateUpdater(AtomicBoolean cancelled, androidx.media3.common.n_2 holder, int mode) {
        this.mode = mode; this.cancelled = cancelled; this.holder = holder;
    }
    @Override
    public final void run() {
        androidx.media3.common.n_2 holder = this.holder;
        AtomicBoolean cancelled = this.cancelled;
        switch (mode) {
            case 0: {
                if (cancelled.get()) break;
                // holder.c is read as a WeakReference, so a collected activity gives null and the
                // update is skipped.
                MainActivity activity = (MainActivity) ((WeakReference) holder.c).get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    int token = activity.requestToken;
                    // A mismatch means a newer request has started since this one, and that
                    // request's state must not be overwritten; example: holder.b 4 against
                    // requestToken 5 does nothing.
                    if (holder.b == token) {
                        activity.requestPending = false;
                        activity.pendingRequest = null;
                        activity.showRequestState(4);
                    }
                }
                break;
            }
            default: {
                if (cancelled.get()) break;
                MainActivity activity = (MainActivity) ((WeakReference) holder.c).get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    int token = activity.requestToken;
                    if (holder.b == token) {
                        activity.requestPending = false;
                        activity.pendingRequest = null;
                        activity.showRequestState(3);
                    }
                }
                break;
            }
        }
    }
}
