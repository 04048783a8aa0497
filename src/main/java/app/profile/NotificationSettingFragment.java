package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.peldavio.someday.R;

import org.json.JSONObject;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.UserInfo;
import retrofit2.Call;

/**
 * 알림 설정 (page 47): whether the member gets notifications (notification_on, which the login
 * reads into UserInfo.enabled), turned on and off on the server through setAlertStatus, and the
 * phone's own notification state for the app.
 */
public class NotificationSettingFragment extends BaseFragment implements View.OnClickListener {

    private TextView memberSwitch;
    private TextView deviceState;

    public static NotificationSettingFragment newInstance(int position, Bundle args) {
        NotificationSettingFragment fragment = new NotificationSettingFragment();
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification_setting, container, false);
        super.initFragment(v, inflater, container);
        super.setTitle(getString(R.string.notification_setting));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setRightButton(false, 0, false, "");
        screenName = "NotificationSettingFragment";
        return v;
    }

    @Override
    public void initViews(View v) {
        memberSwitch = v.findViewById(R.id.tv_noti_on);
        deviceState = v.findViewById(R.id.tv_device_noti);
        memberSwitch.setOnClickListener(this);
    }

    /** Shown again (back from the phone's settings): the phone's state is read afresh. */
    @Override
    public void onResume2() {
        showStatus();
    }

    private void showStatus() {
        memberSwitch.setSelected(UserInfo.enabled);
        memberSwitch.setText(UserInfo.enabled ? R.string.noti_setting_on : R.string.noti_setting_off);
        deviceState.setText(NotificationManagerCompat.from(activity).areNotificationsEnabled()
                ? R.string.noti_setting_on : R.string.noti_setting_device_off);
    }

    /** Sends the opposite of the member's setting; it is shown once the server has kept it. */
    @Override
    public void onClick(View view) {
        final int status = UserInfo.enabled ? 0 : 1;
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        apiService.getAlertList("setAlertStatus", UserInfo.stepCount, "notification_on", status, position).enqueue(new ApiCallback(activity, "setAlertStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                resetDismissTimer();
                if (ApiClient.parseResult(jo).resultValue == 0) {
                    UserInfo.enabled = status == 1;
                    showStatus();
                }
            }
        });
    }
}
