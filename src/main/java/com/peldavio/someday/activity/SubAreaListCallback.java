/*
 * Receives the sub area list that loadSubAreaList requested for slot index and fills the
 * activity's shared area1Names and area1Codes. It shows them in a picker whose taps go to
 * SubAreaItemClickListener. AreaListCallback also writes those arrays, so they hold whichever list
 * arrived last, and the click listener reads them by position. loadSubAreaList shows a progress
 * dialog before the call, so both outcomes call resetDismissTimer.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import app.remote.ApiCallback;

class SubAreaListCallback extends ApiCallback {

    int index;
    SignupMainInfoInputActivity activity;

    SubAreaListCallback(SignupMainInfoInputActivity activity, Context context, String api, int index) {
        super(context, api);
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        super.onFailure(call, throwable);
        activity.resetDismissTimer();
    }

    @Override
    public void onSuccess(JSONObject result) {
        super.onSuccess(result);
        activity.resetDismissTimer();
        JSONArray datas = result.optJSONArray("list_datas");
        // As with the area list, slot 1 gets a leading placeholder with code "-1", and choosing it
        // stores -1 as the sub area index. Two server entries give arrays of length 3.
        if (index == 1) {
            int datasLength = datas.length() + 1;
            activity.area1Names = new String[datasLength];
            activity.area1Codes = new String[datasLength];
            activity.area1Names[0] = "선택";
            activity.area1Codes[0] = "-1";
            for (int idx = 0; idx < datas.length(); idx++) {
                activity.area1Names[idx + 1] = datas.optJSONObject(idx).optString("name");
                activity.area1Codes[idx + 1] = datas.optJSONObject(idx).optString("no");
            }
        } else {
            activity.area1Names = new String[datas.length()];
            activity.area1Codes = new String[datas.length()];
            for (int idx = 0; idx < datas.length(); idx++) {
                activity.area1Names[idx] = datas.optJSONObject(idx).optString("name");
                activity.area1Codes[idx] = datas.optJSONObject(idx).optString("no");
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(activity.area1Names, new SubAreaItemClickListener(this));
        builder.show();
    }
}
