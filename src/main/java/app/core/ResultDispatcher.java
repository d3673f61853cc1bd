/*
 * Gives a computed WeChatAuthResult to a callback by calling its method a, but only if a shared
 * flag is still unset when the task runs. LocationFetcher posts it with mode 0 and passes its own
 * dispatched flag.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

// 在 handler 线程上把结果交给回调；已取消则不派发。
public final class ResultDispatcher implements Runnable {
    public final int mode;
    public final AtomicBoolean rightsDispatched;
    public final androidx.media3.common.n_2 authResult;
    public final WeChatAuthResult dispatchedResult;
    public ResultDispatcher(AtomicBoolean rightsDispatched, androidx.media3.common.n_2 authResult, WeChatAuthResult dispatchedResult, int mode) {
        this.mode = mode; this.rightsDispatched = rightsDispatched; this.authResult = authResult; this.dispatchedResult = dispatchedResult;
    }
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Checked when the posted task runs, so a flag set after posting still stops
                // delivery.
                if (!rightsDispatched.get()) authResult.a(dispatchedResult);
                break;
            default:
                if (!rightsDispatched.get()) authResult.a(dispatchedResult);
                break;
        }
    }
}
