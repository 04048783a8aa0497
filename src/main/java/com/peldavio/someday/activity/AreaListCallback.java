/*
 * Receives the area list for one picker slot and writes the names and codes into the activity's
 * shared area1Names and area1Codes. It then shows them as a dialog whose taps go to
 * AreaItemClickListener. The index field names the slot, and that listener and
 * AreaItemDelayedRunnable read it again.
 */
package com.peldavio.someday.activity;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.ApiCallback;

class AreaListCallback extends ApiCallback {

    int index;
    SignupMainInfoInputActivity activity;

    AreaListCallback(SignupMainInfoInputActivity activity, Context context, String api, int index) {
        super(context, api);
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onSuccess(JSONObject result) {
        super.onSuccess(result);
        JSONArray datas = result.optJSONArray("list_datas");
        // Slot 1 (area 2) is optional, so its list gets a leading placeholder with code "-1":
        // three server entries give arrays of length 4, with entry k at position k+1. Slot 0 maps
        // entries one to one, so three entries give length 3.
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
        // The dialog shows area1Names in order, so a tapped position indexes both shared arrays
        // directly.
        builder.setItems(activity.area1Names, new AreaItemClickListener(this));
        builder.show();
    }
}
