/*
 * Background step of a query: it checks that the request is still current, loads a MessagePage
 * through the activity's danmaku client, and posts the result back to the UI thread.
 */
package app.core;

import app.library.MessagePage;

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
            if (id != activity.pageGeneration || !activity.pageOpen) {
                return;
            }
            String queryKey = key;
            MessagePage page = activity.stationChatStore.fetchMessages(time, queryKey, payload);
            // Posted before the ActivityStateTask in finally, so on the UI thread the result is
            // handled first.
            activity.runOnUiThread(new RecognitionTask(activity, id, queryKey, page, 0));
            return;
        } catch (Exception e) {
            // Failures are dropped; the completion below is posted in every case.
        } finally {
            activity.runOnUiThread(new ActivityStateTask(activity, id, 0));
        }
    }
}
