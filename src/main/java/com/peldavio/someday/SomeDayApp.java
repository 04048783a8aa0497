/*
 * Holds the process-wide state of the app and runs most of its server calls, each answered
 * asynchronously through ApiCallback. onCreate sets up crash reporting, Picasso, analytics,
 * PrefsHelper, ApiClient and the Kakao SDK. Screens then store themselves in currentActivity and
 * currentFragment, and every reply callback reads those fields when it arrives to find views to
 * repaint or fragments to drive, so results land on whatever screen is current at that moment.
 * login copies the server's member record into the static UserInfo fields, then triggers the store
 * list and notice count loads. Other methods refresh owned items, badge counts and server-driven
 * popups, and the many one-line members near the end forward to the lookup and request methods
 * under other names.
 */
package com.peldavio.someday;

import retrofit2.Call;
import model.OwnedItem;
import app.area.AreaItem;
import model.StoreItem;
import app.renvevel.BuyTabFragment;
import app.profile.MyInfoFragment;
import app.profile.TodaySomeFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.UserActivityDatabase;
import app.util.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.peldavio.someday.activity.LockActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.billing.billingrepo.BillingClientLifecycle;
import com.peldavio.someday.widget.AnyTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.kakao.sdk.common.KakaoSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.multidex.MultiDexApplication;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Application subclass built on MultiDexApplication; attachBaseContext installs MultiDex before
 * anything else runs.
 */
public class SomeDayApp extends MultiDexApplication {

    /**
     * Password as last sent by login, which for email logins is the hashed form; the login
     * callback reads it back to save credentials.
     */
    private String password;
    /**
     * Every request callback dereferences this to find views, show dialogs or read prefs, so a
     * screen must set it before calling any request method; a null value makes the UI updates
     * fail.
     */
    public Activity currentActivity;
    /**
     * Compared with instanceof against BuyTabFragment, TodaySomeFragment and MyInfoFragment to
     * decide which screen a reply should drive.
     */
    public Fragment currentFragment;

    /**
     * Stored and returned through setConfigObject/getConfigObject and setItemArray/getItemArray;
     * nothing else in this class reads them.
     */
    private JSONObject configObject;
    private JSONArray itemArray;

    /**
     * Assigned in onCreate once analytics, prefs and ApiClient exist; volatile so the reference is
     * seen across threads.
     */
    private static volatile SomeDayApp instance = null;
    /**
     * updateNoticeBox reads its "no_noti" flag to hide the notice badge even when there are unread
     * notices.
     */
    public PrefsHelper prefs;
    /**
     * Null until onCreate runs; saveUserInfo2 sets the analytics user id and profile properties
     * through it.
     */
    public FirebaseAnalytics analytics;

    /**
     * Last unread notice count from notification/count_unread; updateNoticeBox paints this cached
     * value first, before the new count arrives.
     */
    public int noticeCount = 0;
    /**
     * Cached count of unopened matches, painted immediately by refreshMatchedUserCount and
     * replaced when its request returns.
     */
    public int matchedUserCount = 0;
    public String noticeText = "";
    public String statusText = "";
    public boolean hasPendingRefresh;
    /**
     * Both set by loadStoreItems from the store list reply, and only when that list is not empty.
     */
    public boolean showFooter;
    public boolean vatTextVisible;
    /** The mosaic photo notice of the home is shown once per run of the app. */
    public boolean mosaicPopupShown;

    /**
     * Twelve small icons whose positions match the order of the sku tests in getSmallIconForSku;
     * the last entry is the icon used for power_search skus.
     */
    final int[] smallItemIcons = new int[]{
            R.drawable.ic_store_item_s1, R.drawable.ic_store_item_s2, R.drawable.ic_store_item_s3,
            R.drawable.ic_store_item_s4, R.drawable.ic_store_item_s5, R.drawable.ic_store_item_s6,
            R.drawable.ic_store_item_s7, R.drawable.ic_store_item_s8, R.drawable.ic_store_item_s9,
            R.drawable.ic_store_item_s10, R.drawable.ic_store_item_s11, R.drawable.search_purple
    };

    /**
     * Large counterparts of smallItemIcons, indexed the same way by getLargeIconForSku.
     */
    final int[] largeItemIcons = new int[]{
            R.drawable.ic_store_item_l1, R.drawable.ic_store_item_l2, R.drawable.ic_store_item_l3,
            R.drawable.ic_store_item_l4, R.drawable.ic_store_item_l5, R.drawable.ic_store_item_l6,
            R.drawable.ic_store_item_l7, R.drawable.ic_store_item_l8, R.drawable.ic_store_item_l9,
            R.drawable.ic_store_item_l10, R.drawable.ic_store_item_l11, R.drawable.search_purple_white_filled
    };

    /**
     * Raw list read by findMatchedItem, which casts every element to AreaItem, so it must hold
     * only AreaItem objects.
     */
    public ArrayList matchedList = new ArrayList();
    /**
     * Filled by loadStoreItems and searched by findStoreItemBySku; login triggers a load only
     * while this is empty.
     */
    public ArrayList<StoreItem> storeItems = new ArrayList<>();

    /**
     * Counts the birth year itself as age one: if the current calendar year is 30 years after the
     * argument, the result is 31.
     */
    public int getAgeFromBirthYear(int whichEvent) {
        return Calendar.getInstance().get(Calendar.YEAR) + 1 - whichEvent;
    }

    /**
     * Indexes the string array directly, so an index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getIdealType(int idealType) {
        return getResources().getStringArray(R.array.ideal_type)[idealType];
    }

    /**
     * Clamps the index into the array instead of throwing: with ten labels, -2 gives the first one
     * and 12 gives the tenth.
     */
    public String getIdealAnnualIncomeType(int annualIncome) {
        String[] strings = getResources().getStringArray(R.array.ideal_type_annual_income);
        if (annualIncome < 0) {
            annualIncome = 0;
        } else if (strings.length <= annualIncome) {
            annualIncome = strings.length - 1;
        }

        return strings[annualIncome];
    }

    /**
     * Works in two passes: it paints the cached matchedUserCount at once, then asks the server for
     * the current count and repaints with it, also pushing it to the launcher badge. With no
     * logged-in user (stepCount 0) it does nothing at all.
     */
    public void refreshMatchedUserCount() {
        if (UserInfo.stepCount == 0) {
            return;
        }

        // The views belong to whichever activity is current, and either may be absent from its
        // layout; any exception here, including a null currentActivity, is printed and the request
        // below is still sent.
        try {
            TextView tv = currentActivity.findViewById(R.id.tv_matched_user_cnt);
            TextView tv2 = currentActivity.findViewById(R.id.tv_matched_user_cnt2);

            if (tv != null) {
                // A count of zero hides the badge instead of showing "0".
                if (matchedUserCount == 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("" + matchedUserCount);
                }
            }

            if (tv2 != null) {
                if (matchedUserCount == 0) {
                    tv2.setVisibility(View.GONE);
                } else {
                    tv2.setVisibility(View.VISIBLE);
                    tv2.setText("" + matchedUserCount);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The user number goes out as the only argument; the reply's user_cnt replaces the cached
        // count.
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.getCount("getUnOpenMatchedUserCnt", UserInfo.stepCount);
        req.enqueue(new ApiCallback(currentActivity, "getUnOpenMatchedUserCnt") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // 매칭된 유저수 갱신
                try {
                    // optInt yields 0 when user_cnt is missing, which hides both badges and clears
                    // the launcher badge count.
                    matchedUserCount = result.optInt("user_cnt");
                    updateBadgeCount(currentActivity, matchedUserCount);

                    TextView tv = currentActivity.findViewById(R.id.tv_matched_user_cnt);
                    TextView tv2 = currentActivity.findViewById(R.id.tv_matched_user_cnt2);

                    if (tv != null) {
                        if (matchedUserCount == 0) {
                            tv.setVisibility(View.GONE);
                        } else {
                            tv.setVisibility(View.VISIBLE);
                            tv.setText("" + matchedUserCount);
                        }
                    }

                    if (tv2 != null) {
                        if (matchedUserCount == 0) {
                            tv2.setVisibility(View.GONE);
                        } else {
                            tv2.setVisibility(View.VISIBLE);
                            tv2.setText("" + matchedUserCount);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the given value as the third argument of updateUserHeartCnt with a trailing 0; only
     * the base callback handles the reply. Called from the goTo 100 button of checkAvailablePopup
     * with its save_type.
     */
    private void updateUserHeartCount(int whichEvent) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.saveHeart("updateUserHeartCnt", UserInfo.stepCount, whichEvent, 0);
        req.enqueue(new ApiCallback(currentActivity, "updateUserHeartCnt") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });
    }

    /**
     * Tells the server the OK button of a group present popup was pressed, passing that popup's
     * config_no.
     */
    private void sendGroupPresentOk(int whichEvent) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.getConfigValue("group_present/ok_pressed", UserInfo.stepCount, whichEvent);
        req.enqueue(new ApiCallback(this, "group_present/ok_pressed") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
            }
        });
    }

    /**
     * Copies the member record from a login reply into static UserInfo fields in a fixed order.
     * Keys read with getX are required: a missing one throws JSONException, which stops the copy
     * and leaves the fields assigned up to that point already overwritten. Keys read with optX
     * fall back to defaults. Comma lists are parsed with Integer.valueOf, and "1" marks a flag as
     * true.
     */
    private void saveUserInfo2(String email, JSONObject result) throws JSONException {
        // The user number is set first, because the analytics id below is built from it.
        UserInfo.stepCount = result.getInt("user_no");

        analytics.setUserId("" + UserInfo.stepCount);
        UserInfo.nameText = email;
        // The name and phone keys land in phoneText and addressText; other code reads the same
        // fields, such as the "_name_" substitution in checkAvailablePopup and the phone length
        // check in login.
        UserInfo.phoneText = result.getString("name");
        UserInfo.addressText = result.getString("phone");

        UserInfo.regionText = result.optString("approval_day");
        UserInfo.genderCode = result.optInt("sex");
        UserInfo.statusText = result.getString("birthday");
        UserInfo.cityText = result.getString("nickname");

        // Analytics user properties mirror the values just copied into UserInfo.
        analytics.setUserProperty("email", UserInfo.nameText);
        analytics.setUserProperty("name", UserInfo.phoneText);
        analytics.setUserProperty("sex", "" + UserInfo.genderCode);
        analytics.setUserProperty("birthday", UserInfo.statusText);
        analytics.setUserProperty("nickname", UserInfo.cityText);

        UserInfo.scoreValue = result.getInt("join_state");
        UserInfo.levelValue = result.optInt("suspend_type");
        UserInfo.genderText = result.getString("holding_date");
        UserInfo.emailText = result.getString("holding_duration");
        UserInfo.idText = result.getString("postpone_reason");

        UserInfo.optedIn = result.getBoolean("is_age_public");

        // The first five slots are blanked first so a member with fewer photos than before keeps
        // no stale URLs; then photo_cnt URLs are copied in order from the photo array.
        int numImages = result.getInt("photo_cnt");
        String[] imageUrlList = new String[numImages];

        // 사진
        for (int i = 0; i < 5; i++) {
            UserInfo.answers[i] = "";
        }

        for (int i = 0; i < numImages; i++) {
            UserInfo.answers[i] = result.getJSONArray("photo").getJSONObject(i).getString("url");
        }

        UserInfo.flagged = result.getBoolean("is_photo_public");
        UserInfo.scores[0] = result.getInt("area_code1");
        UserInfo.scores[1] = result.getInt("area_code2");
        UserInfo.counts[0] = result.getInt("sub_area_code1");
        UserInfo.counts[1] = result.getInt("sub_area_code2");
        UserInfo.currentPage = result.getInt("marriage1");
        UserInfo.paused = result.getBoolean("is_older_check");
        UserInfo.loading = result.getBoolean("is_same_age_check");
        UserInfo.searching = result.getBoolean("is_younger_check");
        UserInfo.query = result.getString("recom_code");

        // The "life" value is colon-separated rows of comma-separated integers, filled into
        // UserInfo.matrix row by row: "1,0:0,1" fills a 2x2 matrix as {1,0} and {0,1}. Each row
        // needs at least as many numbers as the matrix has columns.
        String[] arr = result.getString("life").split(":");
        for (int i = 0; i < UserInfo.matrix.length; i++) {
            String[] items = arr[i].split(",");
            for (int j = 0; j < UserInfo.matrix[i].length; j++) {
                UserInfo.matrix[i][j] = Integer.valueOf(items[j]);
            }
        }

        // historyList is rebuilt, not appended to, and each entry is a map holding the "no" and
        // "content" strings of one life_etc element.
        UserInfo.historyList.clear();
        JSONArray ja = result.getJSONArray("life_etc");
        for (int i = 0; i < ja.length(); i++) {
            Map item = new HashMap();
            item.put("no", ja.getJSONObject(i).getString("no"));
            item.put("content", ja.getJSONObject(i).getString("content"));

            UserInfo.historyList.add(item);
        }

        UserInfo.summaryText = result.getString("height");
        UserInfo.dirty = result.getBoolean("is_height_public");
        UserInfo.summaryDetail = result.getString("weight");
        UserInfo.ready = result.getBoolean("is_weight_public");

        UserInfo.selectedIndex = result.getInt("body_type");
        // The empty test comes before any indexing because splitting "" yields one empty element,
        // which Integer.valueOf could not parse. Otherwise the first three values become flags, so
        // "1,0,1" gives true, false, true.
        arr = result.getString("body_type2").split(",");
        if (result.getString("body_type2").equals("")) {
            UserInfo.enabledItems[0] = false;
            UserInfo.enabledItems[1] = false;
            UserInfo.enabledItems[2] = false;
        } else {
            UserInfo.enabledItems[0] = Integer.valueOf(arr[0]) == 1;
            UserInfo.enabledItems[1] = Integer.valueOf(arr[1]) == 1;
            UserInfo.enabledItems[2] = Integer.valueOf(arr[2]) == 1;
        }

        UserInfo.minValue = result.getInt("blood_type");
        UserInfo.maxValue = result.getInt("smoke");
        UserInfo.preferredValue = result.getInt("drinking_count");

        UserInfo.preferredOption = result.getInt("drinking_amount");
        UserInfo.lastTypeChosen = result.getInt("academic_ability");
        UserInfo.titleText = result.getString("school_name");

        UserInfo.lastSelectedId = result.getInt("job");
        UserInfo.noteText = result.getString("work");
        UserInfo.companyName = result.getString("company_name");
        UserInfo.completed = result.getBoolean("is_company_name_public");

        UserInfo.selectedCode = result.getInt("annual_income");
        UserInfo.confirmed = result.getBoolean("is_annual_income_public");
        UserInfo.optionCode = result.getInt("religion");

        UserInfo.weightCode = result.getInt("marriage2");

        // Three counts, so "2,1,0" fills levelRanges with 2, 1 and 0; an empty string resets all
        // three to zero.
        arr = result.getString("brotherhood").split(",");
        if (result.getString("brotherhood").equals("")) {
            UserInfo.levelRanges[0] = 0;
            UserInfo.levelRanges[1] = 0;
            UserInfo.levelRanges[2] = 0;
        } else {
            UserInfo.levelRanges[0] = Integer.valueOf(arr[0]);
            UserInfo.levelRanges[1] = Integer.valueOf(arr[1]);
            UserInfo.levelRanges[2] = Integer.valueOf(arr[2]);
        }

        UserInfo.locked = result.getBoolean("is_brotherhood_public");
        UserInfo.progressStep = result.getInt("heart_cnt");

        UserInfo.stepIndex = result.getInt("ideal_type_marriage");
        // A value with fewer than two parts, the empty string included, leaves the previous age
        // flags untouched.
        arr = result.getString("ideal_type_age").split(",");
        if (arr.length > 1) {
            UserInfo.categoryFlags[0] = Integer.valueOf(arr[0]) == 1;
            UserInfo.categoryFlags[1] = Integer.valueOf(arr[1]) == 1;
            UserInfo.categoryFlags[2] = Integer.valueOf(arr[2]) == 1;
        }

        // min age
        UserInfo.minScores[0] = result.getInt("ideal_type_min_age1");
        UserInfo.minScores[1] = result.getInt("ideal_type_min_age2");

        // max age
        UserInfo.maxScores[0] = result.getInt("ideal_type_max_age1");
        UserInfo.maxScores[1] = result.getInt("ideal_type_max_age2");

        // min height
        UserInfo.minHeight = result.getInt("ideal_type_min_height");

        // max height
        UserInfo.maxHeight = result.getInt("ideal_type_max_height");

        // min weight
        UserInfo.minAge = result.getInt("ideal_type_min_weight");

        // max weight
        UserInfo.maxAge = result.getInt("ideal_type_max_weight");

        // 이상형(체격)
        arr = result.getString("ideal_type_body").split(",");
        // Each position set to "1" turns the matching flag on; the string must hold at least as
        // many values as the flag array has entries.
        for (int i = 0; i < UserInfo.ageFlags.length; i++) {
            UserInfo.ageFlags[i] = Integer.valueOf(arr[i]) == 1;
        }

        // 혈액형
        arr = result.getString("ideal_type_blood").split(",");
        for (int i = 0; i < UserInfo.typeFlags.length; i++) {
            UserInfo.typeFlags[i] = Integer.valueOf(arr[i]) == 1;
        }

        // 흡연여부-type
        UserInfo.typeIndex = result.getInt("ideal_type_smoke");

        // Same comma-flag rule as the body and blood type lists above.
        arr = result.getString("ideal_type_drinking_count").split(",");
        for (int i = 0; i < UserInfo.levelFlags.length; i++) {
            UserInfo.levelFlags[i] = Integer.valueOf(arr[i]) == 1;
        }

        arr = result.getString("ideal_type_drinking_amount").split(",");
        for (int i = 0; i < UserInfo.weightFlags.length; i++) {
            // Unlike the other flag lists, missing positions become false here: "1" against three
            // flags gives true, false, false.
            UserInfo.weightFlags[i] = arr.length > i && Integer.valueOf(arr[i]) == 1;
        }

        arr = result.getString("ideal_type_academic_ability").split(",");
        for (int i = 0; i < UserInfo.incomeFlags.length; i++) {
            UserInfo.incomeFlags[i] = Integer.valueOf(arr[i]) == 1;
        }

        arr = result.getString("ideal_type_job").split(",");
        for (int i = 0; i < UserInfo.educationFlags.length; i++) {
            UserInfo.educationFlags[i] = Integer.valueOf(arr[i]) == 1;
        }

        // 종교
        arr = result.getString("ideal_type_religion").split(",");
        for (int i = 0; i < UserInfo.smokingFlags.length; i++) {
            UserInfo.smokingFlags[i] = Integer.valueOf(arr[i]) == 1;
        }

        UserInfo.ageGroup = result.getInt("ideal_type_annual_income");

        UserInfo.showHint = result.getBoolean("is_single_cert");
        UserInfo.hasHeight = result.getBoolean("is_job_cert");
        UserInfo.hasWeight = result.getBoolean("is_academic_cert");

        // Owned items are rebuilt from own_items; own_item_cnt decides how many entries are read,
        // and a count of zero leaves the list empty.
        UserInfo.dateRanges.clear();
        int numRanges = result.getInt("own_item_cnt");
        if (numRanges > 0) {
            JSONArray ranges = result.getJSONArray("own_items");
            for (int i = 0; i < numRanges; i++) {
                OwnedItem ownedItem = new OwnedItem();
                ownedItem.free = ranges.getJSONObject(i).optBoolean("free", false);
                ownedItem.managerName = ranges.getJSONObject(i).optString("manager_name");
                ownedItem.freeText = ranges.getJSONObject(i).optString("free_text");
                ownedItem.sku = ranges.getJSONObject(i).getString("item_sku");
                ownedItem.valid = ranges.getJSONObject(i).getInt("is_valid") == 1;

                // Dates use this pattern in the device's default time zone; a date that fails to
                // parse is stored as null instead of aborting the item.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    ownedItem.buyDate = format.parse(ranges.getJSONObject(i).getString("buy_date"));
                } catch (ParseException ex) {
                    ownedItem.buyDate = null;
                }

                try {
                    ownedItem.expirationDate = format.parse(ranges.getJSONObject(i).getString("expiration_date"));
                } catch (ParseException ex) {
                    ownedItem.expirationDate = null;
                }

                UserInfo.dateRanges.add(ownedItem);
            }
        }

        UserInfo.agreed = result.getBoolean("is_survey_vote");
        UserInfo.verified = result.getBoolean("is_love_styles_vote");
        UserInfo.enabled = result.getBoolean("notification_on");
        UserInfo.demoMode = result.getBoolean("lock_on");
        UserInfo.answerLabel = result.getString("lock_password");
        UserInfo.answerText = result.getString("user_code");

        // The "steps" value arrives as a string and is parsed to an int.
        UserInfo.pendingCount = Integer.parseInt(result.getString("steps"));
        // These two keys may be absent and then default to false.
        UserInfo.synced = result.optBoolean("subArea1Public", false);
        UserInfo.finished = result.optBoolean("subArea2Public", false);
    }

    /**
     * Writes both values to PurchasePrefs under "email" and "password"; login passes the hashed
     * password it sent.
     */
    public void saveCredentials(String email, String pass) {
        PurchasePrefs prefs = new PurchasePrefs(this);
        prefs.savePref("email", email);
        prefs.savePref("password", pass);
    }

    /**
     * Also records the given activity as currentActivity. The token arrives asynchronously and is
     * stored against whatever currentActivity is when it completes; a failed token task is ignored
     * and nothing is stored.
     */
    public void registerFcmToken(Activity activity) {
        currentActivity = activity;

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (!task.isSuccessful()) {
                    return;
                }

                // 새로운 instanceID 토큰
                String deviceToken = (String) task.getResult();
                Log.e("fcm token : ", deviceToken);

                SomeDayPrefs.setFcmToken(currentActivity, deviceToken);
            }
        });
    }

    public void setConfigObject(JSONObject result) {
        configObject = result;
    }

    public JSONObject getConfigObject() {
        return configObject;
    }

    public void setItemArray(JSONArray ja) {
        itemArray = ja;
    }

    public JSONArray getItemArray() {
        return itemArray;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /**
     * The flag is inverted for the server: true sends 0 and false sends 1. The handler gets
     * message 0 only after a successful reply; on failure it gets nothing.
     */
    public void setSecretPublic(Context activity, String userNo, boolean whichEvent, Handler handler) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.setVisibility("setMySecretPublic", UserInfo.stepCount, userNo, whichEvent ? 0 : 1);

        req.enqueue(new ApiCallback(currentActivity, "setMySecretPublic") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * isVisibleInSomeList compares against String forms of user numbers, so the list is expected
     * to hold strings such as "57".
     */
    public void setMatchedList(ArrayList list) {
        AppState.pendingList = list;
    }

    /**
     * Scans AppState.matchArray for the first entry whose user_no equals the argument and returns
     * that entry's isTodaySome flag. No array or no match gives false; an entry without user_no
     * counts as user 0.
     */
    public boolean isTodaySome(int userNo) {
        if (AppState.matchArray != null) {
            for (int i = 0; i < AppState.matchArray.length(); i++) {
                JSONObject item = AppState.matchArray.optJSONObject(i);

                if (userNo == item.optInt("user_no", 0)) {
                    return item.optBoolean("isTodaySome", false);
                }
            }
        }

        return false;
    }

    public boolean isVisibleInSomeList(int userNo) {
        // The number is turned into a string because the pending list holds strings: 57 is looked
        // up as "57".
        String userNoString = String.valueOf(userNo);
        boolean result = AppState.pendingList != null && AppState.pendingList.contains(userNoString);

        if (result) {
            Logger.logDebug("isVisibleInSomeList, contains : " + userNoString);
        } else {
            Logger.logDebug("isVisibleInSomeList, not contains : " + userNoString);
        }

        return result;
    }

    /**
     * Chooses the request from the login type in SomeDayPrefs: type 0 uses registerByEmail, type 6
     * uses loginByEmail, and any other type uses loginBySns with AppState's connection type and ad
     * id. The handler then gets message 0 on success, 1 on network failure, parse failure, code 7
     * or an unknown code, 2 or 3 for those codes, and 5 or 6 for code 4.
     */
    public void login(final String email, String password, final boolean autoLogin, final Handler handler) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req;
        // The token comes from prefs through currentActivity, so a screen must be set first.
        String token = SomeDayPrefs.getFcmToken(currentActivity);
        // The flag is inverted for the server: verbose logging sends 0.
        int verbose = Logger.verbose ? 0 : 1;
        long tempNo = SomeDayPrefs.getTempNo(this);

        if (SomeDayPrefs.getLoginType(this) == 0) {
            // 이메일 로그인

            try {
                // A password of exactly 40 characters is sent unchanged. Any other length is
                // replaced by AppUtils.sha1Hex output, which is also saved, so the next login
                // sends the stored 40-character value without hashing it again. If hashing throws,
                // the password is logged and sent as typed.
                if (password.length() != 40) {
                    password = AppUtils.sha1Hex(password);

                    PurchasePrefs prefs = new PurchasePrefs(this);
                    prefs.savePref("password", password);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                ex.printStackTrace();
            }

            Logger.logError("pass final : ****");
            // Kept on the instance so the reply callback can save the same value that was sent.
            this.password = password;
            // Sends device model, OS release and SDK level along with a fixed app version string,
            // the push token, the verbose flag and the temporary number from prefs.
            req = service.registerByEmail("login", email, password, Build.MODEL, Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.2.0", token, verbose, tempNo);
        } else if (SomeDayPrefs.getLoginType(this) == 6) {
            // 이메일 로그인

            try {
                if (password.length() != 40) {
                    password = AppUtils.sha1Hex(password);

                    PurchasePrefs prefs = new PurchasePrefs(this);
                    prefs.savePref("password", password);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                ex.printStackTrace();
            }

            Logger.logError("pass final : ****");
            this.password = password;
            req = service.loginByEmail("login", 6, email, password, Build.MODEL, Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.2.0", token, verbose, tempNo);
        } else {
            req = service.loginBySns("login", SomeDayPrefs.getLoginType(this), AppState.connectionType, AppState.lastAdId, Build.MODEL, Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT, "4.2.0", token, verbose, tempNo);
        }

        // The callback is built on the application context, but the dialogs inside it are built on
        // currentActivity.
        req.enqueue(new ApiCallback(this, "login") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // A reply without result_value becomes -1, which falls to the final branch and
                // sends message 1.
                int resCode = result.optInt("result_value", -1);
                Logger.logError("result_value : " + resCode);

                // The stored ad id is cleared on any reply, whatever its code.
                AppState.lastAdId = "";
                String email = result.optString("email");
                String errMsg = result.optString("message");

                // allowedBackgroundTime is stored in AppState.pageSize, defaulting to 20 when
                // absent.
                AppState.pageSize = result.optInt("allowedBackgroundTime", 20);
                if (resCode == 0) {

                    // Crash reports get user keys only when Logger enables Crashlytics.
                    if (Logger.crashlyticsEnabled) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
                        crashlytics.setUserId("id_" + result.optInt("user_no"));
                        crashlytics.setCustomKey("name", result.optString("name"));
                    }

                    try {
                        // A user number is stored only when the reply carries a nonzero one, so a
                        // reply without it keeps the saved number.
                        if (result.optInt("user_no") != 0) {
                            SomeDayPrefs.setUserNo(currentActivity, result.optInt("user_no"));
                        }

                        // 회원정보 저장
                        SomeDayApp.this.saveUserInfo2(email, result);

                        // 스토어 목록 미리 받아놓기
                        if (storeItems.size() == 0) {
                            // Runs with a null handler, so no screen is told when it finishes;
                            // after the first successful load later logins reuse the list.
                            loadStoreItems(currentActivity, null);
                        }

                        // 회원정보(아이디 비번) 저장
                        if (SomeDayPrefs.getLoginType(currentActivity) == 0) {
                            // Only type 0 logins persist email and password; type 6 and SNS logins
                            // do not.
                            saveCredentials(email, SomeDayApp.this.password);
                        }

                        PurchasePrefs prefs = new PurchasePrefs(currentActivity);
                        // Saves the phone value copied into UserInfo.addressText under
                        // "phone_number".
                        prefs.savePref("phone_number", UserInfo.addressText);

                        int userNo = result.optInt("user_no", 0);
                        if (userNo > 0) {
                            SomeDayPrefs.setUserNo(currentActivity, userNo);
                        }

                        // Passing "login" allows updateNoticeBox to jump straight to the
                        // notification page when an unseen notice is pending.
                        updateNoticeBox("login");

                        // Success is reported once the store and notice requests are enqueued, not
                        // when they complete.
                        handler.sendEmptyMessage(0);
                        Log.i("SomeDay", "result.res_value1 =  saveUserInfo()");
                    } catch (JSONException ex) {
                        ex.printStackTrace();

                        handler.sendEmptyMessage(1);
                    }

                } else if (resCode == 2) {
                    // The dialog is skipped when the activity is finishing or
                    // AppState.isSlotFilled is set; either way the saved login is cleared and the
                    // code is passed on as the message.
                    if (!currentActivity.isFinishing() && !AppState.isSlotFilled) {
                        AppState.isSlotFilled = false;
                        new AlertDialog.Builder(currentActivity).setMessage(R.string.no_match_email_password).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
                    }

                    SomeDayPrefs.logout(currentActivity, 0, false);
                    handler.sendEmptyMessage(2);

                } else if (resCode == 3) {
                    if (!currentActivity.isFinishing() && !AppState.isSlotFilled) {
                        AppState.isSlotFilled = false;
                        new AlertDialog.Builder(currentActivity).setMessage(R.string.no_match_email_password).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
                    }

                    SomeDayPrefs.logout(currentActivity, 0, false);
                    handler.sendEmptyMessage(3);

                } else if (resCode == 4) {
                    // Code 4 copies the member record like a success but loads neither store items
                    // nor the notice count.
                    try {
                        // 회원정보 저장
                        SomeDayApp.this.saveUserInfo2(email, result);

                        int userNo = result.optInt("user_no", 0);
                        if (userNo > 0) {
                            SomeDayPrefs.setUserNo(currentActivity, userNo);
                        }

                        // 회원정보(아이디 비번) 저장
                        if (SomeDayPrefs.getLoginType(currentActivity) == 0) {
                            saveCredentials(email, SomeDayApp.this.password);
                        }

                        // A phone string shorter than five characters, the empty string included,
                        // sends 5; anything longer sends 6.
                        if (UserInfo.addressText.length() < 5) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(6);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();

                        handler.sendEmptyMessage(1);
                    }
                } else if (resCode == 7) {
                    // Code 7 shows the server's own message text instead of a fixed string.
                    if (!AppState.isSlotFilled) {
                        AppState.isSlotFilled = false;
                        new AlertDialog.Builder(currentActivity).setMessage(errMsg).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
                    }

                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Asks the server whether a popup is due for the screen named by code, then acts on the reply.
     * Some codes first get their own bookkeeping, store_own may hand the reply to BuyTabFragment,
     * and if the popup is available it builds an AlertDialog whose buttons depend on go_to. A user
     * number from prefs is preferred, with UserInfo.stepCount as the fallback.
     */
    public void checkAvailablePopup(final String code, final int from, boolean reward, int todayMatchAmount,
                                    int firstDayMatchingAmount, final int type) {

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        int user_no = SomeDayPrefs.getUserNo(currentActivity);
        if (user_no <= 0) {
            user_no = UserInfo.stepCount;
        }

        // For "some_list", the first call while AppState.isConnected is false flips it to true and
        // reports 1 in the last argument; later calls report 0.
        boolean wasNotConnected = false;
        if (code.equals("some_list")) {
            if (!AppState.isConnected) {
                wasNotConnected = true;
                AppState.isConnected = true;
            }
        }

        // The same query is recorded in the local activity log before it is sent.
        UserActivityDatabase.Companion.getInstance(currentActivity).logActivity("api", "r=check_available_popup_v9&user_no=" + user_no + "&code=" + code +
                "&need_to_check_partner_amount_decreased_reward=" + (reward ? "1" : "0") +
                "&today_match_amount=" + todayMatchAmount + "&firstDayMatchingAmount=" + firstDayMatchingAmount);

        Call<com.google.gson.JsonObject> req = service.completeMatch("check_available_popup_v9", user_no,
                AppState.firstRunTime, code, reward ? 1 : 0, todayMatchAmount,
                firstDayMatchingAmount, 0L, type, AppState.isCacheFull, 0, -1, wasNotConnected ? 1 : 0);

        req.enqueue(new ApiCallback(currentActivity, "check_available_popup_v9") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // Replies are ignored entirely while the lock screen is the current activity.
                if (currentActivity instanceof LockActivity) {
                    return;
                }

                try {
                    boolean available = result.optBoolean("available", false);
                    boolean headerAvailable = result.optBoolean("header_available", false);
                    boolean usageReviewAvailable = result.optBoolean("usage_review_available", false);
                    boolean rewarded16 = result.optBoolean("rewarded_16", false);
                    boolean groupPresent = result.optBoolean("group_present", false);
                    int configNo = result.optInt("config_no", 0);
                    result.optBoolean("show_popup", false);
                    int starLevel = result.optInt("star_level", 0);
                    int goTo = result.optInt("go_to");

                    if (code.equals("some_list")) {
                        boolean nowRewarded = result.optBoolean("now_rewarded", false);
                        boolean alreadyRewarded = result.optBoolean("already_rewarded", false);
                        boolean reward_condition_not_meet = result.optBoolean("reward_condition_not_meet", false);

                        // Any of the three outcomes marks the partner decrease reward as checked,
                        // so later calls can pass reward as false.
                        if (nowRewarded || alreadyRewarded || reward_condition_not_meet) {
                            SomeDayPrefs.setCheckedPartnerAmountDecreaseReward(currentActivity, true);
                        }

                        int fdma = result.optInt("firstDayMatchingAmount", 0);
                        // Only a positive amount overwrites the stored first-day matching amount.
                        if (fdma > 0) {
                            SomeDayPrefs.setFirstDayMatchingAmount(currentActivity, result.optInt("firstDayMatchingAmount", 0));
                        }
                    } else if (code.equals("myinfo_invite")) {
                        if (available) {
                            // An available invite popup bumps AppState.configVersion.
                            AppState.configVersion++;
                        }
                    }

                    if (code.equals("store_own")) {
                        boolean popup = false;

                        // For the store screen, header data goes to BuyTabFragment, and when that
                        // happens the general dialog is not shown.
                        if (headerAvailable && currentFragment instanceof BuyTabFragment) {
                            ((BuyTabFragment) currentFragment).passReviewToFragment(usageReviewAvailable, result.optJSONObject("header_info"), rewarded16);
                            popup = true;
                        }

                        // go_to 62 opens the review popup inside BuyTabFragment instead of any
                        // dialog.
                        if (goTo == 62 && code.equals("store_own") && currentFragment instanceof BuyTabFragment) {
                            ((BuyTabFragment) currentFragment).loadReviewPopup("USE_REVIEW");
                            return;
                        }

                        if (popup) {
                            return;
                        }
                    }

                    // When no popup is due, "some_list" still advances TodaySomeFragment to step
                    // 4. It also consumes the lastErrorCode 1 set by updateNoticeBox: the code is
                    // reset to 0 and MainActivity opens page 41 with from set to 2.
                    if (!available) {
                        if (code.equals("some_list")) {
                            if (currentFragment instanceof TodaySomeFragment) {
                                ((TodaySomeFragment) currentFragment).showPopupStep(4);
                            }

                            if (AppState.lastErrorCode == 1) {
                                AppState.lastErrorCode = 0;

                                if (currentActivity instanceof MainActivity) {
                                    MainActivity activity = (MainActivity) currentActivity;
                                    Bundle args = new Bundle();
                                    args.putInt("from", 2);
                                    activity.navigateToPage(41, args);
                                }
                            }
                        }

                        return;
                    }

                    String title = result.optString("title");
                    String message = result.optString("message");
                    boolean cancellable = result.optBoolean("cancellable", true);
                    boolean useItem = result.optBoolean("use_item", false);
                    String sku = result.optString("sku", "");
                    // Button texts come from the reply; the first has a built-in default and the
                    // second is omitted when empty.
                    String btnText = result.optString("btn1_title", "확인");
                    String btnText2 = result.optString("btn2_title", "");
                    int amount = result.optInt("amount", 0);
                    int presentType = result.optInt("present_type", 0);

                    final int selectedTab = result.optInt("selected_tab");
                    final boolean openSalaryOption = result.optBoolean("open_salary_option");
                    boolean scrollToBottom = result.optBoolean("scroll_to_bottom", false);
                    int saveType = result.optInt("save_type", 28);

                    final int tab = result.optInt("tab", 1);
                    final int focus = result.optInt("focus", 0);
                    final String designatedMessage = result.optString("designated_message");

                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

                    if (title.length() > 0) {
                        builder.setTitle(title);
                    }

                    // "_name_" is replaced with UserInfo.phoneText. Because replaceAll treats the
                    // replacement as a pattern replacement, a "$" or backslash in that text is
                    // read as a group reference or escape.
                    String filteredMessage = message.replaceAll("_name_", UserInfo.phoneText);
                    builder.setMessage(filteredMessage);

                    // The flag is set before the dialog shows, so the next popup check reports it
                    // even if this dialog is dismissed.
                    if (goTo == 100) {
                        AppState.isCacheFull = true;
                    }

                    // go_to of zero or less means an informational dialog whose OK button may
                    // report a group present, use an item on TodaySomeFragment, or open the star
                    // benefit dialog on MyInfoFragment.
                    if (goTo <= 0) {
                        final int starLevelFinal = starLevel;
                        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (groupPresent) {
                                    sendGroupPresentOk(configNo);
                                }

                                if (useItem) {
                                    // Item use depends on the sku: "today_some" asks for a match
                                    // of the given amount and present type, and "charm_point_top"
                                    // asks for a charm match. When the current fragment is not
                                    // TodaySomeFragment, the failed cast is swallowed and nothing
                                    // happens.
                                    if (sku.equals("today_some")) {

                                        try {
                                            ((TodaySomeFragment) currentFragment).requestSomePlusMatch(amount, presentType);
                                        } catch (ClassCastException ex) {

                                        }

                                    } else if (sku.equals("charm_point_top")) {
                                        try {
                                            ((TodaySomeFragment) currentFragment).matchCharmRate(amount);
                                        } catch (ClassCastException ex) {

                                        }
                                    }
                                }

                                if (code.equals("my_info")) {
                                    MyInfoFragment fragment = null;
                                    if (currentFragment instanceof MyInfoFragment) {
                                        fragment = (MyInfoFragment) currentFragment;
                                        fragment.showStarBenefitDialog(starLevelFinal);
                                    }
                                }
                            }
                        });

                        // For "my_info", the second button records the star level as seen, but
                        // only when that level is positive.
                        if (!btnText2.equals("")) {
                            final String finalCode = code;
                            final int optNo = starLevelFinal;
                            builder.setNegativeButton(btnText2, (dialog, which) -> {
                                if (finalCode.equals("my_info")) {
                                    if (optNo > 0) {
                                        SomeDayPrefs.setStarLevelOfSeenPopup(currentActivity, optNo);

                                    }
                                }
                            });
                        }
                    } else {
                        // go_to 5 refreshes owned items and the notice count as soon as the dialog
                        // is built, before any button is pressed.
                        if (goTo == 5) {
                            refreshUserItems(currentActivity);
                            updateNoticeBox("check_available_popup");
                        }

                        final String finalCode = code;
                        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (groupPresent) {
                                    sendGroupPresentOk(configNo);
                                }

                                // Extras depend on go_to: 5 adds tab, 7 adds tab and focus, 24
                                // adds designated_message, and 15 adds open_salary_option further
                                // down.
                                Bundle args = new Bundle();
                                args.putInt("from", from);

                                if (goTo == 5) {
                                    args.putInt("tab", tab);
                                } else if (goTo == 7) {
                                    args.putInt("tab", tab);
                                    args.putInt("focus", focus);
                                } else if (goTo == 24) {
                                    args.putString("designated_message", designatedMessage);
                                } else if (goTo == 100) {
                                    // go_to 100 reports save_type (28 when absent) through
                                    // updateUserHeartCount, then opens one of two store URIs
                                    // chosen by Logger.verbose and returns without navigating.
                                    updateUserHeartCount(saveType);

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (Logger.verbose) {
                                        intent.setData(Uri.parse("market://details?id=com.peldavio.someday"));
                                    } else {
                                        intent.setData(Uri.parse("onestore://common/product/0000758760"));
                                    }
                                    currentActivity.startActivity(intent);
                                    return;
                                }

                                // Navigation happens only when MainActivity is current; on any
                                // other activity the press only does the group present report.
                                if (currentActivity instanceof MainActivity) {
                                    MainActivity activity = (MainActivity) currentActivity;
                                    args.putInt("selected_tab", selectedTab);
                                    args.putBoolean("scroll_to_bottom", scrollToBottom);

                                    if (goTo == 15) {
                                        args.putBoolean("open_salary_option", openSalaryOption);
                                    }

                                    activity.navigateToPage(goTo, args);
                                }
                            }
                        });

                        // For "withdraw_couple", the second button opens a follow-up alert; for
                        // other codes it just closes the dialog.
                        if (!AppUtils.isBlank(btnText2)) {
                            builder.setNegativeButton(btnText2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (finalCode.equals("withdraw_couple")) {
                                        new DialogHelper().showButtonAlert(currentActivity,
                                                "썸데이에서 커플되신 것을 축하드려요!\n\n그리고 회원님 주변에 많은 입소문 좀 부탁드려요^^\n\n회원님 지인들도 썸데이에서 인연을 만날 수 있게 도와주세요~",
                                                false, "네, 입소문 좀 내드릴게요!");
                                    }
                                }
                            });
                        }
                    }

                    // cancellable defaults to true, letting back or an outside tap dismiss the
                    // popup.
                    builder.setCancelable(cancellable);
                    builder.show();

                    code.equals("signup_cert_phone");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the remaining survey count (type 1 with verbose logging, otherwise 2) and shows it
     * on two optional badges of the current activity. A count of "0", or a missing one, hides
     * both.
     */
    public void refreshSurveyRemainCount() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        int type = 2;

        if (Logger.verbose) {
            type = 1;
        }

        service.getStoreItems("survey/remain_count", UserInfo.stepCount, type).enqueue(new ApiCallback(currentActivity, "survey/remain_count") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                String count = result.optString("remain_cnt", "0");
                if (count.equals("0")) {
                    if (currentActivity.findViewById(R.id.ATV_remain_survey_cnt) != null) {
                        currentActivity.findViewById(R.id.ATV_remain_survey_cnt).setVisibility(View.GONE);
                    }
                } else {
                    if (currentActivity.findViewById(R.id.ATV_remain_survey_cnt) != null) {
                        currentActivity.findViewById(R.id.ATV_remain_survey_cnt).setVisibility(View.VISIBLE);
                        ((AnyTextView) currentActivity.findViewById(R.id.ATV_remain_survey_cnt)).setText(count);
                    }
                }

                // The second badge follows the same rule as the first and is skipped when the
                // layout lacks it.
                if (count.equals("0")) {
                    if (currentActivity.findViewById(R.id.ATV_remain_survey_cnt2) != null) {
                        currentActivity.findViewById(R.id.ATV_remain_survey_cnt2).setVisibility(View.GONE);
                    }
                } else {
                    if (currentActivity.findViewById(R.id.ATV_remain_survey_cnt2) != null) {
                        currentActivity.findViewById(R.id.ATV_remain_survey_cnt2).setVisibility(View.VISIBLE);
                        ((AnyTextView) currentActivity.findViewById(R.id.ATV_remain_survey_cnt2)).setText(count);
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Setup order matters: ApiClient must be initialized before any request method calls
        // ApiClient.getInstance, and analytics before saveUserInfo2 runs.
        super.onCreate();

        // Crash collection follows Logger.crashlyticsEnabled.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Logger.crashlyticsEnabled);

        Picasso.Builder builder = new Picasso.Builder(this);
        // The downloader's disk cache is 100 * 1024 * 1024 = 104,857,600 bytes.
        builder.downloader(new com.squareup.picasso.OkHttp3Downloader(this, 100 * 1024 * 1024));
        Picasso picasso = builder.build();
        // Picasso accepts a singleton only once per process and throws if one already exists, so
        // this must run before any Picasso.get call.
        Picasso.setSingletonInstance(picasso);

        Logger.configurePicasso(picasso);

        analytics = FirebaseAnalytics.getInstance(this);
        prefs = new PrefsHelper(this);
        instance = this;
        ApiClient.init(this);

        // The Kakao SDK is initialized with the app key from string resources.
        KakaoSdk.init(this, getString(R.string.kakao_app_key));
    }

    /**
     * Direct index with no range check.
     */
    public String getReligionType(int index) {
        return getResources().getStringArray(R.array.religion_type)[index];
    }

    /**
     * Codes 0 and below map to the first label, and higher codes shift down by one: 1 also gives
     * the first label, and 3 gives the third.
     */
    public String getBloodType(int index) {

        if (index <= 0) {
            index = 0;
        } else {
            index--;
        }

        return getResources().getStringArray(R.array.blood_type)[index];
    }

    /**
     * A negative index returns an empty string; indexes past the end still throw.
     */
    public String getJobType(int index) {
        if (index < 0) {
            return "";
        }

        return getResources().getStringArray(R.array.job_type)[index];
    }

    public String getSmokeType(int index) {
        return getResources().getStringArray(R.array.smoke_type)[index];
    }

    public String getDrinkingAmountType(int index) {
        return getResources().getStringArray(R.array.drinking_amount_type_v2)[index];
    }

    public String getDrinkingCountType(int index) {
        return getResources().getStringArray(R.array.drinking_count_type)[index];
    }

    public String getAcademicAbilityType(int index) {
        return getResources().getStringArray(R.array.academic_ability_type)[index];
    }

    public String getMarriageType(int index) {
        return getResources().getStringArray(R.array.marriage_type)[index];
    }

    /**
     * Skips the first label: index 0 returns the second entry of the marriage array.
     */
    public String getMarriageTypeAfterFirst(int index) {
        return getResources().getStringArray(R.array.marriage_type)[index + 1];
    }

    /**
     * Clamps like getIdealAnnualIncomeType, but against the annual income array.
     */
    public String getAnnualIncomeType(int annualIncome) {
        String[] values = getResources().getStringArray(R.array.annual_income_type);
        if (annualIncome < 0) {
            annualIncome = 0;
        } else if (values.length <= annualIncome) {
            annualIncome = values.length - 1;
        }

        return values[annualIncome];
    }

    /**
     * Gender 1 selects the men's list; any other value selects the women's list.
     */
    public String getBodyTypeItem(int gender, int index) {
        if (gender == 1) {
            return getResources().getStringArray(R.array.body_type_items_man)[index];
        } else {
            return getResources().getStringArray(R.array.body_type_items_woman)[index];
        }
    }

    /**
     * Direct index into the compulsory body type list.
     */
    public String getBodyTypeCompulsoryItem(int index) {
        return getResources().getStringArray(R.array.body_type_compulsory_items)[index];
    }

    public String getBodyTypeUserItem(int gender, int index) {
        if (gender == 1) {
            return getResources().getStringArray(R.array.body_type_user_man_items)[index];
        } else {
            return getResources().getStringArray(R.array.body_type_user_woman_items)[index];
        }
    }

    public String getAgeType(int index) {
        return getResources().getStringArray(R.array.age_type)[index];
    }

    /**
     * Returns the first store item whose sku starts with the argument, so "today_some" also finds
     * "today_some_3". The argument is used as a regex, so special characters in it change the
     * match. An empty list or no match gives null.
     */
    public StoreItem findStoreItemBySku(String sku) {
        StoreItem storeItem;

        for (int i = 0; i < storeItems.size(); i++) {
            storeItem = (StoreItem) storeItems.get(i);
            Logger.logError("item.sku : " + storeItem.sku);

            if (storeItem.sku.matches(sku + ".*")) {
                return storeItem;
            }
        }

        return null;
    }

    /**
     * Numbers below 1 give null, but an unknown number gives a new AreaItem with an empty name, so
     * callers can read the name without a null check.
     */
    public AreaItem findMatchedItem(int categoryNo) {
        if (categoryNo < 1) {
            return null;
        }

        AreaItem ci;
        for (int i = 0; i < matchedList.size(); i++) {
            ci = (AreaItem) matchedList.get(i);
            if (ci.id == categoryNo) {
                return ci;
            }
        }

        ci = new AreaItem();
        ci.name = "";
        return ci;
    }

    /**
     * A sub number below 1 gives null. A parent with no children, or no matching child, gives an
     * empty-named AreaItem, as in findMatchedItem.
     */
    public AreaItem findSubItem(int categoryNo, int subIndex) {
        if (subIndex < 1) {
            return null;
        }

        AreaItem parent = findMatchedItem(categoryNo);
        if (parent == null) {
            return null;
        }

        if (parent.children == null) {
            AreaItem empty = new AreaItem();
            empty.name = "";
            return empty;
        }

        AreaItem ci;
        for (int i = 0; i < parent.children.size(); i++) {
            ci = (AreaItem) parent.children.get(i);
            if (ci.id == subIndex) {
                return ci;
            }
        }

        ci = new AreaItem();
        ci.name = "";
        return ci;
    }

    // ------------------------------------------------------------------------------------------
    // The names other screens call these members by.

    public void saveLogin(String email, String pass) { saveCredentials(email, pass); }

    /**
     * This and the next five methods all forward to checkAvailablePopup with the same arguments;
     * none of them logs or navigates on its own.
     */
    public void trackScreen(String code, int from, boolean reward, int todayMatchAmount, int firstDayMatchingAmount, int type) {
        checkAvailablePopup(code, from, reward, todayMatchAmount, firstDayMatchingAmount, type);
    }

    public void logScreenVisit(String code, int from, boolean reward, int todayMatchAmount, int firstDayMatchingAmount, int type) {
        checkAvailablePopup(code, from, reward, todayMatchAmount, firstDayMatchingAmount, type);
    }

    public void sendEvent(String code, int from, boolean reward, int todayMatchAmount, int firstDayMatchingAmount, int type) {
        checkAvailablePopup(code, from, reward, todayMatchAmount, firstDayMatchingAmount, type);
    }

    public void logEvent(String code, int from, boolean reward, int todayMatchAmount, int firstDayMatchingAmount, int type) {
        checkAvailablePopup(code, from, reward, todayMatchAmount, firstDayMatchingAmount, type);
    }

    public void sendLog(String code, int from, boolean reward, int todayMatchAmount, int firstDayMatchingAmount, int type) {
        checkAvailablePopup(code, from, reward, todayMatchAmount, firstDayMatchingAmount, type);
    }

    public void navigate(String code, int from, boolean reward, int todayMatchAmount, int firstDayMatchingAmount, int type) {
        checkAvailablePopup(code, from, reward, todayMatchAmount, firstDayMatchingAmount, type);
    }

    /**
     * The Integer overloads unbox, so a null birth year throws NullPointerException.
     */
    public int getAge(int birthYear) { return getAgeFromBirthYear(birthYear); }

    public int getAge(Integer birthYear) { return getAgeFromBirthYear(birthYear); }

    public int formatAge(Integer birthYear) { return getAgeFromBirthYear(birthYear); }

    public String getAgeTypeName(int index) { return getAgeType(index); }

    public String getAgeOptionText(int index) { return getAgeType(index); }

    public String getJobName(int index) { return getJobType(index); }

    public String getJobText(int index) { return getJobType(index); }

    public String getReligionName(int index) { return getReligionType(index); }

    public String getReligionText(int index) { return getReligionType(index); }

    /**
     * getMarriageName skips the first label while getMarriageText does not, so index 0 gives the
     * second and first label respectively.
     */
    public String getMarriageName(int index) { return getMarriageTypeAfterFirst(index); }

    public String getMarriageText(int index) { return getMarriageType(index); }

    public String getAcademicAbilityName(int index) { return getAcademicAbilityType(index); }

    public String getAcademicAbilityText(int index) { return getAcademicAbilityType(index); }

    public String getAnnualIncomeName(int index) { return getAnnualIncomeType(index); }

    public String getAnnualIncomeText(int index) { return getAnnualIncomeType(index); }

    public String getBloodTypeName(int index) { return getBloodType(index); }

    public String getBloodTypeText(int index) { return getBloodType(index); }

    public String getSmokeName(int index) { return getSmokeType(index); }

    public String getSmokeText(int index) { return getSmokeType(index); }

    public String getDrinkingCountName(int index) { return getDrinkingCountType(index); }

    public String getDrinkingCountText(int index) { return getDrinkingCountType(index); }

    public String getDrinkingAmountName(int index) { return getDrinkingAmountType(index); }

    public String getDrinkingAmountText(int index) { return getDrinkingAmountType(index); }

    /**
     * Both names read the compulsory body type list, ignoring gender.
     */
    public String getBodyTypeName(int index) { return getBodyTypeCompulsoryItem(index); }

    public String getBodyTypeText(int index) { return getBodyTypeCompulsoryItem(index); }

    /**
     * Reads the gender-specific user item list.
     */
    public String getBodyType2Name(int gender, int index) { return getBodyTypeUserItem(gender, index); }

    /** The ideal type's body types: the five main ones, then the sex's three extras. */
    public String getGenderBodyTypeText(int gender, int index) {
        // Index 6 with gender 1 gives the second entry of the men's body type list; indexes 0 to 4
        // read the compulsory list for either gender.
        return index < 5 ? getBodyTypeCompulsoryItem(index) : getBodyTypeItem(gender, index - 5);
    }

    /**
     * Same null and empty-name results as findMatchedItem.
     */
    public AreaItem getArea(int categoryNo) { return findMatchedItem(categoryNo); }

    /**
     * These three names share findStoreItemBySku's prefix match.
     */
    public StoreItem getStoreItem(String sku) { return findStoreItemBySku(sku); }

    public StoreItem findStoreItem(String sku) { return findStoreItemBySku(sku); }

    public StoreItem findProduct(String sku) { return findStoreItemBySku(sku); }

    /**
     * getItemIcon returns the large icon, while getIconResId and getProductIcon return the small
     * one.
     */
    public int getItemIcon(String sku) { return getLargeIconForSku(sku); }

    public int getIconResId(String sku) { return getSmallIconForSku(sku); }

    public int getProductIcon(String sku) { return getSmallIconForSku(sku); }

    /**
     * The handler gets 0 on success or an empty list and 1 on failure.
     */
    public void getStoreList(Context context, Handler resultHandler) { loadStoreItems(context, resultHandler); }

    /**
     * All three refresh names share refreshUserItems and its five-second throttle.
     */
    public void refreshUserInfo() { refreshUserItems(currentActivity); }

    public void refreshUserInfo(Context context) { refreshUserItems(context); }

    public void updateUserInfo(Context context) { refreshUserItems(context); }

    /**
     * Both names run updateNoticeBox, which navigates only when the code is "login".
     */
    public void setPendingMessage(String code) { updateNoticeBox(code); }

    public void setSubtitle(String code) { updateNoticeBox(code); }

    /**
     * Stores the strings as given, which is the form isVisibleInSomeList compares with.
     */
    public void submitUserNos(ArrayList<String> userNos) { setMatchedList(userNos); }

    /** A profile can be opened from a photo only for members in the member's own some list. */
    public boolean hasProfileLink(int userNo) { return isVisibleInSomeList(userNo); }

    /**
     * Returns the billing lifecycle object that BillingClientLifecycle keeps for this application.
     */
    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(this);
    }

    /**
     * Loads the store catalogue into storeItems. The handler, when given, gets 0 after a
     * successful load or an empty list, and 1 after a network failure or a parse error.
     */
    public void loadStoreItems(Context context, Handler resultHandler) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.getExamStatus("store/getItems_v7", UserInfo.stepCount);
        req.enqueue(new ApiCallback(this, "store/getItems_v7") {
            @Override
            public void onFailure(Call call, Throwable t) {
                // Wrapped so an exception from the base failure handling still lets the handler
                // hear of the failure.
                try {
                    super.onFailure(call, t);

                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    int numItems = result.optInt("list_count");
                    // An empty list returns before clearing, so the previous storeItems,
                    // showFooter and vatTextVisible all stay.
                    if (numItems < 1) {
                        if (resultHandler != null) {
                            resultHandler.sendEmptyMessage(0);
                        }
                        return;
                    }

                    showFooter = result.optBoolean("show_footer");
                    // The VAT note is shown by default when the key is absent.
                    vatTextVisible = result.optBoolean("vat_text_visible", true);

                    StoreItem storeItem;
                    // The list is cleared before parsing, so a JSONException part way through
                    // leaves only the entries read before it.
                    storeItems.clear();
                    JSONArray ja = result.getJSONArray("list_data");
                    // list_count decides how many entries are read; list_data must hold at least
                    // that many.
                    for (int i = 0; i < numItems; i++) {
                        storeItem = new StoreItem();

                        JSONObject itemObject = ja.getJSONObject(i);
                        storeItem.no = itemObject.getInt("no");
                        storeItem.owned = itemObject.optBoolean("owned");

                        // Display switches default to true when absent, except showDiscountRate,
                        // which defaults to false.
                        storeItem.showPrice = itemObject.optBoolean("show_price", true);
                        storeItem.visible = itemObject.optBoolean("visible", true);
                        storeItem.showDiscountRate = itemObject.optBoolean("show_discount_rate");
                        storeItem.showPricePerHeart = itemObject.optBoolean("show_price_per_heart", true);
                        storeItem.showAmountUnit = itemObject.optBoolean("show_amount_unit", true);

                        storeItem.categoryType = itemObject.optInt("category_type");
                        storeItem.categoryName = itemObject.optString("category_name");
                        storeItem.message = itemObject.optString("message");
                        storeItem.btn1Title = itemObject.optString("btn1_title");
                        storeItem.btn2Title = itemObject.optString("btn2_title");
                        storeItem.btn2Title = itemObject.optString("btn2_title");

                        storeItem.boldArray = itemObject.optJSONArray("bold_arr");
                        storeItem.descriptionBoldArray = itemObject.optJSONArray("description_bold_arr");

                        // These keys are required; a missing one throws and sends message 1.
                        storeItem.type = itemObject.getInt("type");
                        storeItem.sku = itemObject.getString("sku");
                        storeItem.name = itemObject.getString("name");
                        storeItem.function = itemObject.getString("function");
                        storeItem.functionS = itemObject.getString("function_s");
                        storeItem.price = itemObject.getInt("price");
                        storeItem.buyHeartCount = itemObject.optInt("buy_heart_cnt");
                        storeItem.bonusHeartCount = itemObject.optInt("bonus_heart_cnt");

                        // 설명 관련 멤버
                        storeItem.description = itemObject.getString("description");
                        storeItem.descriptionHasAnotherColor = itemObject.optBoolean("description_has_another_color");
                        storeItem.descriptionAnotherColorValue = itemObject.optString("description_another_color_value");
                        storeItem.descriptionAnotherColorBeginIndex = itemObject.optInt("description_another_color_begin_index");
                        storeItem.descriptionAnotherColorEndIndex = itemObject.optInt("description_another_color_end_index");
                        storeItem.descriptionColoringPart = itemObject.optJSONArray("description_coloring_part");

                        storeItem.itemTag = itemObject.optString("item_tag");
                        storeItem.pricePerHeart = itemObject.optInt("price_per_heart");
                        storeItem.discountRate = itemObject.optInt("discount_rate");
                        storeItem.discountTag = itemObject.optString("discount_tag");
                        // This tag colour is used when the item gives none.
                        storeItem.itemTagColor = itemObject.optString("item_tag_color", "008aff");

                        storeItems.add(storeItem);
                    }

                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(0);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();

                    if (resultHandler != null) {
                        resultHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /** The member's owned item with this sku (from the last getUserItems), or null. */
    public OwnedItem getValue(String sku) {
        // Linear scan with exact sku equality, unlike the prefix match used for store items; the
        // first match wins.
        for (Object item : UserInfo.dateRanges) {
            OwnedItem ownedItem = (OwnedItem) item;
            if (ownedItem.sku.equals(sku)) {
                return ownedItem;
            }
        }
        return null;
    }

    /**
     * Refetches owned items at most once every five seconds: calls at 0 ms and 6,000 ms fetch,
     * while a call at 3,000 ms only redraws BuyTabFragment from the current list. The time is
     * stamped when the request is sent, not when its reply arrives.
     */
    public void refreshUserItems(Context context) {
        if (UserInfo.lastUpdateMillis == 0 || System.currentTimeMillis() - UserInfo.lastUpdateMillis > 5000) {
            UserInfo.lastUpdateMillis = System.currentTimeMillis();
        } else {
            if (currentFragment instanceof BuyTabFragment) {
                BuyTabFragment fragment = (BuyTabFragment) currentFragment;
                fragment.refreshCurrentFragment();
            }

            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.getLoginInfo("getUserItems", UserInfo.stepCount);

        req.enqueue(new ApiCallback(this, "getUserItems") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // The list is emptied before parsing, so a reply that fails to parse leaves it
                // empty or partly filled; the exception goes to the local activity log.
                UserInfo.dateRanges.clear();

                try {
                    int numRanges = result.getInt("own_item_cnt");

                    if (numRanges > 0) {
                        JSONArray ranges = result.getJSONArray("own_items");

                        for (int i = 0; i < numRanges; i++) {
                            OwnedItem ownedItem = new OwnedItem();
                            ownedItem.free = ranges.getJSONObject(i).optBoolean("free", false);
                            ownedItem.managerName = ranges.getJSONObject(i).optString("manager_name");
                            // Reads more fields per item than saveUserInfo2 does, such as
                            // star_benefit, faq and no_miss_reward.
                            ownedItem.starBenefit = ranges.getJSONObject(i).optBoolean("star_benefit", false);
                            ownedItem.freeText = ranges.getJSONObject(i).optString("free_text", "");
                            ownedItem.faq = ranges.getJSONObject(i).optInt("faq", 0);
                            ownedItem.male20sEvent = ranges.getJSONObject(i).optBoolean("male_20s_event");
                            ownedItem.noMissReward = ranges.getJSONObject(i).optBoolean("no_miss_reward", false);
                            ownedItem.sku = ranges.getJSONObject(i).getString("item_sku");
                            ownedItem.valid = ranges.getJSONObject(i).getInt("is_valid") == 1;

                            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                ownedItem.buyDate = format.parse(ranges.getJSONObject(i).getString("buy_date"));
                            } catch (ParseException ex) {
                                ownedItem.buyDate = null;
                            }

                            try {
                                ownedItem.expirationDate = format.parse(ranges.getJSONObject(i).getString("expiration_date"));
                            } catch (ParseException ex) {
                                ownedItem.expirationDate = null;
                            }

                            UserInfo.dateRanges.add(ownedItem);
                        }
                    }

                    // BuyTabFragment is redrawn only after the list has been rebuilt.
                    if (currentFragment instanceof BuyTabFragment) {
                        BuyTabFragment fragment = (BuyTabFragment) currentFragment;
                        fragment.refreshCurrentFragment();
                    }
                } catch (Exception ex) {
                    UserActivityDatabase.Companion.getInstance(currentActivity).logActivity("etc", "Exception : " + ex.toString());
                }
            }
        });
    }

    /**
     * Paints the cached noticeCount at once, then, for a logged-in user, fetches the unread count.
     * The reply updates stored answer numbers, repaints the badges, and may route the member to
     * the notification page. The code argument matters only as "login".
     */
    public void updateNoticeBox(String code) {
        try {
            TextView tv = currentActivity.findViewById(R.id.tv_notice_box);

            if (tv != null) {
                if (noticeCount == 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    // With the "no_noti" pref on, the badge stays hidden whatever the count is.
                    if (!prefs.getBoolean("no_noti", false)) {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText("" + noticeCount);
                        tv.setBackgroundResource(R.drawable.xml_shape_rectangle_white_rounded);
                    } else {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Without a user number no request is made, and only the cached count is shown.
        if (UserInfo.stepCount == 0) {
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> req = service.getPhotoCharm("notification/count_unread", UserInfo.stepCount);
        req.enqueue(new ApiCallback(this, "notification/count_unread") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                try {
                    // The stored answer number only moves forward. With 10 stored, a reply of 12
                    // stores 12 and resets the tab access time to 0, while 8 or a missing value
                    // (-1) changes nothing. The report answer number below follows the same rule.
                    final int nanoTime = result.optInt("unread_ask_answers_no", -1);
                    int prevNanotime = SomeDayPrefs.getUnreadAskAnswersNo(currentActivity);
                    if (nanoTime >= 0 && nanoTime > prevNanotime) {
                        SomeDayPrefs.setUnreadAskAnswersNo(currentActivity, nanoTime);
                        SomeDayPrefs.setAskAnswersTabAccessedTime(currentActivity, 0);
                    }

                    final int nanoTime2 = result.optInt("unread_report_answers_no", -1);
                    int prevNanotime2 = SomeDayPrefs.getUnreadReportAnswersNo(currentActivity);
                    if (nanoTime2 >= 0 && nanoTime2 > prevNanotime2) {
                        SomeDayPrefs.setUnreadReportAnswersNo(currentActivity, nanoTime2);
                        SomeDayPrefs.setReportAnswersTabAccessedTime(currentActivity, 0);
                    }

                    // noti_count is required; without it the rest of this handler is skipped.
                    noticeCount = result.getInt("noti_count");

                    TextView tv = currentActivity.findViewById(R.id.tv_notice_box);
                    if (tv != null) {
                        if (noticeCount == 0) {
                            tv.setVisibility(View.GONE);
                        } else {
                            if (!prefs.getBoolean("no_noti", false)) {
                                tv.setVisibility(View.VISIBLE);
                                tv.setText("" + noticeCount);
                                tv.setBackgroundResource(R.drawable.xml_shape_rectangle_white_rounded);
                            } else {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The second badge is updated only while AppState.isPaused is set.
                    if (AppState.isPaused) {
                        AnyTextView tv2 = currentActivity.findViewById(R.id.ATV_noti_cnt);
                        if (tv2 != null) {
                            if (noticeCount == 0) {
                                tv2.setVisibility(View.GONE);
                            } else {
                                if (!prefs.getBoolean("no_noti", false)) {
                                    tv2.setVisibility(View.VISIBLE);
                                    tv2.setText("" + noticeCount);
                                    tv2.setBackgroundResource(R.drawable.xml_shape_rectangle_white_rounded);
                                } else {
                                    tv2.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    // A pending notice number above the one stored for this user triggers routing.
                    // On MainActivity after a login, the number is stored and page 41 opens with
                    // from set to 2. On any other activity, when lastErrorCode is -1, the number
                    // is stored and lastErrorCode becomes 1, which checkAvailablePopup's
                    // "some_list" path later turns into the same navigation.
                    final int shouldSeeNoti = result.optInt("should_see_noti_no", 0);
                    if (shouldSeeNoti > 0) {
                        int userNo = SomeDayPrefs.getUserNo(currentActivity);
                        int lastNoti = SomeDayPrefs.getShouldSeeNoti(currentActivity, userNo);

                        if (lastNoti < shouldSeeNoti) {
                            // 아직 안 본 알림이 있으면 알림 화면으로 보냄
                            if (currentActivity instanceof MainActivity) {
                                if (code.equals("login")) {
                                    SomeDayPrefs.setShouldSeeNotiNo(currentActivity, userNo, shouldSeeNoti);
                                    MainActivity activity = (MainActivity) currentActivity;
                                    Bundle args = new Bundle();
                                    args.putInt("from", 2);
                                    activity.navigateToPage(41, args);
                                }
                            } else {
                                if (AppState.lastErrorCode == -1) {
                                    SomeDayPrefs.setShouldSeeNotiNo(currentActivity, userNo, shouldSeeNoti);
                                    AppState.lastErrorCode = 1;
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Broadcasts the badge update intent with this package, the launcher activity name and the
     * count; the class name is null when no launcher activity is found.
     */
    public void updateBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherActivityName(context));
        intent.putExtra("badge_count", count);

        this.sendBroadcast(intent);
    }

    /**
     * Takes the first activity in this package that answers the main launcher intent.
     */
    private String getLauncherActivityName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());

        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);

        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return resolveInfoList.get(0).activityInfo.name;
        } else {
            return null;
        }
    }

    /**
     * Substring tests run in a fixed order, and the first match wins: "today_some_plus" gives
     * index 7, and an unmatched sku gives 0, which is not a drawable.
     */
    public int getLargeIconForSku(String sku) {
        int id = 0;

        if (sku.contains("like_once")) {
            id = largeItemIcons[0];
        } else if (sku.contains("like_30_day")) {
            id = largeItemIcons[1];
        } else if (sku.contains("like_90_day")) {
            id = largeItemIcons[2];
        } else if (sku.contains("no_miss")) {
            id = largeItemIcons[3];
        } else if (sku.contains("my_charm_point_30_day")) {
            id = largeItemIcons[4];
        } else if (sku.contains("your_charm_point_30_day")) {
            id = largeItemIcons[5];
        } else if (sku.contains("our_charm_point_30_day")) {
            id = largeItemIcons[6];
        } else if (sku.contains("today_some")) {
            id = largeItemIcons[7];
        } else if (sku.contains("charm_point_top")) {
            id = largeItemIcons[8];
        } else if (sku.contains("ideal_type_setting_30_day")) {
            id = largeItemIcons[9];
        } else if (sku.contains("my_secret_30_day")) {
            id = largeItemIcons[10];
        } else if (sku.contains("power_search")) {
            id = largeItemIcons[11];
        }

        return id;
    }

    /**
     * Mirrors getLargeIconForSku with the small icon array, so both must keep the same test order
     * and array positions.
     */
    public int getSmallIconForSku(String sku) {
        int id = 0;

        if (sku.contains("like_once")) {
            id = smallItemIcons[0];
        } else if (sku.contains("like_30_day")) {
            id = smallItemIcons[1];
        } else if (sku.contains("like_90_day")) {
            id = smallItemIcons[2];
        } else if (sku.contains("no_miss")) {
            id = smallItemIcons[3];
        } else if (sku.contains("my_charm_point_30_day")) {
            id = smallItemIcons[4];
        } else if (sku.contains("your_charm_point_30_day")) {
            id = smallItemIcons[5];
        } else if (sku.contains("our_charm_point_30_day")) {
            id = smallItemIcons[6];
        } else if (sku.contains("today_some")) {
            id = smallItemIcons[7];
        } else if (sku.contains("charm_point_top")) {
            id = smallItemIcons[8];
        } else if (sku.contains("ideal_type_setting_30_day")) {
            id = smallItemIcons[9];
        } else if (sku.contains("my_secret_30_day")) {
            id = smallItemIcons[10];
        } else if (sku.contains("power_search")) {
            id = smallItemIcons[11];
        }

        return id;
    }
}
