/*
 * Builds a profile summary screen whose rows and buttons each open another MainActivity page by
 * number, some of them only after a server check. On a full resume, onResume2 labels the rows,
 * makes this fragment their click listener, forwards to any page named in the arguments, and calls
 * loadMyProfile. loadMyProfile fetches the profile, fills the views through refreshMyInfo, and
 * then chains two server-driven popups. Static UserInfo and AppState fields are shared with other
 * screens: scoreValue is written by the store and heart paths and read by the prevent-meet popup,
 * and isLoggedIn, cleared in onCreateView, decides whether onResume2 does its setup.
 */
package app.profile;

import app.dialog.StarLevelDialog;
import app.renvevel.ProductListFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import span.CustomTypefaceSpan;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import com.squareup.picasso.Callback;

import java.util.ArrayList;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.dialog.DialogClickListener;

/**
 * Implements View.OnClickListener so that one onClick handles every row and button by view id; the
 * listeners are attached in onResume2, not when the views are bound.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

    private ConstraintLayout upperLayout;
    private LinearLayout goStoreLayout;
    private LinearLayout heartChargeLayout;
    private CircleImageView photoView;
    private TextView photoCountText;
    private TextView nameText;
    private ImageView completenessImage;
    private TextView completenessText;
    private TextView itemCountText;
    private TextView heartCountText;
    private ImageButton photoButton;
    private ConstraintLayout mainInfoLayout;
    private ConstraintLayout photoLayout;
    private ConstraintLayout profileLayout;
    private ConstraintLayout certificationLayout;
    private ConstraintLayout charmRateLayout;
    private ConstraintLayout idealTypeLayout;
    private ConstraintLayout inviteLayout;
    private ConstraintLayout preventMeetLayout;
    private ImageButton goStoreButton;
    private ImageButton heartChargeButton;
    /**
     * Stays null until inflateStarInfo inflates the star-info stub, which happens only when a
     * loaded profile has a star_level of 1 or more.
     */
    private LinearLayout starInfoLayout;
    /**
     * These three views are looked up again inside starInfoLayout on each profile refresh that has
     * a star level, and are not used otherwise.
     */
    private AnyTextView starLevelText;
    private AnyTextView coupleCountText;
    private LinearLayout starBenefitLayout;
    /**
     * The stub can be inflated only once; after that it leaves the view tree and its getParent
     * returns null.
     */
    private ViewStub starInfoStub;
    private View spaceView;
    /**
     * Made visible by showCoupleRank when a non-empty message arrives; this class never hides it
     * again.
     */
    private AnyTextView coupleRankText;
    /**
     * Lets loadMyProfile call app.checkAvailablePopup for this screen only once per fragment
     * instance: the first successful load clears the flag, and later loads skip that call.
     */
    private boolean reloadPending = true;

    /**
     * Shows a server-supplied notice on a counted schedule and, when it closes, opens the
     * prevent-meet page. It runs only when UserInfo.scoreValue is 2, and the counter advances on
     * each such call, which happens after every successful profile load.
     */
    private void showPreventMeetPopup() {

        if (UserInfo.scoreValue != 2) return;

        // The count is stored in SomeDayPrefs by UserInfo.stepCount and popup key, so it survives
        // restarts and is kept separately for each stepCount. Example: a stored 1 becomes 2 here
        // and the request is sent; a stored 3 becomes 4 and nothing happens, as on every later
        // call.
        int popupOpenCnt = SomeDayPrefs.getPopupOpenCount(getContext(),
                UserInfo.stepCount, "POPUP_MY_INFO_FRIEND_MEET_PREVENT");
        popupOpenCnt += 1;
        SomeDayPrefs.setPopupOpenCount(getContext(), UserInfo.stepCount,
                "POPUP_MY_INFO_FRIEND_MEET_PREVENT", popupOpenCnt);

        // the popup is requested only on the 2nd and 3rd visit
        int openTiming1 = 2;
        int openTiming2 = 3;

        if ((popupOpenCnt == openTiming1) || (popupOpenCnt == openTiming2)) {
            ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
            Call<com.google.gson.JsonObject> call = apiService.checkSku("getWordMyInfo", UserInfo.stepCount, "");
            // Both callback branches call resetDismissTimer after the base handler, matching this
            // showLoading; every request in this class that calls showLoading follows the same
            // pairing.
            showLoading();

            call.enqueue(new ApiCallback(activity, "getWordMyInfo") {

                @Override
                public void onFailure(Call failedCall, Throwable throwable) {
                    super.onFailure(failedCall, throwable);
                    resetDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject jSonObj) {
                    super.onSuccess(jSonObj);
                    resetDismissTimer();

                    JSONObject info = JsonUtils.getJsonObject(jSonObj, "info");

                    final String displayYn = JsonUtils.getString(info, "display_yn");
                    final String title = JsonUtils.getString(info, "title");
                    final String message = JsonUtils.getString(info, "message");

                    // The dialog appears only when display_yn equals "Y"; any other value shows
                    // nothing.
                    if ("Y".equals(displayYn)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        // The close listener ignores which button was used, so any close opens the
                        // prevent-meet page.
                        dialogHelper.setCloseListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                openPreventMeet();
                            }
                        });
                        dialogHelper.buildAlert(getContext(), title, message, false, "확인");
                    }
                }
            });
        }
    }

    /**
     * Asks the server whether to show a photo-related prompt. It runs after every successful
     * profile load and keeps no counter, so the server decides each time.
     */
    private void showMyInfoPhotoPopup() {

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.checkSku("getWordMyInfoPhoto", UserInfo.stepCount, "");
        showLoading();

        call.enqueue(new ApiCallback(activity, "getWordMyInfoPhoto") {

            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSonObj) {
                super.onSuccess(jSonObj);
                resetDismissTimer();

                // A missing or non-object info makes optJSONObject return null, which skips the
                // dialog. The opt defaults make display_yn fall back to "N", so nothing shows, and
                // id_need_to_open fall back to 37.
                JSONObject info = jSonObj.optJSONObject("info");
                if (info != null){
                    String displayYn = info.optString("display_yn", "N");
                    String title = info.optString("title", "");
                    String message = info.optString("message", "");
                    String cancel = info.optString("btn_01", "");
                    String ok = info.optString("btn_02", "");
                    final int idNeedToOpen = info.optInt("id_need_to_open", 37);
                    if ("Y".equals(displayYn)) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.setCloseListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int result) {
                                // Result 1 opens the photo edit page. Result 2 opens page 38 with
                                // this screen's position and the server's id_need_to_open. Any
                                // other result only closes the dialog.
                                if (result == 1) {
                                    openPhotoEdit();
                                } else if (result == 2) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from", position);
                                    bundle.putInt("id_need_to_open", idNeedToOpen);
                                    ((MainActivity) getContext()).navigateToPage(38, bundle);
                                }
                            }
                        });
                        // ok (btn_02) is passed before cancel (btn_01); DialogHelper decides how
                        // these buttons map to the result codes handled above.
                        dialogHelper.buildAlert(getContext(), title, message, false, ok, cancel);
                    }

                }
            }
        });
    }

    /**
     * Fetches a couple-rank message and styles parts of it; onResume2 calls it only when
     * UserInfo.genderCode is 1. Unlike the other requests it shows no loading indicator.
     */
    private void showCoupleRank() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getNewMatches("star/couple_rank", UserInfo.stepCount);
        call.enqueue(new ApiCallback(activity, "star/couple_rank") {
            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSonObj) {
                super.onSuccess(jSonObj);

                String msg = jSonObj.optString("message", "");
                // An empty or missing message leaves coupleRankText untouched, so its earlier text
                // and visibility stay.
                if (!msg.equals("")){

                    // The bold typeface is loaded from the app assets again on every response that
                    // has a message.
                    Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf" );
                    JSONArray coloredArr = jSonObj.optJSONArray("colored_arr");
                    JSONArray boldArr = jSonObj.optJSONArray("bold_arr");

                    coupleRankText.setVisibility(View.VISIBLE);
                    SpannableStringBuilder sps = new SpannableStringBuilder(msg);

                    if (boldArr != null){
                        // Each bold_arr entry is styled with a custom-typeface span at its first
                        // occurrence in the message only, found through indexOf.
                        for(int i=0; i<boldArr.length(); i++){
                            String s = boldArr.optString(i);
                            sps.setSpan(new CustomTypefaceSpan("", typeface), msg.indexOf(s), msg.indexOf(s)+s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    if (coloredArr != null){
                        for(int i=0; i<coloredArr.length(); i++){
                            String s = coloredArr.optString(i);
                            // The second colored entry is found by searching for it followed by
                            // the 회 suffix, which skips an earlier occurrence of the same text;
                            // the span still covers only the entry's own length. Example: for
                            // message "3명 중 3회" with colored_arr ["3","3"], entry 0 colors the "3"
                            // at index 0, and entry 1 finds "3회" at index 5 and colors just that
                            // "3".
                            if (i==1){
                                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), msg.indexOf(s+"회"), msg.indexOf(s+"회")+s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                sps.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), msg.indexOf(s), msg.indexOf(s)+s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    coupleRankText.setText(sps);
                }
            }
        });
    }

    /**
     * Loads the profile, fills the screen, then chains the follow-up popups. The request uses the
     * user number saved in SomeDayPrefs, or UserInfo.stepCount when that number is zero or
     * negative.
     */
    private void loadMyProfile() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        int userNo = SomeDayPrefs.getUserNo(activity);
        userNo = userNo <= 0 ? UserInfo.stepCount : userNo;
        Call<com.google.gson.JsonObject> call = apiService.checkSku("getMyProfile", userNo, "");
        showLoading();
        call.enqueue(new ApiCallback(activity, "getMyProfile") {

            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSonObj) {
                super.onSuccess(jSonObj);
                resetDismissTimer();
                // refreshMyInfo runs before the popups so the views are filled first. It catches
                // its own exceptions, so a bad field does not stop the calls below.
                refreshMyInfo(jSonObj);

                if(reloadPending == true){
                    reloadPending = false;
                    app.checkAvailablePopup("my_info", 11, false, 0,0,0);
                }
                // Both popup checks send their own requests, each with its own loading indicator,
                // on every successful load.
                showPreventMeetPopup();
                showMyInfoPhotoPopup();
            }
        });
    }

    /**
     * Inflates the star-info stub at most once. After inflate the stub is removed from its parent,
     * so a later call finds getParent null and keeps the starInfoLayout found the first time;
     * inflating a detached ViewStub again would throw IllegalStateException.
     */
    private void inflateStarInfo() {
        if (starInfoStub.getParent() != null) {
            View view = starInfoStub.inflate();
            starInfoLayout = view.findViewById(R.id.LL_star_info);
        }
    }

    /**
     * Sets the title, tab bar and bell button; the bell badge shows app.noticeCount when it is
     * above zero and an empty string otherwise. The title is set outside the try block, and an
     * exception from any later setter is logged and skips the setters after it.
     */
    private void setupToolbar() {
        if (activity != null) super.setTitle(activity.getString(R.string.my_info));
        try {
            super.setTabBarVisible(true);
            super.setLeftButton(false, 0);
            super.setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
            super.setRightText(false, "");
            super.setFilterVisible(View.GONE);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stores the caller's Bundle as arguments, which onResume2 reads for next_frg_id and its
     * flags. It also keeps position, which is sent as "from" in the bundles this screen passes to
     * other pages.
     */
    public static MyInfoFragment newInstance(int position, Bundle b) {
        MyInfoFragment fragmentMyInfo = new MyInfoFragment();
        Logger.logDebug("MyInfoFragment, newInstance, b : "+(b==null?"null":b.toString()));
        fragmentMyInfo.setArguments(b);
        fragmentMyInfo.position = position;
        return fragmentMyInfo;
    }

    private void openCertification() {
        ((MainActivity) activity).navigateToPage(19, null);
    }

    private void openCharmRate() {
        ((MainActivity) activity).navigateToPage(23, null);
    }


    private void openPreventMeet() {
        ((MainActivity) activity).navigateToPage(25, null);
    }

    /**
     * Opens the item store only after a server check. tab is passed through to the store page:
     * onClick sends 1 from the store row and 0 from the store button.
     */
    private void openItemStore(int tab) {

        final int a_tab = tab;

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getScreenData("user_detail", UserInfo.stepCount, 5);
        showLoading();
        call.enqueue(new ApiCallback(activity, "user_detail") {

            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSonObj) {
                super.onSuccess(jSonObj);
                resetDismissTimer();

                // Refreshes UserInfo.scoreValue from data.f_join_state on each response. If data
                // or that field is missing, the JSONException is logged and the old value is kept,
                // and showPreventMeetPopup later reads that value.
                try {
                    UserInfo.scoreValue = Integer.parseInt(jSonObj.getJSONObject("data").getString("f_join_state"));
                } catch (JSONException e) {
                    Logger.logException(e);
                }

                // A missing screen_available counts as false, so the user sees the server's msg
                // instead of the store.
                boolean success = jSonObj.optBoolean("screen_available", false);
                if (success) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    bundle.putInt("tab", a_tab);

                    ((MainActivity) activity).navigateToPage(5, bundle);

                } else {
                    String msg = jSonObj.optString("msg");
                    AppUtils.showAlert(getActivity(), msg);
                }
            }
        });
    }

    /**
     * Works like openItemStore but requests screen data with 7 and opens page 7; onClick passes
     * tab 2 from the heart row and 0 from the heart button.
     */
    private void openHeartCharge(int tab) {

        final int a_tab = tab;

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getScreenData("user_detail", UserInfo.stepCount, 7);
        showLoading();
        call.enqueue(new ApiCallback(activity, "user_detail") {

            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSonObj) {
                super.onSuccess(jSonObj);
                resetDismissTimer();

                try {
                    UserInfo.scoreValue = Integer.parseInt(jSonObj.getJSONObject("data").getString("f_join_state"));
                } catch (JSONException e) {
                    Logger.logException(e);
                }

                boolean success = jSonObj.optBoolean("screen_available", false);
                if (success) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    bundle.putInt("tab", a_tab);

                    ((MainActivity) activity).navigateToPage(7, bundle);
                } else {
                    String msg = jSonObj.optString("msg");
                    AppUtils.showAlert(getActivity(), msg);
                }
            }
        });
    }

    private void openIdealTypeSetting() {
        ((MainActivity) activity).navigateToPage(17, null);
    }

    private void openInvite() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) activity).navigateToPage(24, bundle);
    }

    private void openMainInfoModify() {
        ((MainActivity) activity).navigateToPage(12, null);
    }

    /**
     * Fetches the profile again, with the same user-number fallback as loadMyProfile, so the
     * gallery gets the photo list from this response rather than from what refreshMyInfo last
     * showed.
     */
    private void openPhotoGallery() {
        int userNo = SomeDayPrefs.getUserNo(activity);
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.checkSku("getMyProfile", userNo <= 0 ? UserInfo.stepCount : userNo, "");

        showLoading();
        call.enqueue(new ApiCallback(activity, "getMyProfile") {

            @Override
            public void onFailure(Call failedCall, Throwable throwable) {
                super.onFailure(failedCall, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jSonObj) {
                super.onSuccess(jSonObj);
                resetDismissTimer();

                try {
                    // photo_cnt sets the loop bound. If it is larger than the photo array,
                    // getJSONObject throws, the exception is logged, and no page opens.
                    int photoCount = jSonObj.getInt("photo_cnt");
                    int showListLength = jSonObj.getInt("photo_cnt");
                    String[] path = new String[showListLength];
                    ArrayList<String> photoPaths = new ArrayList<>();
                    ArrayList<String> photoPathsNo = new ArrayList<>();

                    // The two lists are filled together, so index i of photo_paths and of
                    // photo_paths_no describes the same photo.
                    for(int i = 0; i < showListLength; i++){
                        String photoNo = jSonObj.getJSONArray("photo").getJSONObject(i).getString("p_no");
                        path[i] = jSonObj.getJSONArray("photo").getJSONObject(i).getString("url");
                        Log.i("SomeDay", "photoUrls[i] = " + path[i]);
                        photoPaths.add(path[i]);
                        photoPathsNo.add(photoNo);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    bundle.putInt("user_no", UserInfo.stepCount);
                    bundle.putStringArrayList("photo_paths", photoPaths);
                    bundle.putStringArrayList("photo_paths_no", photoPathsNo);
                    bundle.putInt("photo_cnt", photoCount);

                    // The response can arrive after the fragment has left its activity; navigation
                    // is skipped in that case.
                    if(getActivity() != null) {
                        ((MainActivity) activity).navigateToPage(42, bundle);
                    }

                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void openPhotoEdit() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) activity).navigateToPage(14, bundle);
    }

    private void openProfileModify() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) activity).navigateToPage(15, bundle);
    }

    /**
     * Copies the profile JSON into the views and into shared UserInfo fields. Any exception stops
     * the update at that point and is logged, so the views after it keep their earlier content.
     */
    private void refreshMyInfo(JSONObject json) {
        try {
            String photoUrl;
            String nickname;
            // Clears six UserInfo.answers slots before refilling them with photo URLs, so slots
            // beyond the current photo count do not keep URLs from an earlier load.
            for (int i = 0; i < 6; i++) UserInfo.answers[i] = "";

            int photoCount = json.getInt("photo_cnt");
            String[] photoUrls = new String[photoCount];
            for(int i = 0; i < photoCount; i++){
                photoUrls[i] = json.getJSONArray("photo").getJSONObject(i).getString("url");
                UserInfo.answers[i] = json.getJSONArray("photo").getJSONObject(i).getString("url");
            }
            // With no photos, the placeholder drawable is loaded directly and the count shows 0.
            if (photoCount > 0) {
                photoUrl = photoUrls[0];
                Logger.logDebug("path : " + photoUrl);
                Picasso.get()
                        .load(photoUrl)
                        .placeholder(R.drawable.bg_img)
                        .into(photoView, new Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            // A failed image load is only logged and reported through tracker.
                            @Override
                            public void onError(Exception e) {
                                Logger.logException(e);
                                tracker.logActivity("error", "mif picasso load error : " + e.toString());
                                e.printStackTrace();
                            }
                        });
                photoCountText.setText("" + photoCount);
            } else {
                Picasso.get().load(R.drawable.bg_img).into(photoView);
                photoCountText.setText("0");
            }

            nickname = json.getString("nickname");
            nameText.setText(nickname);
            // profile_complete sets both the percentage text and the layout weight of the
            // completeness image: for "80" the text reads 80% and the weight becomes 80. A
            // non-numeric value throws NumberFormatException, caught below, after the text has
            // already been set.
            completenessText.setText(json.getString("profile_complete") + "%");
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) completenessImage.getLayoutParams();
            param.weight = Integer.parseInt(json.getString("profile_complete"));
            completenessImage.setLayoutParams(param);

            // Each count is drawn as a bold red number at the view's current text size, followed
            // by the count unit in normal grey at 14dp converted to pixels.
            itemCountText.setText(AppUtils.createStyledText("" + json.getString("item_cnt"), Typeface.BOLD, Color.parseColor("#ff1e1d"), (int) itemCountText.getTextSize()));
            itemCountText.append(AppUtils.createStyledText(getString(R.string.count_unit), Typeface.NORMAL, Color.parseColor("#4e4e4e"),
                    AppUtils.dpToPixels(getResources(), 14)));

            heartCountText.setText(AppUtils.createStyledText("" + formatNumber(json.getString("heart_cnt")), Typeface.BOLD, Color.parseColor("#ff1e1d"), (int) heartCountText.getTextSize()));
            heartCountText.append(AppUtils.createStyledText(getString(R.string.count_unit), Typeface.NORMAL, Color.parseColor("#4e4e4e"),
                    AppUtils.dpToPixels(getResources(), 14)));

            // UserInfo.progressStep is set to the heart count read through JsonUtils, without the
            // formatting used for the text.
            UserInfo.progressStep = JsonUtils.getInt(json, "heart_cnt");

            // optInt yields 0 when star_level is absent, which skips the star block.
            int starLevel = json.optInt("star_level");

            // A star level of 0 or less leaves the stub uninflated and the space view as it was.
            // Once shown, the block is not hidden again by a later load with a lower level.
            if (starLevel >= 1) {
                int starCoupleCount = json.optInt("star_couple_count");
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passing 0 means that opening the dialog from here never records a seen
                        // level in SomeDayPrefs.
                        showStarBenefitDialog(0);
                    }
                };
                inflateStarInfo();
                spaceView.setVisibility(View.VISIBLE);
                starLevelText = starInfoLayout.findViewById(R.id.ATV_starLevel);
                coupleCountText = starInfoLayout.findViewById(R.id.ATV_coupledCount);
                starBenefitLayout = starInfoLayout.findViewById(R.id.LL_starBenefit);
                starBenefitLayout.setOnClickListener(onClickListener);

                starLevelText.setText(String.format(getString(R.string.star_title), starLevel));
                coupleCountText.setText("" + starCoupleCount);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View returnView = inflater.inflate(R.layout.fragment_my_info, container, false);

        // Clearing AppState.isLoggedIn here makes the next onResume2 run its full setup instead of
        // taking the early branch.
        AppState.isLoggedIn = false;
        super.initFragment(returnView, inflater, container);
        screenName = "MyInfoFrag";

        if (AppState.isPaused) {
            returnView.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50));
        }

        return returnView;
    }

    public void refreshProfile() {
        loadMyProfile();
    }

    /**
     * A positive show is saved as the star level whose popup has been seen; zero, as sent by the
     * star-info click, only opens the dialog.
     */
    public void showStarBenefitDialog(int show) {
        if (show > 0) {
            SomeDayPrefs.setStarLevelOfSeenPopup(activity, show);
        }
        Dialog dialog = new StarLevelDialog(activity, 11);
        dialog.show();
        if (dialog.getWindow() != null) {
            // The width is the ScreenUtils screen width passed through dpToPx, minus 6dp in
            // pixels, and the height wraps the content. The window is sized after show(), and only
            // if it exists.
            dialog.getWindow().setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(activity, 6), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Runs the screen's setup on each resume unless AppState.isLoggedIn is set. In that case it
     * only clears the flag and skips everything below, including the profile reload.
     */
    @Override
    public void onResume2() {
        super.onResume2();

        if (AppState.isPaused) setActionBarVisible(true);

        if (AppState.isLoggedIn) {
            AppState.isLoggedIn = false;
        } else {

            setupToolbar();

            // Labels and listeners are applied again on every full resume, replacing the earlier
            // ones with the same values.
            goStoreLayout.setOnClickListener(this);
            heartChargeLayout.setOnClickListener(this);
            photoButton.setOnClickListener(this);

            ((ImageView)mainInfoLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_main_info);
            ((ImageView)photoLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_photo);
            ((ImageView)profileLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_profile);
            ((ImageView)certificationLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_certification);

            ((AnyTextView)mainInfoLayout.findViewById(R.id.ATV_info_title)).setText(R.string.main_info_modify);
            ((AnyTextView)photoLayout.findViewById(R.id.ATV_info_title)).setText(R.string.photo_modify);
            ((AnyTextView)profileLayout.findViewById(R.id.ATV_info_title)).setText(R.string.profile_modify2);
            ((AnyTextView)certificationLayout.findViewById(R.id.ATV_info_title)).setText(R.string.certification);


            mainInfoLayout.setOnClickListener(this);
            photoLayout.setOnClickListener(this);
            profileLayout.setOnClickListener(this);
            certificationLayout.setOnClickListener(this);

            ((ImageView)charmRateLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_charm_rate);
            ((ImageView)idealTypeLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_ideal_type);
            ((ImageView)inviteLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_invite);
            ((ImageView)preventMeetLayout.findViewById(R.id.IV_info_item)).setImageResource(R.drawable.ic_friend_meet_prevent);


            ((AnyTextView)charmRateLayout.findViewById(R.id.ATV_info_title)).setText(R.string.charm_rate);
            ((AnyTextView)idealTypeLayout.findViewById(R.id.ATV_info_title)).setText(R.string.ideal_type_setting2);
            ((AnyTextView)inviteLayout.findViewById(R.id.ATV_info_title)).setText(R.string.invite);
            ((AnyTextView)preventMeetLayout.findViewById(R.id.ATV_info_title)).setText(R.string.friend_meet_prevent);

            charmRateLayout.setOnClickListener(this);
            idealTypeLayout.setOnClickListener(this);
            inviteLayout.setOnClickListener(this);
            preventMeetLayout.setOnClickListener(this);

            goStoreButton.setOnClickListener(this);
            heartChargeButton.setOnClickListener(this);


            // 이전 화면에서 데이터를 넘겨받았을 경우 다음 화면에 대한 처리
            if (getArguments() != null) {
                // next_frg_id defaults to -1, so only a positive id forwards the user to that
                // page, carrying show_item_info and move_to_priority_set along with this screen's
                // position.
                int nextFragmentId = getArguments().getInt("next_frg_id", -1);
                boolean showItemInfo = getArguments().getBoolean("show_item_info", false);
                boolean moveToPrioritySet = getArguments().getBoolean("move_to_priority_set", false);

                if (nextFragmentId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", position);
                    bundle.putBoolean("show_item_info", showItemInfo);
                    bundle.putBoolean("move_to_priority_set", moveToPrioritySet);
                    ((MainActivity) activity).navigateToPage(nextFragmentId, bundle);
                }
            }

            // The profile is loaded whether or not a forward happened above.
            loadMyProfile();

            if (UserInfo.genderCode == 1) showCoupleRank();
        }
    }

    @Override
    public void initViews(View parentView) {
        upperLayout = parentView.findViewById(R.id.CL_upper);
        goStoreLayout = parentView.findViewById(R.id.ll_go_store);
        heartChargeLayout = parentView.findViewById(R.id.ll_heart_charge);
        photoView = parentView.findViewById(R.id.iv_photo);
        photoCountText = parentView.findViewById(R.id.tv_photo_cnt);
        nameText = parentView.findViewById(R.id.tv_name);
        completenessImage = parentView.findViewById(R.id.iv_completeness);
        completenessText = parentView.findViewById(R.id.tv_completeness);
        itemCountText = parentView.findViewById(R.id.tv_my_item_cnt);
        heartCountText = parentView.findViewById(R.id.tv_my_heart_cnt);
        photoButton = parentView.findViewById(R.id.ib_photo);
        mainInfoLayout = parentView.findViewById(R.id.lly_main_info_modify);
        photoLayout = parentView.findViewById(R.id.lly_photo_modify);
        profileLayout = parentView.findViewById(R.id.lly_profile_modify);
        certificationLayout = parentView.findViewById(R.id.lly_certification);
        charmRateLayout = parentView.findViewById(R.id.lly_charm_rate);
        idealTypeLayout = parentView.findViewById(R.id.lly_ideal_type_setting);
        inviteLayout = parentView.findViewById(R.id.lly_invite);
        preventMeetLayout = parentView.findViewById(R.id.lly_friend_meet_prevent);
        starInfoStub = parentView.findViewById(R.id.LL_star_info_stub);
        spaceView = parentView.findViewById(R.id.View_space_3);
        coupleRankText = parentView.findViewById(R.id.ATV_couple_rank);
        goStoreButton = parentView.findViewById(R.id.ib_go_store);
        heartChargeButton = parentView.findViewById(R.id.ib_heart_charge);

    }

    @Override
    public void onClick(View view) {

        // Dispatches on the view id; an id not listed here does nothing.
        switch (view.getId()) {

            case R.id.lly_main_info_modify:
                openMainInfoModify();
                break;

            case R.id.lly_photo_modify:
                openPhotoEdit();
                break;
            case R.id.lly_profile_modify:
                openProfileModify();
                break;
            case R.id.lly_certification:
                openCertification();
                break;
            case R.id.lly_charm_rate:
                openCharmRate();
                break;
            case R.id.lly_ideal_type_setting:
                openIdealTypeSetting();
                break;
            case R.id.lly_invite:
                openInvite();
                break;
            case R.id.lly_friend_meet_prevent:
                openPreventMeet();
                break;
            case R.id.ll_go_store:
                // Only the store row zeroes ProductListFragment.lastListRefreshMillis before
                // opening tab 1; the store button opens tab 0 and leaves that value as it is.
                ProductListFragment.lastListRefreshMillis = 0;
                openItemStore(1);
                break;
            case R.id.ll_heart_charge:
                openHeartCharge(2);
                break;
            case R.id.ib_photo:
                openPhotoGallery();
                break;
            case R.id.ib_go_store:
                openItemStore(0);
                break;
            case R.id.ib_heart_charge:
                openHeartCharge(0);
                break;
        }
    }

    @Override
    public void clearNoticeBox() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        ((MainActivity) activity).navigateToPage(41, bundle);
    }

    @Override
    public void onFragResume() {
        super.onFragResume();
        setupToolbar();
    }

}
