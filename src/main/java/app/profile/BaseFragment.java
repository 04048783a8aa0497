/*
 * Base for the app's fragments. It keeps the host Activity from onAttach and builds the tracker
 * and AppViewModel in onCreate. initFragment, called from a subclass's onCreateView, stores the
 * app, root view and inflater, then calls the initViews hook. onResume reports the screen to
 * analytics and the tracker, then runs the onResume2 and refreshView hooks. One loading dialog is
 * shared by showLoading and a 100 ms delayed dismiss queued on one main-looper Handler. The
 * remaining helpers toggle views in the host activity's action bar, tab bar, filter and notice box
 * by looking them up through the stored activity.
 */
package app.profile;

import app.util.AppState;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.UserActivityDatabase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.room.AppViewModel;
import com.peldavio.someday.widget.AnyTextView;

import app.dialog.CustomDialog;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public abstract class BaseFragment extends Fragment {

    /**
     * Parses val as an int and groups thousands with the default locale's separator, e.g.
     * "1234567" becomes "1,234,567" under a comma-grouping locale; non-numeric or out-of-int-range
     * text makes Integer.parseInt throw NumberFormatException.
     */
    public static String formatNumber(String val) {
        int n= Integer.parseInt(val);
        DecimalFormat format = new DecimalFormat("#,###");
        String formatString = format.format(n);
        return formatString;
    }

    /**
     * Accepts only 10 or 11 digits, split as 3, then 3 or 4, then 4, and inserts hyphens. For
     * example "01012345678" gives "010-1234-5678", and "0212345678" gives "021-234-5678" because
     * the middle group backtracks to 3 digits. Any other input, including text with spaces or
     * existing hyphens, returns null.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if(Pattern.matches("(\\d{3})(\\d{3,4})(\\d{4})",phoneNumber)){
            return phoneNumber.replaceAll("(\\d{3})(\\d{3,4})(\\d{4})", "$1-$2-$3");
        }
        else return null;
    }

    /**
     * Set in onAttach only when the context is an Activity; the UI helpers that check it return
     * early while it is null.
     */
    public Activity activity;
    protected LayoutInflater inflater;
    protected ViewGroup container;
    protected View rootView;
    protected PrefsHelper helper;
    public SomeDayApp app;
    public AppViewModel viewModel;
    /**
     * Slot index assigned by factory methods such as InviteFragment.newInstance.
     */
    public int position;
    /**
     * Name reported in onResume; while it stays empty, the class name is reported instead.
     */
    public String screenName = "";
    /**
     * Created lazily by showLoading and reused afterwards; closed by dismissDialog or onStop.
     */
    private CustomDialog loadingDialog;
    public String readyKey = "IsReadyToLoadMindTab";
    /**
     * Cleared in onStart and onResume and set in onDestroy; while set, showLoading does nothing,
     * so a late call after destruction cannot open a dialog.
     */
    private boolean resumed =false;

    /**
     * Main-looper handler created by the first scheduleDismiss; its queued callbacks are the
     * pending dismissals that showLoading, resetDismissTimer and onStop clear.
     */
    private Handler handler;
    /**
     * Closes the dialog 100 ms later rather than at once, so a showLoading call within that window
     * can cancel the close and keep the same dialog open.
     */
    private void scheduleDismiss() {
        if (handler==null) {
            handler=new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(()-> {
            dismissDialog();
        },100L);
    }

    /**
     * Failures from dismiss, such as the window already being gone, are logged and swallowed.
     */
    private void dismissDialog() {
        if (loadingDialog!=null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }


    /**
     * Hook for subclasses to bind views; initFragment calls it before helper is created, so an
     * override cannot rely on helper.
     */
    public void initViews(View v) {}

    /**
     * Tracker built in onCreate from the stored activity and written by onResume.
     */
    public UserActivityDatabase tracker;


    /**
     * Cached lookup of the activity's tab bar; cleared in onDestroyView so the next call looks it
     * up again in the current layout.
     */
    private View tabBar=null;
    public void setTabBarVisible(boolean visible) {
        if (activity==null) {
            return;
        }
        if (tabBar==null) {
            tabBar= activity.findViewById(R.id.lly_tab_bar);
        }
        if (visible) {
            tabBar.setVisibility(View.VISIBLE);
        } else {
            tabBar.setVisibility(View.GONE);

        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){

            activity=(Activity)context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on onAttach having already run, so that activity is set when the tracker instance
        // is fetched.
        tracker= UserActivityDatabase.Companion.getInstance(activity);
        // The provider is scoped to this fragment, so each fragment instance gets its own
        // AppViewModel.
        ViewModelProvider provider=new ViewModelProvider(this);
        viewModel = provider.get(AppViewModel.class);
    }

    @Override
    public Context getContext() {
        // When the base context is null, this falls back first to the activity stored in onAttach
        // and then to getActivity.
        Context context = super.getContext();
        if (context == null) {
            if(activity != null) {
                return activity;
            }
        }
        if(context == null) {
            return getActivity();
        }
        return context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resumed =true;
    }

    /**
     * Drops the cached tab bar because the view hierarchy it was found in is being torn down.
     */
    @Override
    public void onDestroyView() {
        //onDestroyView
        tabBar=null;
        super.onDestroyView();

    }

    /**
     * Requires the host to be MainActivity, because the cast fails otherwise; navigation is
     * delegated to its navigateToPage.
     */
    public void showPage(int viewId, Bundle bundle) {
        MainActivity activity=(MainActivity) getActivity();
        activity.navigateToPage(viewId, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        //onResume
        super.onResume();

        // Clearing the flag re-enables showLoading.
        resumed =false;
        Logger.logError("BaseFrag onResume "+this.screenName);
        // app is only set by initFragment, so the analytics report is skipped if initFragment has
        // not run.
        if (app != null) {
            // Analytics gets the simple class name here, while the tracker below logs the fully
            // qualified class name when screenName is empty.
            if ("".equals(screenName)) {
                app.analytics.setCurrentScreen(activity, getClass().getSimpleName(), getClass().getSimpleName());
            } else {
                app.analytics.setCurrentScreen(activity, this.screenName, this.screenName);
            }
        }

        if ("".equals(screenName)) {
            tracker.logActivity("screen", "onResume " + getClass().getName());
        } else {
            tracker.logActivity("screen", "onResume " + screenName);
        }
        onResume2();
        refreshView();
    }

    /** Resume hook of the subclasses, run at the end of onResume. */
    public void onResume2() {}

    /** Bars and window refresh hook of the subclasses, run at the end of onResume. */
    public void refreshView() {}

    public Context getHostContext() {
        return getContext();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * showProgress and showProgressDialog are both aliases of showLoading.
     */
    public void showProgress() {
        showLoading();
    }

    public void showProgressDialog() {
        showLoading();
    }

    /**
     * hideProgress and hideLoading do not close the dialog at once; they restart the 100 ms
     * dismiss timer.
     */
    public void hideProgress() {
        resetDismissTimer();
    }

    public void hideLoading() {
        resetDismissTimer();
    }

    /**
     * Both of these entry points forward to initFragment.
     */
    public void initBaseView(View v, LayoutInflater inflater, ViewGroup container) {
        initFragment(v, inflater, container);
    }

    public void onCreateFragment(View v, LayoutInflater inflater, ViewGroup container) {
        initFragment(v, inflater, container);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    public void setBackButton(boolean visibility, int drawableResId) {
        setLeftButton(visibility, drawableResId);
    }

    /** Starts an activity; a missing activity is logged instead of crashing the page. */
    public void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same as startActivitySafely: a failed launch is logged rather than thrown.
     */
    public void openActivity(Intent intent) {
        startActivitySafely(intent);
    }

    /** The page holding this one (a profile tab's ProfileFragment). */
    public Fragment getParentPage() {
        return getParentFragment();
    }

    /**
     * Returns the parent fragment as it is, unlike getParentProfile, which returns null when the
     * parent is not a ProfileFragment.
     */
    public Fragment getProfileFragment() {
        return getParentFragment();
    }

    public ProfileFragment getParentProfile() {
        Fragment parent = getParentFragment();
        return parent instanceof ProfileFragment ? (ProfileFragment) parent : null;
    }

    public boolean isAttached() {
        return isAdded();
    }

    public boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables showLoading on every start.
        resumed =false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes a showing dialog at once and drops pending dismissals, so no delayed callback
        // runs after the fragment has stopped.
        if (loadingDialog!=null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void goBack() {
        Activity activity= getActivity();
        if (activity!=null) {
            activity.onBackPressed();
        }
    }

    /**
     * Hides the activity's notice box and clears the app's stored notice text. It is skipped when
     * the fragment is not added or app is unset, and a failed lookup is caught and logged.
     */
    public void clearNoticeBox(){
        if (!isAdded()) {
            return;
        }
        if(activity != null && app != null){
            try {
                TextView tv = (TextView)activity.findViewById(R.id.tv_notice_box);
                tv.setVisibility(View.GONE);
                app.updateNoticeBox("");
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    // Posts the back press to the main looper instead of running it directly
    public void goBackDeferred() {
        // The back press runs after the current message finishes; getActivity is checked at that
        // point because the fragment may have detached in between.
        Handler h2 = new Handler(Looper.getMainLooper());
        h2.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if(getActivity() != null) getActivity().onBackPressed();
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    Logger.logException(e);
                }
            }
        });
    }


    public void onFragResume() {
        Logger.logError( "BaseFrag onFragResume");
    }

    /**
     * Drops an insertion when the whole source matches the surrogate-range pattern and contains no
     * hyphen: an alert is shown and "" is returned so nothing is inserted. Returning null keeps
     * the input as typed, and an empty insertion skips the loop and is kept.
     */
    protected InputFilter emojiFilter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            String emoji = "[\\uD83C-\\uDBFF\\uDC00-\\uDFFF]+";
            for(int i=start;i<end;i++) {
                if(Pattern.compile(emoji).matcher(source).matches()) {
                    if(!source.toString().matches(".*-.*")) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.showAlert(getActivity(),getString(R.string.please_input_no_emoticon));
                        return "";
                    }
                }
            }
            return null;
        }
    };

    /**
     * Writes the action bar title only when both the activity and the title view exist; failures
     * are logged.
     */
    public void setTitle(String title) {
        try {
            if(activity != null ) {
                TextView textView = (TextView)activity.findViewById(R.id.tv_ab_title);
                if(null == textView) return;
                textView.setText(title);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Must run while the fragment is attached, since getActivity() is dereferenced. It records
     * this fragment as the app's current one before initViews runs.
     */
    public void initFragment(View v, LayoutInflater inflater, ViewGroup container) {
        this.app= (SomeDayApp) getActivity().getApplication();
        rootView = v;
        this.inflater = inflater;
        this.container = container;
        app.setCurrentFragment(this);
        initViews(v);
        this.helper = new PrefsHelper(this.getActivity());
    }

    /**
     * Visibility and icon are set separately, so the drawable is applied even when the button is
     * hidden.
     */
    public void setLeftButton(boolean visibility, int drawableResId) {
        if(activity != null ) {
            ImageButton button = (ImageButton)activity.findViewById(R.id.ib_ab_left);
            if(button == null) return;
            if(visibility) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            button.setImageResource(drawableResId);
        }
    }

    /**
     * The right layout, button and report label are toggled together, and the label shows only for
     * the police drawable. The notice box gets the rounded white background and is shown only when
     * isNotice is true and noticeText is non-empty; otherwise it is hidden.
     */
    public void setRightButton(boolean visibility, int drawableResId, boolean isNotice, String noticeText) {
        if(activity == null ) return;
        RelativeLayout rightLayout = (RelativeLayout)activity.findViewById(R.id.fly_right_btn);
        ImageButton button = (ImageButton)activity.findViewById(R.id.ib_ab_right);
        AnyTextView tv = (AnyTextView)activity.findViewById(R.id.ATV_report);
        if(null == button) return;

        if(visibility) {
            rightLayout.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            if (drawableResId==R.drawable.police) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.GONE);
            }
        } else {
            rightLayout.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
        button.setImageResource(drawableResId);


        TextView noticeBox = (TextView)activity.findViewById(R.id.tv_notice_box);
        if(!isNotice || noticeText.length() <= 0) {
            noticeBox.setVisibility(View.GONE);
        }else {
            noticeBox.setBackgroundResource(R.drawable.xml_shape_rectangle_white_rounded);
            noticeBox.setText(noticeText);
            noticeBox.setVisibility(View.VISIBLE);
        }
    }

    public void setRightText(boolean visibility, String title){
        if(activity == null ) return;
        RelativeLayout relativeLayout = (RelativeLayout)activity.findViewById(R.id.rly_right_text);
        if(visibility) {
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
    }

    public void setActionBarVisible(boolean visibility) {
        if(activity == null ) return;
        if(visibility) {
            activity.findViewById(R.id.rly_action_bar).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.rly_action_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE and applies it to the filter row, except
     * while AppState.isPaused is set.
     */
    public void setFilterVisible(int filterVisible) {
        if(activity == null) return;
        if(AppState.isPaused == true) return;
        activity.findViewById(R.id.LL_filter).setVisibility(filterVisible);
    }

    /**
     * Pending dismissals are cancelled first, so calling this right after hideLoading keeps the
     * current dialog instead of letting it close 100 ms later. The dialog is created on first use
     * only when activity is set, and show is skipped if it is already showing.
     */
    public void showLoading() {
        try {
            if (resumed) {
                return;
            }
            if (handler!=null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (loadingDialog == null) {
                if (activity==null) {
                    return;
                }
                loadingDialog = new CustomDialog(activity);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clearing before scheduling keeps at most one dismissal queued: two calls 50 ms apart close
     * the dialog 100 ms after the second call.
     */
    public void resetDismissTimer() {
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
        }
        scheduleDismiss();
    }
}
