package app.notification;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.model.NotificationItem;
import retrofit2.Call;
import app.remote.ApiCallback;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
class MarkReadCallback extends ApiCallback {
	final NotificationFragment fragment;
	final NotificationItem item;
	final int position;

	MarkReadCallback(NotificationFragment fragment, Context context, String apiKey, NotificationItem item, int position) {
		super(context, apiKey);
		this.fragment = fragment;
		this.item = item;
		this.position = position;
	}

	@Override
	public void onFailure(Call apiCall, Throwable t) {
		super.onFailure(apiCall, t);
		fragment.restartLoad();
	}

	@Override
	public void onSuccess(JSONObject body) {
		super.onSuccess(body);
		fragment.restartLoad();
		item.read = true;
		--fragment.app.noticeCount;
		fragment.notifyListCountChangedInternal(0, item.no);
		fragment.notifyBadgeChangedInternal(item.no);
		Activity activity = fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new ReadRefreshRunnable(this));
			return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new ReadRefreshDelayedRunnable(this), 200L);
	}
}
