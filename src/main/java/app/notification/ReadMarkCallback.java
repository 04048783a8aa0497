/*
 * Handles the reply to the read request sent by markReadAndOpen, and calls restartLoad on the
 * fragment for both outcomes. On success, it marks the stored item read, refreshes the adapter and
 * opens the item at the stored position through the fragment.
 */
package app.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.model.NotificationItem;
import app.remote.ApiCallback;
import retrofit2.Call;

import org.json.JSONObject;

class ReadMarkCallback extends ApiCallback {

    final NotificationReportFragment fragment;
    final NotificationItem item;
    /**
     * The row index captured at tap time; openNotification reads the adapter at this index when it
     * runs.
     */
    final int position;

    ReadMarkCallback(NotificationReportFragment targetFragment,
                     Context context,
                     String apiPath,
                     NotificationItem notificationItem,
                     int selectedIndex) {
        super(context, apiPath);
        this.fragment = targetFragment;
        this.item = notificationItem;
        this.position = selectedIndex;
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable) {
        super.onFailure(apiCall, throwable);
        fragment.restartLoad();
    }

    @Override
    public void onSuccess(JSONObject result) {
        super.onSuccess(result);
        fragment.restartLoad();
        // item is the object held in the adapter, so setting read and notifying redraws that row
        // with the read background.
        item.read = true;
        fragment.adapter.notifyDataSetChanged();

        // Open on the UI thread; without an activity, retry on the main looper shortly after
        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.openNotification(position);
                }
            });
        } else {
            // The item opens after 200 ms on the main looper even when getActivity() is null.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fragment.openNotification(position);
                }
            }, 200);
        }
    }
}
