/*
 * Handles the response to the request that marks one answer notification as read. On either
 * outcome it calls the fragment's restartLoad. On success it sets the item's read flag, refreshes
 * the list and then opens the item at the stored position through OpenItemRunnable or
 * OpenItemDelayedRunnable.
 */
package app.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.remote.ApiCallback;

import app.model.NotificationItem;

import retrofit2.Call;

import org.json.JSONObject;

class AnswerReadCallback extends ApiCallback {
    final NotificationAskAnswersFragment fragment;
    final NotificationItem item;
    final int position;

    AnswerReadCallback(NotificationAskAnswersFragment fragment, Context context, String endpoint, NotificationItem item, int pos) {
        super(context, endpoint);
        this.fragment = fragment;
        this.item = item;
        position = pos;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        fragment.restartLoad();
    }

    @Override
    public void onSuccess(JSONObject obj) {
        super.onSuccess(obj);
        fragment.restartLoad();
        // The flag is set locally, so the redrawn row uses the read colours and a later tap opens
        // the item without another request.
        item.read = true;
        fragment.adapter.notifyDataSetChanged();

        // Without an attached activity, open the item a little later on the main thread
        if (fragment.getActivity() != null)
            fragment.getActivity().runOnUiThread(new OpenItemRunnable(this));
        else
            new Handler(Looper.getMainLooper()).postDelayed(new OpenItemDelayedRunnable(this), 200L);
    }
}
