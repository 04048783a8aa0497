/*
 * Final sign-up screen: it shows a tip with one phrase underlined, may pop an event notice built
 * from a stored text record, and sends the user on to MainActivity. The notice arrives through
 * LiveData. showEventNotice stops observing after the first non-null record and shows a
 * TwoButtonDialog only when the notice's gender rule fits the session user. Either button of that
 * dialog reports the choice to the server through sendAlertStatus.
 */
package com.peldavio.someday.activity;

import app.util.AppUtils;
import app.util.ScreenUtils;
import app.util.UserSession;
import app.dialog.TwoButtonDialog;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupCompleteActivity extends BaseActivity implements TwoButtonDialog.ButtonClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_complete);
        
        LiveData<TextRecord> data = viewModel.getTextRecord(70);
        // The observer is given the LiveData itself so it can detach after handling one record.
        data.observe(this, textRecord -> showEventNotice(data, textRecord));
    }

	@Override
	public void onContentReady() {
		super.onContentReady();

		TextView tvTip = (TextView) findViewById(R.id.tv_tip);
		String text = getString(R.string.signup_complete_tip);
		SpannableStringBuilder ssb = AppUtils.createStyledText(text.substring(0, text.length()), 0, Color.parseColor("#3c3c3c"), (int) tvTip.getTextSize());
		// The underline spans 12 characters from the start of this phrase, which is exactly the
		// phrase's length; the phrase must appear in the resource text for the span bounds to be
		// valid.
		int pos = text.indexOf("설문조사로 연애 스타일");
		ssb.setSpan(new UnderlineSpan(), pos, pos + 12, 0);
		tvTip.setText(ssb);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        app.analytics.logEvent("screen_signup_complete", null);
    }
    
    public void onParticipateSurvey(View v) {
    	Log.i("SomeDay", "onParticipateSurvey()");
    	
    	Intent intent = new Intent(this, MainActivity.class);
    	// Back and the survey button both open MainActivity on page 8 and close this screen.
    	intent.putExtra("page_id", 8);
    	startActivity(intent);
    	finish();
    }

    private void showEventNotice(LiveData data, TextRecord textRecord) {
        if (textRecord != null) {
            // Removing the observers first ensures that a later update can't show the dialog a
            // second time.
            data.removeObservers(this);
            try {
                JSONObject json = new JSONObject(textRecord.getValueText());
                JSONObject jevent = json.optJSONObject("event_notice");
                if (jevent == null)
                    return;
                int gender = jevent.optInt("gender");
                // A gender of 0 shows the notice to everyone, and 1 or 2 shows it only when it
                // equals UserSession.genderCode. Any other value never matches, so nothing is
                // shown, and a missing "gender" reads as 0.
                boolean areGenderMatched = (gender == 1 && UserSession.genderCode == 1) || (gender == 2 && UserSession.genderCode == 2);
                if (gender != 0 && !areGenderMatched)
                    return;

                TwoButtonDialog dialog = new TwoButtonDialog(this, jevent);
                dialog.setCancelable(false);
                dialog.listener = this;
                dialog.selectedIndex = 0;
                dialog.show();
                dialog.getWindow().setLayout(ScreenUtils.dpToPx(this, ScreenUtils.getScreenWidth(this)) - ScreenUtils.dpToPx(this, 6.0F), WindowManager.LayoutParams.WRAP_CONTENT);
            }
            catch (JSONException e) { }
        }
    }

    @Override
    public void onBackPressed() {
        onParticipateSurvey(null);
    }

    @Override
    public void onButtonClick(int index, boolean isPositive) {
        // The positive button maps to status 1 and the negative button to 0.
        sendAlertStatus("a_501", isPositive ? 1 : 0);
    }

    private void sendAlertStatus(String rid, int setStatus) {
        Call<JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
                .getAlertList("setAlertStatus", UserSession.stepCount, rid, setStatus, 1);
        // The progress dialog is shown before the request, and both callbacks call
        // resetDismissTimer after the base handling.
        showProgressDialog();
        call.enqueue(new ApiCallback(this, "setAlertStatus") {
            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }
}
