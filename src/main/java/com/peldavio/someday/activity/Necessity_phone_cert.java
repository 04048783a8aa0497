/*
 * Shows a screen explaining why phone verification is needed, filled from a server response, and
 * reports a verification result through a bound service when the user leaves without navigating
 * back. onCreate inflates the layout, starts the text request and binds
 * UserActivityInPhoneAuthService, while onContentReady looks up the views the response later
 * fills. The serviceConnection callbacks set phoneAuthService and the bound flag, which
 * sendPhoneCertLog checks before calling the service. The backPressed flag is shared between the
 * back paths and onStop, so a stop after any back navigation sends no log, and onDestroy unbinds
 * the service.
 */
package com.peldavio.someday.activity;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.Logger;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.service.UserActivityInPhoneAuthService;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

public class Necessity_phone_cert extends BaseActivity {

    /**
     * Set to this activity in onCreate before the request starts, because the anonymous
     * ApiCallback needs a Context.
     */
    private Context context;

    private AnyTextView
            titleText,
            leftTitle1Text,
            leftTitle2Text,
            rightTitle1Text,
            rightTitle2Text,
            left1Text,
            left2Text,
            left3Text,
            right1Text,
            right2Text,
            right3Text,
            leftSubTitle1Text,
            leftSubTitle2Text,
            rightSubTitle1Text,
            rightSubTitle2Text;

    private LinearLayout
            rowHeaderLayout,
            row1Layout,
            row2Layout,
            row3Layout,
            row3ContainerLayout,
            rowFooterLayout;

    private TextView
            besidesRabbitText;

    private AnyButton
            nextButton;

    private ImageButton
            backButton;

    /**
     * Set by both buttons and by onBackPressed; onStop reads it to skip the result log after a
     * back navigation.
     */
    private boolean
            backPressed = false;

    private UserActivityInPhoneAuthService
            phoneAuthService;

    /**
     * True only between onServiceConnected and onServiceDisconnected; guards every use of
     * phoneAuthService.
     */
    private boolean
            bound = false;

    /**
     * BIND_AUTO_CREATE starts the service if it is not running; phoneAuthService stays null until
     * serviceConnection receives the binder.
     */
    private void bindPhoneAuthService() {
        Intent intent = new Intent(this, UserActivityInPhoneAuthService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Fills every text view from one server response, so the view fields assigned in
     * onContentReady must already be set when the callback runs.
     */
    private void loadPhoneNecessityReason() {
        final ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);

        apiService.setPhoneCertOption("getPhoneNecessityReason", UserInfo.stepCount, 1)
                .enqueue(new ApiCallback(context, "getPhoneNecessityReason") {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                // A missing or false "available" leaves every view with its layout defaults.
                boolean available = json.optBoolean("available");

                if (available) {

                    String  title = json.optString("title"),
                            leftTitle1 = json.optString("left_title_1"),
                            leftTitle2 = json.optString("left_title_2"),
                            rightTitle1 = json.optString("right_title_1"),
                            rightTitle2 = json.optString("right_title_2"),
                            left1 = json.optString("left_1"),
                            left2 = json.optString("left_2"),
                            left3 = json.optString("left_3"),
                            right1 = json.optString("right_1"),
                            right2 = json.optString("right_2"),
                            right3 = json.optString("right_3"),
                            leftSubTitle1 = json.optString("left_sub_title_1"),
                            leftSubTitle2 = json.optString("left_sub_title_2"),
                            rightSubTitle1 = json.optString("right_sub_title_1"),
                            rightSubTitle2 = json.optString("right_sub_title_2"),
                            besides_rabbit = json.optString("besides_rabbit"),
                            bottom_title = json.optString("bottom_title");

                    titleText.setText(title);
                    leftTitle1Text.setText(leftTitle1);
                    leftTitle2Text.setText(leftTitle2);
                    rightTitle1Text.setText(rightTitle1);
                    rightTitle2Text.setText(rightTitle2);
                    left1Text.setText(left1);
                    left2Text.setText(left2);
                    left3Text.setText(left3);
                    right1Text.setText(right1);
                    right2Text.setText(right2);
                    right3Text.setText(right3);
                    leftSubTitle1Text.setText(leftSubTitle1);
                    leftSubTitle2Text.setText(leftSubTitle2);
                    rightSubTitle1Text.setText(rightSubTitle1);
                    rightSubTitle2Text.setText(rightSubTitle2);
                    besidesRabbitText.setText(besides_rabbit);
                    nextButton.setText(bottom_title);

                    // Without a third row, hide it and make the remaining rows taller
                    if(left3.equals("")){
                        row3ContainerLayout.setVisibility(View.GONE);
                        LinearLayout.LayoutParams rowHeaderLayoutParams = (LinearLayout.LayoutParams) rowHeaderLayout.getLayoutParams();
                        // Each of the four remaining rows grows by a fifth, e.g. 100 px becomes
                        // 120 px; the cast truncates toward zero, so a height of -1 becomes -1 and
                        // -2 becomes -2, and those two special values keep their meaning.
                        rowHeaderLayoutParams.height = (int)(rowHeaderLayoutParams.height * 1.2);
                        rowHeaderLayout.setLayoutParams(rowHeaderLayoutParams);

                        LinearLayout.LayoutParams row1LayoutLayoutParams = (LinearLayout.LayoutParams) row1Layout.getLayoutParams();
                        row1LayoutLayoutParams.height = (int)(row1LayoutLayoutParams.height * 1.2);
                        row1Layout.setLayoutParams(row1LayoutLayoutParams);

                        LinearLayout.LayoutParams row2LayoutLayoutParams = (LinearLayout.LayoutParams) row2Layout.getLayoutParams();
                        row2LayoutLayoutParams.height = (int)(row2LayoutLayoutParams.height * 1.2);
                        row2Layout.setLayoutParams(row2LayoutLayoutParams);

                        LinearLayout.LayoutParams rowFooterLayoutParams = (LinearLayout.LayoutParams) rowFooterLayout.getLayoutParams();
                        rowFooterLayoutParams.height = (int)(rowFooterLayoutParams.height * 1.2);
                        rowFooterLayout.setLayoutParams(rowFooterLayoutParams);
                    }
                }
            }
        });
    }

    /**
     * Sends the result code through the bound service; it is silently dropped if the service has
     * not connected yet or has disconnected.
     */
    private void sendPhoneCertLog(int phone_auth_result){
        if(!bound) return;

        int user_no = SomeDayPrefs.getUserNo(this);
        // A stored user number of 0 is replaced with UserInfo.stepCount before the request is
        // sent.
        user_no = user_no==0? UserInfo.stepCount:user_no;
        phoneAuthService.requestPhoneCertResult(user_no, "", 0, SomeDayPrefs.getLoginType(this),
                -1, -1, true, "",0, 0, "", 0, 0, 0, 0, -1, 0, phone_auth_result);
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        backButton = findViewById(R.id.ib_ab_left);
        // The toolbar back button leaves by the same path as the system back key, so onStop sends
        // no log afterwards.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed = true;
                onBackPressed();
            }
        });

        // The handwriting font is loaded from the app's assets and applied only to the text beside
        // the rabbit image.
        Typeface besidesRabbitTextFont = Typeface.createFromAsset(getAssets(), "font/NanumPen.ttf");
        besidesRabbitText = findViewById(R.id.TV_besides_rabbit);
        besidesRabbitText.setTypeface(besidesRabbitTextFont);

        titleText = findViewById(R.id.ATV_title);
        leftTitle1Text = findViewById(R.id.ATV_left_title_1);
        leftTitle2Text = findViewById(R.id.ATV_left_title_2);
        rightTitle1Text = findViewById(R.id.ATV_right_title_1);
        rightTitle2Text = findViewById(R.id.ATV_right_title_2);
        left1Text = findViewById(R.id.ATV_left_1);
        left2Text = findViewById(R.id.ATV_left_2);
        left3Text = findViewById(R.id.ATV_left_3);
        right1Text = findViewById(R.id.ATV_right_1);
        right2Text = findViewById(R.id.ATV_right_2);
        right3Text = findViewById(R.id.ATV_right_3);
        leftSubTitle1Text = findViewById(R.id.ATV_left_sub_title_1);
        leftSubTitle2Text = findViewById(R.id.ATV_left_sub_title_2);
        rightSubTitle1Text = findViewById(R.id.ATV_right_sub_title_1);
        rightSubTitle2Text = findViewById(R.id.ATV_right_sub_title_2);

        rowHeaderLayout = findViewById(R.id.LL_row_header);
        row3ContainerLayout = findViewById(R.id.LL_row_3_container);
        row1Layout = findViewById(R.id.LL_row_1);
        row2Layout = findViewById(R.id.LL_row_2);
        row3Layout = findViewById(R.id.LL_row_3);
        rowFooterLayout = findViewById(R.id.LL_row_footer);

        nextButton = findViewById(R.id.AB_next);
        // The next button also leaves the screen through onBackPressed rather than opening another
        // screen, so it sets backPressed as well.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed = true;
                onBackPressed();
            }
        });
    }

    /**
     * Marking the flag here covers the system back key, which does not pass through either click
     * listener.
     */
    @Override
    public void onBackPressed() {
        backPressed = true;

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.necessity_phone_cert);
        // The request starts before the service is bound, and the two run independently, so either
        // can complete first.
        loadPhoneNecessityReason();
        bindPhoneAuthService();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        try {
            // Exceptions from unbinding, such as a connection that was never registered, are
            // printed and ignored so destruction still finishes.
            unbindService(serviceConnection);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A stop without a back navigation, for example the app going to the background, reports
        // result 0; after any back path nothing is sent.
        if(!backPressed) sendPhoneCertLog(0);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            // The cast only works for a binder from the in-process service, which returns a
            // LocalBinder.
            UserActivityInPhoneAuthService.LocalBinder b =
                    (UserActivityInPhoneAuthService.LocalBinder) binder;
            phoneAuthService = b.getService();
            bound = true;

            Logger.logError("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // phoneAuthService keeps its old reference, but clearing bound stops sendPhoneCertLog
            // from using it.
            bound = false;

            Logger.logError("onServiceDisconnected");
        }
    };
}
