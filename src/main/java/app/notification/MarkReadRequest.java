/*
 * Handles the reply to a "notification/read" call for one notification item. Both failure and
 * success call the fragment's restartLoad(). Only success also flags the item as read, refreshes
 * the fragment's adapter and opens the notification at the stored position. The constructor stores
 * the fragment, item and position so the callback can act on them after the call returns.
 */
package app.notification;

import app.model.NotificationItem;
import retrofit2.Call;
import app.remote.ApiCallback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

class MarkReadRequest extends ApiCallback
{
    final NotificationListFragment fragment;
    final NotificationItem item;
    final int position;

    MarkReadRequest(
            final NotificationListFragment fragment, final Context context, String key,
            final NotificationItem item, final int position)
    {
        super(context, key);
        this.fragment = fragment;
        this.item = item;
        this.position = position;
    }

    /**
     * On failure the item stays unread and nothing is opened.
     */
    @Override public void onFailure(Call call, Throwable t) {
        super.onFailure(call, t);
        fragment.restartLoad();
    }

    @Override public void onSuccess(JSONObject response) {
        super.onSuccess(response);

        fragment.restartLoad();
        // The item is the adapter's own object, so flagging it here recolours its row on the
        // refresh that follows.
        item.read = true;
        fragment.adapter.notifyDataSetChanged();

        // Opens through getActivity() on its UI thread when available, otherwise on the main looper after
        // 200 ms.
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.openNotification(position);
                }
            });
        }
        else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.openNotification(position);
                }
            }, 200);
        }
    }
}
