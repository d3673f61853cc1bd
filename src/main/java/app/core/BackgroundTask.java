/*
 * Background job whose five untyped slots mean different things depending on kind. Kind 0 posts a
 * song-insight feedback payload through the activity's ApiClient, then reports success or the
 * ApiException back on the UI thread. Every other kind submits an answer to an AuthChallenge,
 * stores the match result in an AtomicBoolean and releases a CountDownLatch so that a waiting
 * thread can read it.
 */
package app.core;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import fm.shiyin.android.MainActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public final class BackgroundTask implements Runnable {

    public final int kind;

    public final Object context;
    public final Object result;
    public final Object request;
    public final Object button;
    public final Object view;

    /**
     * The slot order is context, result, request, button, view, kind. Callers must pass objects
     * whose types match the casts in run for the chosen kind.
     */
    public BackgroundTask(Object context, Object result, Object request, Object button, Object view, int kind) {
        this.kind = kind;
        this.context = context;
        this.result = result;
        this.request = request;
        this.button = button;
        this.view = view;
    }

    @Override
    public void run() {
        Object view = this.view;
        Object result = this.result;
        Object button = this.button;
        Object request = this.request;
        Object context = this.context;
        switch (kind) {
            // Kind 0 slots: context is the MainActivity, result the FeedbackPayload, request the
            // AlertDialog, button the Button and view the TextView to update on failure.
            case 0:
                FeedbackDraft feedback = (FeedbackDraft) result;
                AlertDialog dialog = (AlertDialog) request;
                MainActivity activity = (MainActivity) context;
                try {
                    ApiClient client = activity.apiClient;
                    try {
                        client.execute(client.newPostRequest("song-insights/feedback", feedback.toJson().toString()));
                    } catch (JSONException e) {
                        // JSON building failures are wrapped as ApiException, so they reach the
                        // same UI error handler as network errors.
                        throw ApiException.parseError(e);
                    }
                    activity.runOnUiThread(new androidx.media3.common.s_2(activity, dialog, 13));
                } catch (ApiException error) {
                    activity.runOnUiThread(new androidx.media3.common.util.e_2((Button) button, (TextView) view, error, 14));
                }
                break;
            // Other kinds: context is the WeChatAuthHelper whose request is sent on the main thread,
            // request unused, button the String state (the answer to the login challenge), result the AtomicBoolean and view the CountDownLatch. The flag is set
            // before countDown, so a thread returning from await sees the outcome.
            default:
                boolean matched = ((WeChatAuthHelper) context).requestAuth((String) button);
                ((AtomicBoolean) result).set(matched);
                ((CountDownLatch) view).countDown();
                break;
        }
    }
}
