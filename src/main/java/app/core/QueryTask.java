/*
 * Background step of a query: it checks that the request is still current, loads a DanmakuPage
 * through the activity's pageLoader, and posts the result back to the UI thread.
 */
package app.core;

import feed.DanmakuPage;

import fm.shiyin.android.MainActivity;

public final class QueryTask implements Runnable {

    public final int requestId;
    public final MainActivity activity;
    public final String payload;
    public final String key;
    public final long time;

    public QueryTask(MainActivity activity, int requestId, String key, String payload, long time) {
        super();
        this.activity = activity;
        this.requestId = requestId;
        this.key = key;
        this.payload = payload;
        this.time = time;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        int id = requestId;
        try {
            // A request whose id no longer matches queryGeneration, or one that arrives after the
            // query was deactivated, is stale and loads nothing.
            if (id != activity.queryGeneration || !activity.queryActive) {
                return;
            }
            String queryKey = key;
            DanmakuPage page = activity.pageLoader.load(time, queryKey, payload);
            // Posted before the ErrorRunnable in finally, so on the UI thread the result is
            // handled first.
            activity.runOnUiThread(new ResultRunnable(activity, id, queryKey, page, 0));
            return;
        } catch (Exception e) {
            // Failures are dropped; the completion below is posted in every case.
        } finally {
            activity.runOnUiThread(new ErrorRunnable(activity, id, 0));
        }
    }
}
