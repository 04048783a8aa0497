/*
 * Lets the user request a holding period chosen from day counts supplied by text record 33. The
 * counts are observed through the view model and parsed into days. selectedIndex links the picker
 * dialog, the displayed text and the submitted value. For login type 0 with a user-set password,
 * submitting requires the current password, checked against a SHA-1 hex value stored in
 * PurchasePrefs, unless the user/userStatus response sets no_need_pw. A successful request writes
 * several UserInfo fields and shows the server's message; closing that message navigates
 * MainActivity to page 2.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import ui.dialog.DialogClickListener;

public class HoldingRequestFragment extends BaseFragment implements View.OnClickListener {

    private TextView dayText;
    private EditText passwordEdit;
    private LinearLayout passwordLayout;

    /**
     * Integer day counts parsed from the record; submitHolding does nothing while this is empty.
     */
    private ArrayList days;
    private Context context;
    /**
     * Set from user/userStatus; when true, the password field is hidden and the password check is
     * skipped.
     */
    private boolean noNeedPassword = false;
    /**
     * Index into days; it starts at the first option and changes only through the picker.
     */
    private int selectedIndex = 0;

    // region 초기 초기화

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = this.getActivity();

        View view = inflater.inflate(R.layout.fragment_holding_request, container, false);

        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.holding_request));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        this.days = new ArrayList();

        // Each emission of the record replaces days and refreshes the displayed period.
        viewModel.getTextRecord(33).observe(getViewLifecycleOwner(), o -> {
            handleDaysResponse(o);
        });

        // Pan mode moves the window up for the keyboard instead of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams. SOFT_INPUT_ADJUST_PAN);

        // The null check in this call's callback covers a response that arrives before initViews
        // has bound passwordLayout.
        loadUserStatus();

        return view;
    }

    @Override
    public void initViews(View view) {
        this.dayText = (TextView)view.findViewById(R.id.tv_holding_time);
        this.passwordEdit = (EditText)view.findViewById(R.id.et_password);

        passwordLayout = (LinearLayout)view.findViewById(R.id.LL_password);

        view.findViewById(R.id.ib_holding_time).setOnClickListener(this);
        view.findViewById(R.id.ib_confirm).setOnClickListener(this);

        // The password field is shown only for login type 0 with a user-set password; a later
        // no_need_pw response can still hide it.
        if (SomeDayPrefs.getLoginType(context) == 0 && SomeDayPrefs.isPwSetByUser(activity)){
            passwordLayout.setVisibility(View.VISIBLE);
        }
        else{
            passwordLayout.setVisibility(View.GONE);
        }
    }

    private void loadUserStatus() {
        int loginNo = SomeDayPrefs.getUserNo(activity);

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getUserConfig("user/userStatus", loginNo);
        showLoading();
        apiCall.enqueue(new ApiCallback(app, "user/userStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                // Defaulting to false keeps the password requirement when the field is absent.
                noNeedPassword = jsonObject.optBoolean("no_need_pw", false);
                if (noNeedPassword && passwordLayout != null)
                    passwordLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expects value text such as {"list":[7,14,30]}, which gives days [7,14,30] with the first
     * shown. A missing list clears days without touching the text, and parse errors are only
     * printed.
     */
    private void handleDaysResponse(TextRecord o) {
        if (o != null) {
            try {
                JSONObject jsonObject = new JSONObject(o.getValueText());
                JSONArray listArray = jsonObject.optJSONArray("list");

                days.clear();
                if (listArray != null) {
                    for (int i = 0; i < listArray.length(); i++) {
                        int count = listArray.optInt(i);
                        days.add(count);
                    }

                    updateDayText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // endregion

    public static HoldingRequestFragment newInstance(int position, Bundle args) {
        HoldingRequestFragment fragment = new HoldingRequestFragment();
        fragment.setArguments(args);

        fragment.position = position;

        return fragment;
    }

    private void submitHolding() {
        // With no day options loaded, no request is sent.
        if (days.size() == 0) {
            return;
        }

        String curPassword = passwordEdit.getText().toString();

        // Stops with an alert if the password is empty or does not match the stored SHA-1 hex
        // value. Any exception while reading the stored value aborts silently.
        if (SomeDayPrefs.getLoginType(context) == 0) {
            if (SomeDayPrefs.isPwSetByUser(activity) && !noNeedPassword) {
                if (curPassword.isEmpty()) {
                    AppUtils.showAlertRes(activity, R.string.please_input_current_password);
                    return;
                }
                // 비밀번호 확인
                PurchasePrefs pp = null;
                try {
                    pp = new PurchasePrefs(activity);
                    String password = pp.getPrefs().getString("password", "");
                    if (!password.equals(AppUtils.sha1Hex(curPassword))) {
                        AppUtils.showAlertRes(activity, R.string.no_match_current_password);
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        // The chosen day count is sent as a string, along with an empty third argument.
        Call<JsonObject> apiCall = apiService.updateHolding("requestHolding", UserInfo.stepCount, "", days.get(selectedIndex) + "");
        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "requestHolding") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(final JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                // After success, scoreValue is set to 3, emailText to the day count and genderText
                // to today's date in yyyy-MM-dd form, for other screens to read.
                UserInfo.scoreValue = 3;
                UserInfo.emailText = days.get(selectedIndex) + "";

                String pattern = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(Calendar.getInstance().getTime());

                UserInfo.genderText = date;

                DialogHelper dialog = new DialogHelper();
                // Closing the result dialog navigates MainActivity to page 2 with an empty bundle.
                dialog.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle args = new Bundle();
                        ((MainActivity)getActivity()).navigateToPage(2, args);
                    }
                });

                ApiClient.ApiResult r = ApiClient.parseResult(jsonObject);
                dialog.showAlert(HoldingRequestFragment.this.getContext(), r.resultMsg);
            }
        });
    }

    // region 기간 선택

    private void showDayPicker() {
        // Builds one label per day count using the R.string.day format; a choice updates
        // selectedIndex and the displayed text.
        String[] items = new String[days.size()];

        for(int i = 0; i < days.size(); i++) {
            items[i] = String.format(getString(R.string.day), days.get(i));
        }
        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;

                        updateDayText();
                    }
                })

                .create()
                .show();
    }

    /**
     * Needs days to be non-empty; it is called only after days has been filled or after a picker
     * choice.
     */
    private void updateDayText() {
        dayText.setText(String.format(getString(R.string.day), days.get(selectedIndex)));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ib_holding_time:
                showDayPicker();
                break;

            case R.id.ib_confirm:
                submitHolding();
                break;
        }
    }

    // endregion

}
