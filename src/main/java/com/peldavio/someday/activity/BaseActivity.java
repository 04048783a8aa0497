/*
 * Shared base for the app's screens: onCreate sets up the application object, the database helper
 * and the view model. Each setContentView(int) call then runs the onContentReady hook. One
 * reusable progress dialog is opened by showProgressDialog and closed 100 ms after
 * resetDismissTimer; both use one main-thread handler, whose pending callbacks are cleared on
 * stop. The destroyed flag blocks showing the dialog after onDestroy. Saved state round-trips two
 * application fields, and startActivity(Intent) turns off the transition animation.
 */
package com.peldavio.someday.activity;

import app.dialog.CustomDialog;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.UserActivityDatabase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.room.AppViewModel;

import java.util.regex.Pattern;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created lazily on the main looper by scheduleDismiss and used only for the delayed
     * dismissal, so clearing all its callbacks cancels a pending dismiss.
     */
    private Handler handler;

    public UserActivityDatabase appHelper;
    protected SomeDayApp app;

    private CustomDialog dialog;

    /**
     * True from onDestroy until the next onStart or onResume; while it is set, showProgressDialog
     * returns without showing anything.
     */
    boolean destroyed = false;

    public AppViewModel viewModel;

    protected InputFilter emojiFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; ++i) {
                // Each pass tests the whole source, not character i. Input made only of
                // surrogate-range characters and containing no hyphen triggers an alert and is
                // dropped by returning an empty string. Anything else, or an empty range, reaches
                // null, which keeps the text as typed.
                if (Pattern.compile("[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+").matcher(source).matches() && !source.toString().matches(".*-.*")) { //이모티콘 필터   -(특수문자) 허용
                    DialogHelper helper = new DialogHelper();
                    helper.showAlert(getContext(), getString(R.string.please_input_no_emoticon));
                    return "";
                }
            }
            return null;
        }
    };

    public void onContentReady() {
        // Default implementation is empty
    }

    public Context getContext() {
        return this;
    }

    /**
     * Cancels any pending dismissal before scheduling a new one, so repeated calls move the
     * dismissal to 100 ms after the last call.
     */
    public void resetDismissTimer() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        scheduleDismiss();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (SomeDayApp) getApplication();
        app.registerFcmToken(this);
        appHelper = UserActivityDatabase.Companion.getInstance(this);
        viewModel = new ViewModelProvider(this).get(AppViewModel.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match those written in onSaveInstanceState; app is already set because onCreate
        // runs before the restore.
        app.matchedList = savedInstanceState.getParcelableArrayList("area_info");
        app.noticeText = savedInstanceState.getString("last_app_ver");
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (IllegalArgumentException e) {
        }
        destroyed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            outState.putParcelableArrayList("area_info", app.matchedList);
            outState.putString("last_app_ver", app.noticeText);
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException ile) {
            Logger.logError(ile.toString());
        } catch (Exception e) {
            Logger.logException(e);
            Logger.logError(e.toString());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        destroyed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only this int overload calls onContentReady, so subclasses get their setup hook right after
     * the layout is inflated, still inside onCreate.
     */
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        onContentReady();
    }

    private void scheduleDismiss() {
        try {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(this::dismissDialog, 100);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void showProgressDialog() {
        try {
            if (destroyed)
                return;

            // Cancels a pending delayed dismissal, so a dialog shown again right after
            // resetDismissTimer stays open.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);

            // One dialog instance is created on first use and reused for the activity's lifetime.
            if (dialog == null)
                dialog = new CustomDialog(this);

            dialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private void disableTransition() {
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        // Zero enter and exit animation resources make the new screen appear with no transition.
        super.startActivity(intent);
        disableTransition();
    }

}
