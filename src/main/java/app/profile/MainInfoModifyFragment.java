/*
 * Lets the user edit a profile: the nickname, two residence areas each with a sub-area, an age
 * visibility check, two area visibility switches and a phone notice. onCreateView observes three
 * text records once each; they enable the CS section, load the phone notice JSON and set the
 * nickname rules. onFragResume then loads the profile, and selectArea1/selectArea2 each chain into
 * a sub-area request to fill both slots. Picks go through AreaListRequest and SubAreaListRequest,
 * which share the areaNames/areaCodes arrays and write selectedAreaCodes/selectedSubAreaCodes.
 * submitMainInfo validates and sends the form, and hasUnsavedChanges compares it with UserInfo to
 * decide whether leaving needs a prompt.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import app.validation.ValidationResult;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buttons registered in initViews use this class as their click listener, and onClick routes each
 * id to its handler. Index 0 or 1 in the paired arrays is the area slot throughout the class.
 */
public class MainInfoModifyFragment extends BaseFragment implements View.OnClickListener {

    //유저 정보
    private TextView ageView;
    /**
     * Filled from the profile's birthyear, and again after a phone change, but only when that
     * value is non-empty, so an empty value keeps the previous text.
     */
    private AnyTextView birthYearView;
    /**
     * The selected state mirrors is_age_public from the profile. The user flips it only after the
     * server accepts the change in checkAndToggleAgePublic.
     */
    private ImageView checkView;
    /**
     * Slot 0 is the first area and slot 1 the second. The matching subAreaViews entry holds that
     * slot's sub-area name.
     */
    private TextView[] areaViews = new TextView[2];
    private TextView[] subAreaViews = new TextView[2];
    private EditText nicknameEdit;
    private TextView phoneView;

    /**
     * The layouts, switches and description are shown only when UserInfo.genderCode is 2 and are
     * hidden for any other value.
     */
    private LinearLayout cityPublicLayout1;
    private LinearLayout cityPublicLayout2;
    private ImageButton cityPublicSwitch1;
    private ImageButton cityPublicSwitch2;
    private AnyTextView cityPublicDesc;

    /**
     * The nick_valid object from text record 70. While it is null or its available value is not 1,
     * NicknameWatcher skips the character check and no emoji filter is installed.
     */
    private JSONObject nickValidation;

    /**
     * -1 marks a slot with nothing chosen. submitMainInfo also treats an area code of 0 as
     * unselected. The nested request classes write these arrays directly.
     */
    public int[] selectedAreaCodes = {-1, -1};
    public int[] selectedSubAreaCodes = new int[]{-1, -1};
    /**
     * Holds the list shown in the most recent picker, whether it was an area list or a sub-area
     * list. Pick listeners index into whatever was written last, so a listener's index only lines
     * up with the latest dialog.
     */
    private String[] areaCodes;
    private String[] areaNames;
    /**
     * Set by the cancel button of the leave prompt so that the next hasUnsavedChanges call returns
     * true at once and the back navigation goes through.
     */
    private boolean leaveConfirmed = false;

    /**
     * Set to true after a successful main info save or any successful visibility switch change.
     */
    public boolean modified = false;
    /**
     * Stays null until text record 68 parses as JSON. showPhoneNotice does nothing while it is
     * null.
     */
    private JSONObject phoneNotice;

    /**
     * The from value is stored in position and later passed on as "from" when the purchase screen
     * is opened.
     */
    public static MainInfoModifyFragment newInstance(int from, Bundle args) {
        MainInfoModifyFragment fragment = new MainInfoModifyFragment();
        fragment.setArguments(args);

        fragment.position = from;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, sets up the title bar through BaseFragment, then starts the three
        // one-shot text record observations.
        View view = inflater.inflate(R.layout.fragment_maininfo_modify, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.main_info_modify));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(true);

        screenName = MainInfoModifyFragment.class.getSimpleName();

        // When AppState.isPaused is set, the root gets 50dp of bottom padding.
        if (AppState.isPaused) {
            view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50f));
        }

        // phoneView is assigned only in initViews, so initViews must already have run by this
        // point.
        phoneView.setText(UserInfo.addressText);

        // Pan mode keeps the focused field visible when the keyboard opens. onFragResume applies
        // it again.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Each observer handles the first non-null record and then removes itself. If
        // getViewLifecycleOwner throws IllegalStateException, the record is simply not observed
        // and the related feature stays off.
        LiveData<TextRecord> visLive = viewModel.getTextRecord(66);
        try {
            visLive.observe(getViewLifecycleOwner(), r -> onVisibilityLoaded(visLive, view, r));
        } catch (IllegalStateException e) {
        }

        LiveData<TextRecord> profileLive = viewModel.getTextRecord(68);
        try {
            profileLive.observe(getViewLifecycleOwner(), r -> onProfileLoaded(profileLive, r));
        } catch (IllegalStateException e) {
        }

        LiveData<TextRecord> nickLive = viewModel.getTextRecord(70);
        try {
            nickLive.observe(getViewLifecycleOwner(), r -> onNicknameValidated(nickLive, r));
        } catch (IllegalStateException e) {
        }

        return view;
    }

    /**
     * Turns on the CS section only when the record's visibility object has edit_my_info_cs equal
     * to 1. A missing object or key, or malformed JSON, leaves the section as the layout defines
     * it.
     */
    private void onVisibilityLoaded(LiveData<TextRecord> live, View view, TextRecord record) {
        if (record == null) return;
        // Removing the observers before parsing means a record emitted again later is not
        // processed a second time.
        live.removeObservers(getViewLifecycleOwner());
        try {
            JSONObject visobj = new JSONObject(record.getValueText()).optJSONObject("visibility");
            if (visobj != null && visobj.optInt("edit_my_info_cs", 0) == 1) {
                LinearLayout csBelow = view.findViewById(R.id.include_cs_below);
                bindCsSection(csBelow);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Keeps the whole record JSON for showPhoneNotice. If parsing fails, phoneNotice stays null
     * and the phone button shows nothing.
     */
    private void onProfileLoaded(LiveData<TextRecord> live, TextRecord record) {
        if (record == null) return;
        live.removeObservers(getViewLifecycleOwner());
        try {
            phoneNotice = new JSONObject(record.getValueText());
        } catch (JSONException ignored) {
        }
    }

    /**
     * Keeps nick_valid for NicknameWatcher. The emoji filter is installed only when available is
     * 1, and its message comes from the emoji key, defaulting to empty.
     */
    private void onNicknameValidated(LiveData<TextRecord> live, TextRecord record) {
        if (record == null) return;
        live.removeObservers(getViewLifecycleOwner());
        try {
            nickValidation = new JSONObject(record.getValueText()).optJSONObject("nick_valid");
            if (nickValidation != null && nickValidation.optInt("available") == 1) {
                String emojiMsg = nickValidation.optString("emoji", "");
                // setFilters replaces the field's whole filter array, so this filter becomes the
                // only InputFilter on the nickname field.
                nicknameEdit.setFilters(new InputFilter[]{new EmojiNicknameFilter(this, emojiMsg)});
            }
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void initViews(View view) {
        // Binds every view field and registers the click listeners. phoneView must be assigned
        // here before onCreateView sets its text.
        ageView = view.findViewById(R.id.tv_age);
        birthYearView = view.findViewById(R.id.ATV_birth_year);
        // Tapping the age opens an alert saying the age cannot be changed. It does not open an
        // editor.
        ageView.setOnClickListener(this);
        checkView = view.findViewById(R.id.iv_check);

        nicknameEdit = view.findViewById(R.id.et_nickname);
        // The watcher is given the field so it can restore the previous text into it.
        nicknameEdit.addTextChangedListener(new NicknameWatcher(nicknameEdit));

        areaViews[0] = view.findViewById(R.id.tv_area1);
        subAreaViews[0] = view.findViewById(R.id.tv_sub_area1);
        areaViews[1] = view.findViewById(R.id.tv_area2);
        subAreaViews[1] = view.findViewById(R.id.tv_sub_area2);

        phoneView = view.findViewById(R.id.tv_phone);

        view.findViewById(R.id.ib_check).setOnClickListener(this);
        view.findViewById(R.id.ib_area1).setOnClickListener(this);
        view.findViewById(R.id.ib_sub_area1).setOnClickListener(this);
        view.findViewById(R.id.ib_area2).setOnClickListener(this);
        view.findViewById(R.id.ib_sub_area2).setOnClickListener(this);
        view.findViewById(R.id.ib_phone).setOnClickListener(this);
        view.findViewById(R.id.ib_confirm).setOnClickListener(this);

        cityPublicDesc = view.findViewById(R.id.ATV_city_public_desc);
        cityPublicLayout1 = view.findViewById(R.id.LL_city_public_1);
        cityPublicLayout2 = view.findViewById(R.id.LL_city_public_2);

        cityPublicSwitch1 = view.findViewById(R.id.IB_city_public_switch_1);
        cityPublicSwitch2 = view.findViewById(R.id.IB_city_public_switch_2);
        // For gender code 2, the visibility switches are shown and seeded from UserInfo.synced for
        // switch 1 and UserInfo.finished for switch 2.
        if (UserInfo.genderCode == 2) {
            cityPublicDesc.setVisibility(View.VISIBLE);
            cityPublicLayout1.setVisibility(View.VISIBLE);
            cityPublicLayout2.setVisibility(View.VISIBLE);
            cityPublicSwitch1.setVisibility(View.VISIBLE);
            cityPublicSwitch2.setVisibility(View.VISIBLE);

            // One listener serves both switches and tells them apart by comparing view identity.
            PublicSwitchListener listener = new PublicSwitchListener();
            cityPublicSwitch1.setOnClickListener(listener);
            cityPublicSwitch2.setOnClickListener(listener);

            //초기값 설정
            cityPublicSwitch1.setSelected(UserInfo.synced);
            cityPublicSwitch2.setSelected(UserInfo.finished);
        } else {
            cityPublicDesc.setVisibility(View.GONE);
            cityPublicLayout1.setVisibility(View.GONE);
            cityPublicLayout2.setVisibility(View.GONE);
            cityPublicSwitch1.setVisibility(View.GONE);
            cityPublicSwitch2.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the CS section from AppState.settingsJson, or hides it when settingsJson is null and
     * csBelow exists. Each listed bold substring of the first text gets a bold font span and a
     * color span; those of the second text get only the bold span.
     */
    private void bindCsSection(View csBelow) {
        if (AppState.settingsJson != null) {
            String csText1 = AppState.settingsJson.optString("text_cs1");
            String csText2 = AppState.settingsJson.optString("text_cs2");
            String csBtnTitle = AppState.settingsJson.optString("cs_btn_title");
            String colorCs1Bold = AppState.settingsJson.optString("text_cs1_bold_color");
            JSONArray csText1Bold = AppState.settingsJson.optJSONArray("text_cs1_bold_arr");
            JSONArray csText2Bold = AppState.settingsJson.optJSONArray("text_cs2_bold_arr");

            // The full source text and the substring are both passed to the span helpers so they
            // can locate the substring inside the builder.
            SpannableStringBuilder sb = new SpannableStringBuilder(csText1);
            if (csText1Bold != null) {
                for (int index = 0; index < csText1Bold.length(); index++) {
                    String csText1BoldValue = csText1Bold.optString(index);
                    AppUtils.setFontSpan(activity, sb, csText1, csText1BoldValue, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(sb, csText1, csText1BoldValue, colorCs1Bold);
                }
            }

            AnyTextView atvCs1 = csBelow.findViewById(R.id.ATV_cs_1);
            AnyTextView atvCs2 = csBelow.findViewById(R.id.ATV_cs_2);
            AnyTextView atvButton = csBelow.findViewById(R.id.ATV_cs_btn);
            RelativeLayout RLCs = csBelow.findViewById(R.id.RL_bottom_cs);

            atvCs1.setText(sb);

            // A fresh builder stops the first text's spans from carrying over into the second
            // text.
            sb = new SpannableStringBuilder(csText2);
            if (csText2Bold != null) {
                for (int index = 0; index < csText2Bold.length(); index++) {
                    String csText2BoldValue = csText2Bold.optString(index);
                    AppUtils.setFontSpan(activity, sb, csText2, csText2BoldValue, AppUtils.fontStyleBold);

                }
            }

            atvCs2.setText(sb);

            atvButton.setText(csBtnTitle);

            // Tapping the bottom CS row opens page 39 with from set to 12, but only when the host
            // activity is a MainActivity.
            RLCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    args.putInt("from", 12);

                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navigateToPage(39, args);
                    }
                }
            });

            csBelow.setVisibility(View.VISIBLE);
        } else {
            if (csBelow != null) {
                csBelow.setVisibility(View.GONE);
            }
        }
    }

    // 시크릿 구매 화면
    private void openPurchaseScreen(int destNo) {
        // Fetches user_detail screen data for destNo. When screen_available is true, it opens page
        // 6 with this fragment's position as from and a fixed sku. Otherwise it shows the server's
        // msg. Both callbacks call resetDismissTimer after the showLoading call.
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.getScreenData("user_detail", destNo, 6);

        showLoading();
        req.enqueue(new ApiCallback(activity, "user_detail") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                boolean screenAvailable = jsonObject.optBoolean("screen_available", false);
                if (screenAvailable) {
                    Bundle args = new Bundle();
                    args.putInt("from", MainInfoModifyFragment.this.position);
                    args.putString("sku", "my_secret_30_day");
                    ((MainActivity) activity).navigateToPage(6, args);
                } else {
                    String screenMsg = jsonObject.optString("msg");
                    AppUtils.showAlert(getActivity(), screenMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Slot 0 buttons and slot 1 buttons call the same loaders with their slot index.
        switch (v.getId()) {
            case R.id.tv_age:
                showAgeChangeBlocked();
                break;
            case R.id.ib_check:
                checkAndToggleAgePublic("my_secret_30_day");
                break;
            case R.id.ib_area1:
                loadAreas(0);
                break;
            case R.id.ib_sub_area1:
                loadSubAreas(0);
                break;
            case R.id.ib_area2:
                loadAreas(1);
                break;
            case R.id.ib_sub_area2:
                loadSubAreas(1);
                break;
            case R.id.ib_phone:
                showPhoneNotice();
                break;
            case R.id.ib_confirm:
                confirmChanges();
                break;
        }
    }

    private void showAgeChangeBlocked() {
        AppUtils.showAlertRes(getActivity(), R.string.cannot_change_age);
    }

    /**
     * Asks the server whether the user holds an item of itemType. If so, it changes age
     * visibility; if not, it offers to open the purchase screen for UserInfo.stepCount.
     */
    private void checkAndToggleAgePublic(String itemType) {

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.consumeItem("checkIfUserHasItems", UserInfo.stepCount, itemType);

        showLoading();
        req.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                boolean available = jsonObject.optBoolean("available", false);
                String message = jsonObject.optString("message");
                if (available) {
                    // The state sent is the one before the flip. The handler runs on the main
                    // looper and flips checkView and UserInfo.optedIn only when msg.what is 0; any
                    // other result leaves both unchanged.
                    app.setSecretPublic(getActivity(), "age", checkView.isSelected(), new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {
                                checkView.setSelected(!checkView.isSelected());
                                UserInfo.optedIn = checkView.isSelected();
                                // The message is chosen from the state after the flip: a newly
                                // selected check shows age_un_public_success, and an unselected
                                // one shows age_public_success.
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(checkView.isSelected() ? R.string.age_un_public_success : R.string.age_public_success)
                                        .setPositiveButton(R.string.confirm, null)
                                        .setCancelable(false)
                                        .show();
                            }
                        }
                    });
                } else {
                    //구매 유도화면
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.please_buy_my_secret_item)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 시크릿 구매 화면으로 이동
                                    openPurchaseScreen(UserInfo.stepCount);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                }
            }
        });

    }

    /**
     * Submits right away when AppState.matchList is loaded. Otherwise it shows loading and starts
     * TextValidator.loadWordFilter with this fragment and code 1; submitMainInfo is not called
     * from this branch.
     */
    private void confirmChanges() {
        if (AppState.matchList == null) {
            showLoading();
            TextValidator.loadWordFilter(app, null, this, 1);
        } else {
            submitMainInfo();
        }
    }

    /**
     * Opens the sub-area picker for a slot whose area is chosen, requesting the list for
     * selectedAreaCodes[slot]. All three refusals show the same message resource.
     */
    private void loadSubAreas(int slot) {
        boolean area1Selected = !TextUtils.isEmpty(areaViews[0].getText().toString());
        boolean area2Selected = !TextUtils.isEmpty(areaViews[1].getText().toString());
        if (area1Selected == false && slot == 0) {
            AppUtils.showAlertRes(activity, R.string.please_select_area1_in_first);
            return;
        }

        if (area2Selected == false && slot == 1) {
            AppUtils.showAlertRes(activity, R.string.please_select_area1_in_first);
            return;
        }

        // The text check alone is not enough for slot 1. Picking the placeholder leaves
        // areaViews[1] showing the placeholder text while its code is -1, so the code is checked
        // as well.
        if (selectedAreaCodes[1] == -1 && slot == 1) {
            AppUtils.showAlertRes(activity, R.string.please_select_area1_in_first);
            return;
        }

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.getAreaInfo("getAreaSub", selectedAreaCodes[slot]);

        showLoading();
        req.enqueue(new SubAreaListRequest(this, activity, "getAreaSub", slot));
    }

    /**
     * Fetches the area list; AreaListRequest then builds the picker for the slot.
     */
    private void loadAreas(int slot) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.getServerTime("getAreas");

        req.enqueue(new AreaListRequest(this, activity, "getAreas", slot));
    }

    /**
     * Finds the list entry whose no equals area1Code, shows its name in slot 0 and stores its
     * code, then requests slot 0's sub-areas. If no entry matches, slot 0 is left as it was and no
     * sub-area request is made.
     */
    private void selectArea1(String area1Code, String subArea1Code) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.getServerTime("getAreas");

        req.enqueue(new ApiCallback(activity, "getAreas") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                JSONArray listDatas = jsonObject.optJSONArray("list_datas");

                for (int j = 0; j < listDatas.length(); j++) {
                    String areaName = listDatas.optJSONObject(j).optString("name");
                    String areaCode = listDatas.optJSONObject(j).optString("no");
                    if (area1Code.equals(areaCode)) {
                        areaViews[0].setText(areaName);
                        selectedAreaCodes[0] = Integer.parseInt(listDatas.optJSONObject(j).optString("no"));
                        selectSubArea1(area1Code, subArea1Code);
                        break;
                    }
                }
            }
        });
    }

    /**
     * area1Code comes from a matched list entry, so Integer.parseInt receives a code the server
     * listed. The sub-area whose no equals subArea1Code fills slot 0, and if none matches, slot
     * 0's sub-area is left unchanged.
     */
    private void selectSubArea1(String area1Code, String subArea1Code) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        int area1Code_int = Integer.parseInt(area1Code);
        Call<com.google.gson.JsonObject> req = apiService.getAreaInfo("getAreaSub", area1Code_int);

        req.enqueue(new ApiCallback(activity, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                JSONArray listDatas = jsonObject.optJSONArray("list_datas");
                for (int n = 0; n < listDatas.length(); n++) {
                    String areaName = listDatas.optJSONObject(n).optString("name");
                    String areaCode = listDatas.optJSONObject(n).optString("no");
                    if (subArea1Code.equals(areaCode)) {
                        subAreaViews[0].setText(areaName);
                        selectedSubAreaCodes[0] = Integer.parseInt(listDatas.optJSONObject(n).optString("no"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Does the same as selectArea1 for slot 1, but with the strict JSON getters. A missing key
     * throws JSONException, which is printed, and the slot is left unchanged.
     */
    private void selectArea2(String area2Code, String subArea2Code) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.getServerTime("getAreas");

        req.enqueue(new ApiCallback(activity, "getAreas") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                try {
                    JSONArray listDatas = new JSONArray(jsonObject.getString("list_datas"));
                    for (int i = 0; i < listDatas.length(); i++) {
                        String areaName = listDatas.getJSONObject(i).getString("name");
                        String areaCode = listDatas.getJSONObject(i).getString("no");
                        if (area2Code.equals(areaCode)) {
                            areaViews[1].setText(areaName);
                            selectedAreaCodes[1] = Integer.parseInt(listDatas.getJSONObject(i).getString("no"));
                            selectSubArea2(area2Code, subArea2Code);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does the same as selectSubArea1 for slot 1, and also logs each sub-area name it scans.
     */
    private void selectSubArea2(String area2Code, String subArea2Code) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        int area2Code_int = Integer.parseInt(area2Code);
        Call<com.google.gson.JsonObject> req = apiService.getAreaInfo("getAreaSub", area2Code_int);

        req.enqueue(new ApiCallback(activity, "getAreaSub") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                JSONArray listDatas = jsonObject.optJSONArray("list_datas");
                for (int n = 0; n < listDatas.length(); n++) {
                    String areaName = listDatas.optJSONObject(n).optString("name");
                    Log.i("SomeDay", "name : " + areaName);
                    String areaCode = listDatas.optJSONObject(n).optString("no");
                    if (subArea2Code.equals(areaCode)) {
                        subAreaViews[1].setText(areaName);
                        selectedSubAreaCodes[1] = Integer.parseInt(listDatas.optJSONObject(n).optString("no"));
                        break;
                    }
                }
            }
        });
    }

    /**
     * Loads the basic profile and fills the age, birth year, age check and nickname. It then
     * starts selectArea1 and selectArea2, which run independently, so the two slots may be filled
     * in either order.
     */
    private void loadMainProfile() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = apiService.getLikeStatus("getMyProfile_Basic", UserInfo.stepCount, UserInfo.stepCount);

        showLoading();
        req.enqueue(new ApiCallback(activity, "getMyProfile_Basic") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                int age = jsonObject.optInt("global_age", 0);
                // The age is formatted with a 세 suffix; for example, global_age 27 gives "27세",
                // and a missing value gives "0세".
                ageView.setText(String.format(Locale.KOREA, "%d세", age));

                String birthYear = jsonObject.optString("birthyear");
                if (!birthYear.equals("")) {
                    birthYearView.setText(birthYear);
                }

                boolean isAgePublic = jsonObject.optBoolean("is_age_public");
                checkView.setSelected(isAgePublic);

                // setText passes the stored nickname through NicknameWatcher and any installed
                // filter in the same way as typed input.
                nicknameEdit.setText(jsonObject.optString("nickname"));

                String area1Code = jsonObject.optString("area_code1");
                String subArea1Code = jsonObject.optString("sub_area_code1");
                selectArea1(area1Code, subArea1Code);

                String area2Code = jsonObject.optString("area_code2");
                String subArea2Code = jsonObject.optString("sub_area_code2");
                selectArea2(area2Code, subArea2Code);
            }
        });
    }

    /**
     * Builds the area picker for one slot. For slot 1, a placeholder 선택 entry with code "-1" is
     * put at index 0 so the second area can be cleared; for example, 17 listed areas give 18
     * entries. Slot 0 has no placeholder and maps list index to picker index one to one.
     */
    class AreaListRequest extends ApiCallback {
        final MainInfoModifyFragment fragment;
        final int slot;

        AreaListRequest(MainInfoModifyFragment fragment, Context context, String apiName, int slot) {
            super(context, apiName);
            this.fragment = fragment;
            this.slot = slot;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            fragment.resetDismissTimer();

            JSONArray listDatas = jsonObject.optJSONArray("list_datas");

            if (slot == 1) {
                fragment.areaNames = new String[listDatas.length() + 1];
                fragment.areaCodes = new String[listDatas.length() + 1];

                fragment.areaNames[0] = "선택";
                fragment.areaCodes[0] = "-1";

                for (int index = 0; index < listDatas.length(); index += 1) {
                    fragment.areaNames[index + 1] = listDatas.optJSONObject(index).optString("name");
                    fragment.areaCodes[index + 1] = listDatas.optJSONObject(index).optString("no");
                }
            } else {
                fragment.areaNames = new String[listDatas.length()];
                fragment.areaCodes = new String[listDatas.length()];
                for (int index = 0; index < listDatas.length(); index += 1) {
                    fragment.areaNames[index] = listDatas.optJSONObject(index).optString("name");
                    fragment.areaCodes[index] = listDatas.optJSONObject(index).optString("no");
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setItems(fragment.areaNames, new AreaListRequest.AreaPickListener(this));
            builder.show();
        }

        /**
         * Shows the picked area name, clears the slot's sub-area text and code, and stores the new
         * area code.
         */
        class AreaPickListener implements DialogInterface.OnClickListener {
            final AreaListRequest request;

            AreaPickListener(AreaListRequest request) {
                this.request = request;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.areaViews[this.request.slot].setText(fragment.areaNames[which]);
                fragment.subAreaViews[this.request.slot].setText("");

                fragment.selectedSubAreaCodes[this.request.slot] = -1;
                // The placeholder's code "-1" parses to -1, which marks slot 1 as unselected.
                fragment.selectedAreaCodes[this.request.slot] = Integer.parseInt(fragment.areaCodes[which]);

                // When slot 1 is cleared, its sub-area view shows 선택 instead of staying empty.
                if (fragment.selectedAreaCodes[1] == -1 && this.request.slot == 1) {
                    fragment.subAreaViews[1].setText("선택");
                    fragment.selectedSubAreaCodes[1] = -1;
                }

                // 잠시 후 구/군 목록을 연다
                new Handler(Looper.getMainLooper()).postDelayed(new AreaPickRunnable(this), 200);

                Log.i("SomeDay", fragment.areaNames[which] + "=" + fragment.selectedAreaCodes[this.request.slot]);
            }

            /**
             * Opens the sub-area picker for slot 0 every time. For slot 1, it does so only when a
             * real area code, one above -1, was picked.
             */
            class AreaPickRunnable implements Runnable {
                final AreaPickListener listener;

                AreaPickRunnable(AreaPickListener listener) {
                    this.listener = listener;
                }

                @Override
                public void run() {
                    if (this.listener.request.slot == 0) {
                        this.listener.request.fragment.loadSubAreas(0);
                    } else if (this.listener.request.slot == 1) {

                        if (fragment.selectedAreaCodes[1] > -1) {
                            this.listener.request.fragment.loadSubAreas(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the sub-area picker in the same way as AreaListRequest and overwrites the shared
     * areaNames/areaCodes arrays. For slot 1 the placeholder comes first, so picking index 0 sets
     * that slot's sub-area code to -1.
     */
    class SubAreaListRequest extends ApiCallback {
        final MainInfoModifyFragment fragment;
        final int slot;

        SubAreaListRequest(MainInfoModifyFragment fragment, Context context, String apiName, int slot) {
            super(context, apiName);
            this.fragment = fragment;
            this.slot = slot;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            super.onFailure(call, t);
            fragment.resetDismissTimer();
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            fragment.resetDismissTimer();

            JSONArray listDatas = jsonObject.optJSONArray("list_datas");

            if (slot == 1) {
                fragment.areaNames = new String[listDatas.length() + 1];
                fragment.areaCodes = new String[listDatas.length() + 1];

                fragment.areaNames[0] = "선택";
                fragment.areaCodes[0] = "-1";

                for (int index = 0; index < listDatas.length(); index += 1) {
                    fragment.areaNames[index + 1] = listDatas.optJSONObject(index).optString("name");
                    fragment.areaCodes[index + 1] = listDatas.optJSONObject(index).optString("no");
                }
            } else {
                fragment.areaNames = new String[listDatas.length()];
                fragment.areaCodes = new String[listDatas.length()];
                for (int index = 0; index < listDatas.length(); index += 1) {
                    fragment.areaNames[index] = listDatas.optJSONObject(index).optString("name");
                    fragment.areaCodes[index] = listDatas.optJSONObject(index).optString("no");
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setItems(fragment.areaNames, new SubAreaPickListener(this));
            builder.show();
        }


        class SubAreaPickListener implements DialogInterface.OnClickListener {
            final SubAreaListRequest request;

            SubAreaPickListener(SubAreaListRequest request) {
                this.request = request;
            }

            /**
             * Picks past the end of the current arrays are ignored, which guards against arrays
             * that were replaced by a later list.
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fragment.areaCodes.length <= which) {
                    return;
                }

                // The code is stored before the duplicate check, so a rejected pick stays in
                // selectedSubAreaCodes until the reset listener clears it.
                fragment.selectedSubAreaCodes[this.request.slot] = Integer.parseInt(fragment.areaCodes[which]);

                // Both slots may not name the same place. For example, if both slots have area 3
                // and the new pick makes both sub-areas 7, the dialog appears and the name is not
                // shown.
                if (fragment.selectedAreaCodes[0] == fragment.selectedAreaCodes[1] &&
                        fragment.selectedSubAreaCodes[0] == fragment.selectedSubAreaCodes[1]) {

                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(fragment.getActivity())
                            .setMessage(R.string.please_select_different_area)
                            .setPositiveButton(R.string.confirm, new SubAreaResetListener(this))
                            .setCancelable(false);
                    confirmBuilder.show();
                    return;
                }

                fragment.subAreaViews[this.request.slot].setText(fragment.areaNames[which]);

                Log.i("SomeDay", fragment.areaNames[which] + "=" + fragment.selectedSubAreaCodes[this.request.slot]);
            }

            /**
             * Confirming the duplicate warning clears the text and code of the slot whose pick was
             * rejected, leaving the other slot unchanged.
             */
            class SubAreaResetListener implements DialogInterface.OnClickListener {
                final SubAreaPickListener listener;

                public SubAreaResetListener(SubAreaPickListener listener) {
                    this.listener = listener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    this.listener.request.fragment.subAreaViews[this.listener.request.slot].setText("");
                    this.listener.request.fragment.selectedSubAreaCodes[this.listener.request.slot] = -1;
                }
            }
        }
    }

    /**
     * Validates the form in this order: area 1, sub-area of area 1, sub-area of area 2 when area 2
     * is set, a non-empty nickname, the reserved names, contact info, two banned-word lists, and
     * Hangul. Only then does it send modifyMainInfo. Each failure shows a dialog and returns
     * without sending.
     */
    public void submitMainInfo() {
        resetDismissTimer();

        String nickname = nicknameEdit.getText().toString().trim();

        // Slot 0's sub-area text is read here only to require a sub-area for area 1.
        String area2Nm = subAreaViews[0].getText().toString().trim();

        int[] sendCodes = new int[]{0, 0};
        int[] sendSubCodes = new int[]{0, 0};

        // Unselected codes are sent as 0. For example, areas {5, -1} with sub-areas {12, -1} send
        // codes {5, 0} and sub codes {12, 0}, and an area code of 0 also forces its sub code to 0.
        for (int n = 0; n < selectedAreaCodes.length; n += 1) {
            //거주지역이 선택 되지 않았으면 0으로 저장
            sendCodes[n] = selectedAreaCodes[n] == -1 ? 0 : selectedAreaCodes[n];
            sendSubCodes[n] = (selectedAreaCodes[n] == -1 || selectedSubAreaCodes[n] == -1) ? 0 : selectedSubAreaCodes[n];
            if (selectedAreaCodes[n] == 0) {
                sendSubCodes[n] = 0;
            }
        }

        // Compared with equals against the trimmed nickname, so the check is exact and
        // case-sensitive.
        String[] exceptNick = {"썸데이", "예시컴퍼니", "관리자"};
        // Area 1 must hold a real code. A code of 0 or -1 falls through to the last branch, which
        // asks for area 1's city or province.
        if (selectedAreaCodes[0] != 0 && selectedAreaCodes[0] != -1) {
            if (area2Nm.equals("")) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("지역1의 구/군을 선택해 주세요.")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .show();
                return;
            } else if (selectedAreaCodes[1] > 0 && selectedSubAreaCodes[1] <= 0) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("지역2의 구/군을 선택해 주세요.")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setCancelable(false)
                        .show();
                return;
            } else if (nickname.length() == 0) {
                AppUtils.showAlertRes(getActivity(), R.string.please_input_nickname);
                return;

            } else {

                for (int n = 0; n < (exceptNick.length); n++) {
                    if (nickname.equals(exceptNick[n])) {
                        AppUtils.showAlertRes(getActivity(), R.string.cannot_use_this_nickname);
                        return;
                    }
                }

                // The helper's result is read through the isContact, contact and content keys.
                // Confirming the dialog replaces the nickname with the trimmed content value, and
                // the user must submit again.
                HashMap<String, Object> contactMap = AppUtils.extractContactInfo(activity, "C", nickname, UserInfo.nameText, UserInfo.addressText);
                boolean isContact = (boolean) contactMap.get("isContact");
                final String contact = (String) contactMap.get("contact");
                final String containsContact = (String) contactMap.get("content");
                if (isContact) {
                    Logger.logDebug("isContact : " + contact);
                    String source = getString(R.string.nickname_in_contact_msg);
                    String content = String.format("%s\n\n※ 삭제 문구 : %s", source, contact);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(content)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    nicknameEdit.setText(containsContact.trim());
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                }

                // When the nickname contains a word from the first banned list, confirming removes
                // that word after lowercasing the whole nickname. For example, "AbcXY" with the
                // word "xy" becomes "abc".
                final ValidationResult containsNoneValidate = TextValidator.findBannedWordType1(activity, "C", nickname);
                Logger.logDebug("isContainsNonValidateWord : " + containsNoneValidate.toString());
                if (containsNoneValidate.valid == false) {
                    String message = getString(R.string.please_input_nickname_detail);
                    String content = String.format("%s\n\n※ 삭제 문구 : %s", message, containsNoneValidate.word);

                    new AlertDialog.Builder(getActivity())
                            .setMessage(content)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String editText = nickname.toLowerCase();
                                    String word = containsNoneValidate.word;
                                    nicknameEdit.setText(editText.replace(word.toLowerCase(), "").trim());
                                }

                            })
                            .setCancelable(false)
                            .show();
                    return;
                }

                // The second banned-word check works the same way, with its own message.
                final ValidationResult containsNoneValidateAdult = TextValidator.findBannedWordType2(activity, "C", nickname);
                Logger.logDebug("isContainsNonValidateWordAdult : " + containsNoneValidateAdult.toString());

                if (containsNoneValidateAdult.valid == false) {
                    String source = getString(R.string.nickname_in_contact_msg_adult);
                    String content = String.format("%s\n\n※ 삭제 문구 : %s", source, containsNoneValidateAdult.word);

                    new AlertDialog.Builder(getActivity())
                            .setMessage(content)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String editText = nickname.toLowerCase();
                                    String word = containsNoneValidateAdult.word;
                                    nicknameEdit.setText(editText.replace(word.toLowerCase(), "").trim());
                                }

                            })
                            .setCancelable(false)
                            .show();
                    return;
                }

                // The nickname is accepted only when TextValidator finds at least one Hangul
                // character in it.
                boolean isKorean = TextValidator.containsHangul(nickname);
                Log.i("SomeDay", "isKorean : " + isKorean);
                if (!isKorean) {
                    AppUtils.showAlertRes(getActivity(), R.string.please_nickname_korean);
                    return;
                }

                ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
                // Sends the codes built at the start, with unselected slots already turned into 0.
                Call<com.google.gson.JsonObject> req = apiService.updateArea("modifyMainInfo", UserInfo.stepCount, nickname, sendCodes[0], sendCodes[1], sendSubCodes[0], sendSubCodes[1]);

                showLoading();
                req.enqueue(new ApiCallback(activity, "modifyMainInfo") {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        resetDismissTimer();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        super.onSuccess(jsonObject);
                        resetDismissTimer();

                        // Result 0 means saved and result 2 means the nickname was refused. Any
                        // other value shows nothing here.
                        int result = ApiClient.parseResult(jsonObject).resultValue;

                        if (result == 0) {
                            // The nickname goes to UserInfo.cityText and the sent codes go to
                            // UserInfo.scores/counts. hasUnsavedChanges compares against these
                            // values, so leaving after a save is not prompted.
                            UserInfo.cityText = nickname;
                            for (int n = 0; n < selectedAreaCodes.length; n += 1) {
                                UserInfo.scores[n] = sendCodes[n];
                                UserInfo.counts[n] = sendSubCodes[n];
                            }
                            String resultMsg = JsonUtils.getString(jsonObject, "result_msg");

                            // With an empty result_msg, the fragment marks itself modified and
                            // goes back at once. Otherwise it does so after the message is
                            // confirmed.
                            if (TextValidator.isEmpty(resultMsg)) {
                                modified = true;

                                if ((MainActivity) MainInfoModifyFragment.this.getActivity() != null) {
                                    ((MainActivity) MainInfoModifyFragment.this.getActivity()).onBackPressed();
                                }
                            } else {
                                new AlertDialog.Builder(MainInfoModifyFragment.this.getActivity())
                                        .setMessage(resultMsg)
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                modified = true;

                                                if ((MainActivity) MainInfoModifyFragment.this.getActivity() != null) {
                                                    ((MainActivity) MainInfoModifyFragment.this.getActivity()).onBackPressed();
                                                }
                                            }
                                        })
                                        .setCancelable(false)
                                        .show();
                            }
                        } else if (result == 2) {
                            AppUtils.showAlertRes(getActivity(), R.string.cannot_use_this_nickname);
                        }
                    }
                });
            }

        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("지역1의 시/도를 선택해 주세요.")
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setCancelable(false)
                    .show();
            return;
        }
    }

    /**
     * Changes the phone and identity data on the server. The sex digit is parsed with
     * Integer.valueOf, which throws NumberFormatException for non-numeric text. Odd values send 1
     * and even values send 2; for example, "3" sends 1 and "4" sends 2.
     */
    public void changePhone(String phone, String name, String birth, String finalSex) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        boolean isMaleBool = Integer.valueOf(finalSex) % 2 == 1;
        int isMaleInt = isMaleBool ? 1 : 2;
        Call<com.google.gson.JsonObject> reqChangePhone = apiService.updateNameInfo("changePhone", UserInfo.stepCount, name, phone, birth, isMaleInt);

        showLoading();
        reqChangePhone.enqueue(new ApiCallback(activity, "changePhone") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                // On result 0, UserInfo takes the returned phone. Sex, name and birthdate replace
                // UserInfo values only when they are positive or non-empty.
                int result = ApiClient.parseResult(jsonObject).resultValue;
                if (result == 0) {
                    String newPhone = jsonObject.optString("phone");
                    int newSex = jsonObject.optInt("sex", 0);
                    String newName = jsonObject.optString("name");
                    String birthDay = jsonObject.optString("birthdate");

                    UserInfo.addressText = newPhone;
                    // 성별 값이 있는 경우에만 업데이트
                    if (newSex >= 1) {
                        UserInfo.genderCode = newSex;
                    }

                    // 이름 값이 있는 경우에만 업데이트
                    if (!newName.equals("")) {
                        UserInfo.phoneText = newName;
                    }

                    if (!birthDay.equals("")) {
                        UserInfo.statusText = birthDay;
                    }
                    // View updates are posted to the main looper. The age comes from the first
                    // four characters of UserInfo.statusText, parsed as an integer year for
                    // getAgeFromBirthYear.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            phoneView.setText(UserInfo.addressText);
                            ageView.setText(app.getAgeFromBirthYear(Integer.valueOf(UserInfo.statusText.substring(0, 4))) + "세");

                            String birthYear = jsonObject.optString("birthyear");
                            if (!birthYear.equals("")) {
                                birthYearView.setText(birthYear);
                            }
                        }
                    });
                    String msg = "휴대폰 번호가 변경되었습니다.";
                    AppUtils.showAlert(MainInfoModifyFragment.this.getActivity(), msg);

                } else if (result == 2) {
                    // Result 2 shows a message that the phone number cannot be changed, and
                    // UserInfo is left unchanged.
                    AppUtils.showAlert(MainInfoModifyFragment.this.getActivity(), "휴대폰 번호를 변경할 수 없습니다.");
                }
            }
        });
    }

    /**
     * Runs on every resume: it restores the title bar and input mode, then reloads the profile.
     * This replaces any unsaved edits in the form with the server's values.
     */
    @Override
    public void onFragResume() {
        super.setTitle(getString(R.string.main_info_modify));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(true);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        loadMainProfile();
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks the server to set one area's visibility. Each switch takes its state from the
     * response's area_type and public_status, not from the requested values: 11 drives switch 1
     * and UserInfo.synced, and 12 drives switch 2 and UserInfo.finished. Any other type only sets
     * modified.
     */
    private void changePublicStatus(int areaType, int desiredStatus) {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.setAreaPublic("area/changePublicStatus", UserInfo.stepCount, areaType, desiredStatus);

        showLoading();

        call.enqueue(new ApiCallback(activity, "area/changePublicStatus") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                modified = true;

                int recvAreaType = json.optInt("area_type", 0);
                int recvStatus = json.optInt("public_status", 0);

                if (recvAreaType == 11) {
                    cityPublicSwitch1.setSelected(recvStatus == 1);
                    UserInfo.synced = recvStatus == 1;
                } else if (recvAreaType == 12) {
                    cityPublicSwitch2.setSelected(recvStatus == 1);
                    UserInfo.finished = recvStatus == 1;
                }
            }
        });
    }

    // 지역 공개/비공개 스위치 클릭 리스너
    private class PublicSwitchListener implements View.OnClickListener {
        /**
         * Requests the opposite of the switch's current state. The switch itself changes only when
         * the response arrives in changePublicStatus.
         */
        @Override
        public void onClick(View v) {

            if (v == cityPublicSwitch1) {
                boolean currentlyOn = cityPublicSwitch1.isSelected();
                int targetStatus = currentlyOn ? 0 : 1;
                changePublicStatus(11, targetStatus);
            } else if (v == cityPublicSwitch2) {
                boolean currentlyOn = cityPublicSwitch2.isSelected();
                int targetStatus = currentlyOn ? 0 : 1;
                changePublicStatus(12, targetStatus);
            }
        }
    }

    /**
     * Shows the phone notice text with __phone__ replaced by UserInfo.addressText, and two buttons
     * whose titles default to empty. It does nothing until phoneNotice has loaded.
     */
    private void showPhoneNotice() {
        if (phoneNotice != null) {
            String msg = phoneNotice.optString("text", "").replace("__phone__", UserInfo.addressText);
            String btn1Title = phoneNotice.optString("btn1_title", "");
            String btn2Title = phoneNotice.optString("btn2_title", "");
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.setCloseListener((dialog, which) -> onPhoneNoticeClick(dialog, which));
            dialogHelper.showButtonAlert(getContext(), msg, false, new String[]{btn1Title, btn2Title});
        }
    }

    /**
     * Only button value 2 opens page 13, with no arguments. Any other value just closes the
     * dialog.
     */
    private void onPhoneNoticeClick(android.content.DialogInterface dialog, int which) {
        if (which == 2) {
            ((MainActivity) getActivity()).navigateToPage(13, null);
        }
    }

    /**
     * Returns true when leaving may proceed: after the user chose to leave, before the views
     * exist, or when the form matches UserInfo. Otherwise it shows a prompt and returns false. The
     * prompt either submits through confirmChanges or confirms leaving.
     */
    public boolean hasUnsavedChanges() {
        if (leaveConfirmed) {
            return true;
        }

        if (nicknameEdit == null) {
            return true;
        }

        final String nickname = nicknameEdit.getText().toString();

        boolean changeFlag = false;

        int[] tmpCodes = {0, 0};
        int[] tmpSubCodes = {0, 0};

        // The raw field text is compared without trimming. A nickname that differs from
        // UserInfo.cityText skips the area check and counts as a change.
        if (UserInfo.cityText.equals(nickname)) {
            // Encodes the slots in the same way as submitMainInfo, so the result can be compared
            // with the values stored after a successful save.
            for (int n = 0; n < selectedAreaCodes.length; n += 1) {
                //거주지역이 선택 되지 않았으면 0으로 저장
                if (selectedAreaCodes[n] != -1) {
                    tmpCodes[n] = selectedAreaCodes[n];
                } else {
                    tmpCodes[n] = 0;
                    tmpSubCodes[n] = 0;
                }

                if (selectedAreaCodes[n] != -1 && selectedSubAreaCodes[n] != -1) {
                    tmpSubCodes[n] = selectedSubAreaCodes[n];
                } else {
                    tmpSubCodes[n] = 0;
                }
                if (selectedAreaCodes[n] == 0) {
                    tmpSubCodes[n] = 0;
                }
            }

            // The flag stays true only if both slots match. The first slot that differs sets it to
            // false and stops the loop.
            for (int n = 0; n < selectedAreaCodes.length; n += 1) {

                if (UserInfo.scores[n] == tmpCodes[n] && UserInfo.counts[n] == tmpSubCodes[n]) {
                    changeFlag = true;
                } else {
                    changeFlag = false;
                    break;
                }

            }
        }

        if (!changeFlag) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.you_want_to_apply_to_modify)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            confirmChanges();
                        }
                    })

                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before calling onBackPressed so that the repeated
                            // hasUnsavedChanges check returns true and navigation is not blocked
                            // again.
                            leaveConfirmed = true;

                            if ((MainActivity) MainInfoModifyFragment.this.getActivity() != null) {
                                ((MainActivity) MainInfoModifyFragment.this.getActivity()).onBackPressed();
                            }
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        return changeFlag;
    }

    /**
     * Keeps a snapshot of the text before each edit and restores it when the new text breaks the
     * character rule or the length limit.
     */
    private class NicknameWatcher implements TextWatcher {
        String oriString;
        EditText editText;

        public NicknameWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is never checked, so clearing the whole field is always allowed.
            if (s.length() == 0) return;

            //허용된 특수기호만 통과
            if (nickValidation != null && nickValidation.optInt("available") == 1) {
                String symbolMsg = nickValidation.optString("symbol", "");
                // The pattern is anchored at both ends, so find() succeeds only when every
                // character is in the allowed set. The alert text comes from nick_valid's symbol
                // value.
                Pattern ps = Pattern.compile("^[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55]+$");
                Matcher pm = ps.matcher(s.toString());
                if (!pm.find()) {
                    // Restoring with setText runs this watcher again on the restored text.
                    editText.setText(oriString);
                    // The cursor goes to the end of the restored text, when both texts are non-empty.
                    if (editText.getText().length() > 0 &&
                            oriString.length() > 0 &&
                            editText.getText().length() >= oriString.length() - 1) {
                        editText.setSelection(oriString.length());
                    }
                    AppUtils.showAlert(getActivity(), symbolMsg);
                    return;
                }
            }

            // Text longer than 10 characters, for example 11, is replaced by the previous text
            // with the cursor at its end, and then the length alert is shown.
            if (s.toString().length() > 10) {
                try {
                    editText.setText(oriString);
                    editText.setSelection(editText.getText().toString().length());
                } catch (Exception e) {
                    Logger.logException(e);
                }
                AppUtils.showAlertRes(getActivity(), R.string.nickname_length_limit_error);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the text as it was just before each change; afterTextChanged uses it as the
            // restore point.
            oriString = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Rejects inserted text that consists wholly of characters in the pattern's surrogate ranges,
     * unless the text contains a hyphen. It shows the emoji message from nick_valid when it
     * rejects.
     */
    class EmojiNicknameFilter implements InputFilter {
        final MainInfoModifyFragment fragment;
        final String emojiMsg;

        EmojiNicknameFilter(MainInfoModifyFragment fragment, String emojiMsg) {
            this.fragment = fragment;
            this.emojiMsg = emojiMsg;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The test uses matches() on the whole source rather than on source[i], so every pass
            // of the loop gets the same answer.
            String pattern = "[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+";
            for (int i = start; i < end; i++) {
                if (Pattern.compile(pattern).matcher(source).matches()) {
                    if (!(source.toString().matches(".*-.*"))) {
                        new DialogHelper().showAlert(fragment.getActivity(), this.emojiMsg);
                        // Returning an empty string drops the inserted text. Returning null on the
                        // last line keeps the input unchanged.
                        return "";
                    }
                }
            }
            return null;
        }
    }
}
