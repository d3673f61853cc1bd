/*
 * Loads one page of chat messages for a station and passes it to the activity on the UI thread.
 * The page is fetched only if the task's generation still matches the activity's page generation
 * and the page is open. A closing state task is then posted in every case.
 */
package app.core;

import fm.shiyin.android.MainActivity;

import app.library.MessagePage;

public final class MessageFetchTask implements Runnable
{
    public final MainActivity activity;
    public final int generation;
    public final String stationId;
    public final String deviceId;
    public final long cursor;

    public MessageFetchTask(MainActivity activity, int generation, String stationId,
                            String deviceId, long cursor)
    {
        this.activity = activity;
        this.generation = generation;
        this.stationId = stationId;
        this.deviceId = deviceId;
        this.cursor = cursor;
    }

    @Override
    public final void run()
    {
        boolean eligible = false;
        try
        {
            // A task whose generation no longer equals activity.pageGeneration is stale, because
            // the page has been reopened or changed since it was queued. A stale task, like one
            // queued after the page closed, returns without fetching.
            eligible = generation == activity.pageGeneration && activity.pageOpen;
            if (!eligible) return;
            MessagePage page = activity.stationChatStore.fetchMessages(cursor, stationId, deviceId);
            activity.runOnUiThread(new RecognitionTask(activity,
                    generation, stationId, page, 0));
        }
        catch (Exception ignored)
        {
        }
        finally
        {
            // The finally block runs after the early return and after any swallowed exception too,
            // so the UI thread always gets exactly one ActivityStateTask per run, whether or not a
            // RecognitionTask was posted.
            activity.runOnUiThread(new ActivityStateTask(activity, generation, 0));
        }
    }
}
