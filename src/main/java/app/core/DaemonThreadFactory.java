package app.core;

import java.util.concurrent.ThreadFactory;

public final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "ShiyinFM-DanmakuPresence");
        thread.setDaemon(true);
        return thread;
    }
}
