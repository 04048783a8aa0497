/*
 * Base lifecycle for fragments. It captures the hosting activity on attach, creates the analytics
 * store and a view model on create, and records the current screen on each resume. It also runs a
 * loading dialog whose dismissal is scheduled on a main-thread handler. Subclasses call initView
 * from their view creation to store the root view, inflater and container and to trigger the
 * onViewInit hook. showLoadingDialog, restartLoad and onStop share that one handler: showing
 * cancels any pending dismissal, restartLoad reposts it 100 ms later, and onStop dismisses and
 * clears every callback.
 */
package app.profile;

import app.util.Logger;
import app.util.PrefsHelper;
import app.util.UserActivityDatabase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.dialog.CustomDialog;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.room.AppViewModel;

abstract public class BaseFragment2 extends Fragment {
    /**
     * Set only in onAttach, and only when the context is an Activity; onCreate, the dialog and the
     * screen reports all read it afterwards.
     */
    public Activity activity;
    public int pendingRequest;

    protected View rootView;
    protected LayoutInflater layoutInflater;
    protected ViewGroup container;

    public AppViewModel viewModel;
    public SomeDayApp app;
    public String screenName = "";
    public UserActivityDatabase analytics;
    private CustomDialog loadingDialog;
    private Handler handler;
    /**
     * Cleared on start and resume, set on destroy; while set, showLoadingDialog returns without
     * showing anything.
     */
    private boolean paused = false;

    private View placeholderView = null;
    protected PrefsHelper dialogHelper;
    public String readyKey = "IsReadyToLoadMindTab";

    /**
     * The handler is created lazily on the main looper, so the dismissal always runs on the UI
     * thread. It fires 100 ms later unless removeCallbacksAndMessages clears it first, which
     * restartLoad, showLoadingDialog and onStop each do.
     */
    private void postLoad() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(() -> {
            dismissLoadingDialog();
        }, 100);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // Any exception from dismissing is logged and swallowed, so a delayed dismissal cannot
            // crash the fragment.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so the activity captured there is what the analytics store
        // receives.
        analytics = UserActivityDatabase.Companion.getInstance(activity);
        viewModel = new ViewModelProvider(this).get(AppViewModel.class);
    }

    @Override
    public Context getContext() {
        // Falls back first to the activity captured in onAttach and then to getActivity(), so
        // callers can still get a context when the framework's own one is null.
        Context context = super.getContext();
        if (context == null) {
            if (activity != null) context = activity;
        }
        return context != null ? context : getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        Logger.logError("BaseFrag onResume" + screenName);
        // app is assigned only in initView, so a subclass that never calls it skips this screen
        // report but still logs to the local store below.
        if (app != null) {
            // An empty screenName falls back to the simple class name here and to the fully
            // qualified class name in the log below.
            if ("".equals(screenName)) {
                app.analytics.setCurrentScreen(activity, this.getClass().getSimpleName(), this.getClass().getSimpleName());
            } else {
                app.analytics.setCurrentScreen(activity, screenName, screenName);
            }
        }

        if ("".equals(screenName)) {
            analytics.logActivity("screen", "onResume " + this.getClass().getName());
        }
        else {
            analytics.logActivity("screen", "onResume " + screenName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismisses a visible dialog and drops any queued dismissal, so nothing runs against a
        // stopped fragment.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    /**
     * Requires the hosting activity to be a MainActivity; the cast throws otherwise.
     */
    public void navigateTo(int pageId, Bundle args) {
        ((MainActivity) getActivity()).navigateToPage(pageId, args);
    }

    /**
     * Cancels any queued dismissal and schedules a fresh one, so the dialog closes 100 ms after
     * the last call.
     */
    public void restartLoad() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        postLoad();
    }

    public void onViewInit(View view){}

    /**
     * Requires getActivity() to be non-null. onViewInit runs before dialogHelper is created, so an
     * override of onViewInit cannot use dialogHelper yet.
     */
    public void initView(View view, LayoutInflater inflater, ViewGroup container) {
        app = (SomeDayApp) getActivity().getApplication();

        rootView = view;
        this.layoutInflater = inflater;
        this.container = container;

        onViewInit(view);

        dialogHelper = new PrefsHelper(getActivity());
        Log.i("SomeDay", "fragment : " + this.getClass().getName());
    }

    /**
     * Removing callbacks first stops a dismissal queued by restartLoad from closing the dialog
     * just shown. The dialog is built once with the captured activity and then reused.
     */
    public void showLoadingDialog() {
        if (paused) return;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog(activity);
        }

        try {
            loadingDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
