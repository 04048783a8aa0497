package com.peldavio.someday.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.peldavio.someday.R;
import com.peldavio.someday.billing.billingrepo.BillingClientLifecycle;
import com.peldavio.someday.service.UserInOutService;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

import com.peldavio.someday.fragment.lovestyle.LoveStyleIntroActivity;
import app.friends.ui.FriendsRegisteredFragment;
import app.heart.HeartChargingStationFragment;
import app.notification.NotificationFragment2;
import app.profile.AcademicCertFragment;
import app.profile.AccountSettingFragment;
import app.profile.AddressBookFragment;
import app.profile.AskProposalFragment;
import app.profile.BaseFragment;
import app.profile.CertificationFragment;
import app.profile.CharmRateFragment;
import app.profile.DontLeaveFragment;
import app.profile.FaqFragment;
import app.profile.FilterFragment;
import app.profile.FriendMeetPreventFragment;
import app.profile.HoldingRequestFragment;
import app.profile.IdealTypePriorityFragment;
import app.profile.IdealTypeSettingFragment2;
import app.profile.InviteFragment;
import app.profile.JobCertificationFragment;
import app.profile.LockSettingFragment;
import app.profile.MainInfoModifyFragment;
import app.profile.MeetPreventCompanyFragment;
import app.profile.MoreViewFragment;
import app.profile.MyInfoFragment;
import app.profile.NoticeFragment;
import app.profile.NotificationSettingFragment;
import app.profile.PasswordChangeFragment;
import app.profile.PhoneNumberInputFragment;
import app.profile.PhoneNumberInputFragment2;
import app.profile.PhotoCharmFragment;
import app.profile.PhotoModifyFragment;
import app.profile.IdealTypeSettingFragment;
import app.profile.ProfileApprovalHoldoffFragment;
import app.profile.ProfileApprovalStandbyFragment;
import app.profile.ProfileApprovalStopFragment;
import app.profile.ProfileFragment;
import app.profile.ProfileInterviewAnswerModifyFragment;
import app.profile.ProfileModifyFragment;
import app.profile.ReportFragment;
import app.profile.ServiceGuideFragment;
import app.profile.SignOutDetailFragment;
import app.profile.SignOutFragment;
import app.profile.SurveyFragment;
import app.profile.SurveyResultFragment;
import app.profile.SurveyVoteFragment;
import app.profile.TodaySomeFragment;
import app.profile.UnmarriedCertificationFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.renvevel.BuyTabFragment;
import app.renvevel.ItemBuyFragment;
import app.search.MainTabFragment;
import app.util.AppState;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;
import com.gun0912.tedpermission.PermissionListener;

/**
 * The host of every logged-in page. Pages are switched by navigateToPage(pageId, Bundle); the
 * page id is the one the callers use, and it is also the fragment's tag and its "position".
 * The activity is opened with the extras page_id (first page) and next_frg_id (handed on to that
 * page, which forwards to it).
 */
public class MainActivity extends BaseActivity {

    public static MainActivity instance;

    /** Set once a purchase has been verified by the server; the store pages read and clear it. */
    public static Boolean isPurchaseDone = false;
    /** True from launchPurchaseFlow until the purchase is completed or fails. */
    public static boolean isPurchasing = false;
    /** Number of "today some" matches bought with the last item, used by TodaySomeFragment. */
    public static int todaySomeCharge = 0;
    /** Number of charm point matches bought with the last item. */
    public static int charmPointCharge = 0;

    /** Heart counts by reward kind (index 6: invite reward), filled from heart_counts. */
    public String[] heartCounts;
    /** Reward texts by reward kind (index 6: invite tip), filled from heart_messages. */
    public String[] heartMessages;
    /** Guide texts (2: love style edit guide, 3: survey guide), filled from tip_messages. */
    public String[] tipMessages;

    /** Phone number hint picker; PhoneNumberInputFragment launches it and gets fillPhoneNumber. */
    public ActivityResultLauncher<IntentSenderRequest> contactPickerLauncher;

    /** Page ids whose pages are the roots of the tabs: opening one clears the back stack. */
    private static final int[] ROOT_PAGES = {0, 1, 2, 50, 5, 41, 11, 30};
    /** Tab index -> page id: home, store, notifications, my info, more. */
    private static final int[] TAB_PAGES = {2, 5, 41, 11, 30};

    private View[] tabs;
    private int currentTab = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UserInOutService userInOutService;
    private long loginAt;

    private final ServiceConnection inOutConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            userInOutService = ((UserInOutService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userInOutService = null;
        }
    };

    private final android.content.BroadcastReceiver tokenReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh messaging token: kept and registered again for the logged-in user.
            SomeDayPrefs.setFcmToken(context, intent.getStringExtra("token"));
            ApiClient.getInstance().create(ApiService.class).updatePushToken("registerPushToken", UserInfo.stepCount,
                    intent.getStringExtra("token")).enqueue(new ApiCallback(MainActivity.this, "registerPushToken"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        app.currentActivity = this;

        heartCounts = getResources().getStringArray(R.array.heart_counts);
        heartMessages = getResources().getStringArray(R.array.heart_messages);
        tipMessages = getResources().getStringArray(R.array.tip_messages);

        contactPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(), this::onPhoneHintResult);

        tabs = new View[]{findViewById(R.id.lly_tab_home), findViewById(R.id.lly_tab_store),
                findViewById(R.id.lly_tab_noti), findViewById(R.id.lly_tab_my), findViewById(R.id.lly_tab_more)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> onTabSelected2(index));
        }
        findViewById(R.id.ib_ab_left).setOnClickListener(v -> onBackPressed());
        // The profile editor (page 15) hands its right button, and the 완료 text its life and physical tabs show, to its current
        // tab itself; the profile's tabs are child pages that take app.currentFragment, so its report button is the profile's
        // own; elsewhere the current fragment takes it.
        View.OnClickListener rightButton = v -> { Fragment target = getShownFragment() instanceof ProfileModifyFragment || getShownFragment() instanceof ProfileFragment ? getShownFragment() : app.currentFragment; if (target instanceof BaseFragment) ((BaseFragment) target).clearNoticeBox(); };
        findViewById(R.id.ib_ab_right).setOnClickListener(rightButton);
        findViewById(R.id.rly_right_text).setOnClickListener(rightButton);
        findViewById(R.id.ATV_search_submit).setOnClickListener(v -> {
            if (getShownFragment() instanceof MainTabFragment) ((MainTabFragment) getShownFragment()).refreshSearchTab();
        });

        getLifecycle().addObserver(app.getBillingLifecycle());
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,
                new android.content.IntentFilter("tokenReceiver"));
        bindService(new Intent(this, UserInOutService.class), inOutConnection, Context.BIND_AUTO_CREATE);
        loginAt = System.currentTimeMillis();

        getSupportFragmentManager().addOnBackStackChangedListener(this::onPageShown);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            int pageId = intent.getIntExtra("page_id", 2);
            Bundle bundle = new Bundle();
            int next = intent.getIntExtra("next_frg_id", -1);
            if (next > 0) {
                bundle.putInt("next_frg_id", next);
            }
            navigateToPage(pageId, bundle);
        }

        if (UserInfo.demoMode) {
            startActivity(new Intent(this, LockActivity.class));
        }
        openPendingLink();
    }

    /** A link saved by a push message or deep link is opened once the main screen is up. */
    private void openPendingLink() {
        String link = new app.util.PrefsHelper(this).getString("link", "-1");
        if (link == null || link.length() == 0 || link.equals("-1")) {
            return;
        }
        new app.util.PrefsHelper(this).putString("link", "-1");
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("redirect_to", Integer.parseInt(link));
            ScreenUtils.navigateByRedirect(this, 2, jObj, UserInfo.genderCode, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        loginAt = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
        app.currentActivity = this;
        app.refreshMatchedUserCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        reportStopTime();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        try {
            unbindService(inOutConnection);
        } catch (IllegalArgumentException e) {
            Logger.logException(e);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Sends the time spent since the screen came up (or since the last report) to the server. */
    public void reportStopTime() {
        long now = System.currentTimeMillis();
        SomeDayPrefs.setOnStopTime(this, (int) (now / 1000L));
        if (userInOutService != null && UserInfo.stepCount > 0) {
            userInOutService.logUserInOut(UserInfo.stepCount, loginAt, now);
        }
        loginAt = now;
    }

    /** Builds the activity log zip and sends it to the server (1:1 inquiry with log). */
    public void startLogUpload() {
        DialogHelper.sendLogToCloud(this);
    }

    /** Opens the 1:1 inquiry page (used by the billing error dialog). */
    public void sendAskProposal() {
        navigateToPage(39, null);
    }

    // ---------------------------------------------------------------- pages

    private Fragment createPage(int pageId, Bundle b) {
        switch (pageId) {
            case 0: return ProfileApprovalStandbyFragment.newInstance(pageId, b);
            case 1: return ProfileApprovalStopFragment.newInstance(pageId, b);
            case 2: return MainTabFragment.newInstance(pageId, b);
            case 3: return ProfileFragment.newInstance(pageId, b);
            case 4: return ReportFragment.newInstance(pageId, b);
            case 5: return BuyTabFragment.newInstance(pageId, b);
            case 6: return ItemBuyFragment.newInstance(pageId, b);
            case 7: return HeartChargingStationFragment.newInstance(pageId, b);
            case 8: return SurveyFragment.newInstance(pageId, b);
            case 9: return SurveyVoteFragment.newInstance(pageId, b);
            case 10: return SurveyResultFragment.newInstance(pageId, b);
            case 11: return MyInfoFragment.newInstance(pageId, b);
            case 12: return MainInfoModifyFragment.newInstance(pageId, b);
            case 13: return PhoneNumberInputFragment.newInstance(pageId, b);
            case 14: return PhotoModifyFragment.newInstance(pageId, b);
            case 15: return ProfileModifyFragment.newInstance(pageId, b);
            case 16: return ProfileInterviewAnswerModifyFragment.newInstance(pageId, b);
            case 17: return IdealTypeSettingFragment2.newInstance(pageId, b);
            case 18: return IdealTypeSettingFragment.newInstance(pageId, b);
            case 19: return CertificationFragment.newInstance(pageId, b);
            case 20: return UnmarriedCertificationFragment.newInstance(pageId, b);
            case 21: return JobCertificationFragment.newInstance(pageId, b);
            case 22: return AcademicCertFragment.newInstance(pageId, b);
            case 23: return CharmRateFragment.newInstance(pageId, b);
            case 24: return InviteFragment.newInstance(pageId, b);
            case 25: return FriendMeetPreventFragment.newInstance(pageId, b);
            case 26: return MeetPreventCompanyFragment.newInstance(pageId, b);
            case 27: return PhoneNumberInputFragment2.newInstance(pageId, b);
            case 28: return FriendsRegisteredFragment.newInstance(pageId, b);
            case 30: return MoreViewFragment.newInstance(pageId, b);
            case 31: return LockSettingFragment.newInstance(pageId, b);
            case 32: return AccountSettingFragment.newInstance(pageId, b);
            case 33: return PasswordChangeFragment.newInstance(pageId, b);
            case 34: return HoldingRequestFragment.newInstance(pageId, b);
            case 35: return SignOutFragment.newInstance(pageId, b);
            case 36: return SignOutDetailFragment.newInstance(pageId, b);
            case 37: return NoticeFragment.newInstance(pageId, b);
            case 38: return FaqFragment.newInstance(pageId, b);
            case 39: return AskProposalFragment.newInstance(pageId, b);
            case 41: return NotificationFragment2.newInstance(pageId, b);
            case 42: return PhotoCharmFragment.newInstance(pageId, b);
            case 44: return ServiceGuideFragment.newInstance(pageId, b);
            case 46: return DontLeaveFragment.newInstance(pageId, b);
            case 47: return NotificationSettingFragment.newInstance(pageId, b);
            case 48: return FilterFragment.newInstance(pageId, b);
            case 49: return IdealTypePriorityFragment.newInstance(pageId, b);
            case 50: return ProfileApprovalHoldoffFragment.newInstance(pageId, b);
            default: return null;
        }
    }

    private static boolean isRootPage(int pageId) {
        for (int id : ROOT_PAGES) {
            if (id == pageId) return true;
        }
        return false;
    }

    /**
     * Shows the page with the given id. A tab root page replaces everything; any other page is
     * put on the back stack. Page 45 (contacts) asks for the contacts permission first. Page 2
     * shows the page that fits the member's approval state (UserInfo.scoreValue). Asked from a
     * page's own onCreateView or onResume, while the pages are being moved, it runs right after.
     */
    public void navigateToPage(int pageId, Bundle bundle) {
        navigateToPage(pageId, bundle, false);
    }

    /** fromTabBar: a tab tapped, which brings back the tab's root page under the pages, if it is there, as it was. */
    private void navigateToPage(int pageId, Bundle bundle, boolean fromTabBar) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (pageId == 2) {
            if (UserInfo.scoreValue == 0 || UserInfo.scoreValue == 6) pageId = 0;
            else if (UserInfo.scoreValue == 1) pageId = 1;
            else if (UserInfo.scoreValue == 4) pageId = 50;
        }
        try {
            if (isRootPage(pageId)) holdPagesPassed(pageId, fromTabBar);
            getSupportFragmentManager().executePendingTransactions();
        } catch (IllegalStateException alreadyExecuting) {
            final int page = pageId;
            final Bundle args = bundle;
            new Handler(Looper.getMainLooper()).post(() -> navigateToPage(page, args, fromTabBar));
            return;
        }
        if (pageId == 45) {
            requestContactsPage(pageId, bundle);
            return;
        }
        if (pageId == 29) { // the love-style test (사랑유형 진단); its result (11) goes to the page shown
            startActivityForResult(new Intent(this, LoveStyleIntroActivity.class), pageId);
            return;
        }
        Fragment fragment = createPage(pageId, bundle);
        if (fragment == null) {
            Logger.logError("navigateToPage: no page " + pageId);
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        findViewById(R.id.LL_filter).setVisibility(View.GONE); // the home's filter bar, which the home shows again
        hideSearchBottomButtons(); // likewise the search buttons, which the home's search tab shows again
        if (isRootPage(pageId)) {
            // The root page that the pop brings back stays when its tab was tapped; else a new copy
            // takes its place (holdPagesPassed kept the old one from resuming on the way).
            boolean popped = fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment shown = getShownFragment();
            if (!popped || !fromTabBar || shown == null || !pageTag(pageId).equals(shown.getTag())) {
                fm.beginTransaction().replace(R.id.fly_main_container, fragment, pageTag(pageId)).commitNow();
            }
            markTabOf(pageId);
            showTabBar();
            onPageShown();
        } else {
            fm.beginTransaction().replace(R.id.fly_main_container, fragment, pageTag(pageId))
                    .addToBackStack(pageTag(pageId)).commit();
            fm.executePendingTransactions();
        }
    }

    private static String pageTag(int pageId) {
        return "page_" + pageId;
    }

    /**
     * Before a root page is shown: the pages that the pops (a detachFragment's, then the back
     * stack's) would bring back and resume only to remove them again stay without a view, so they
     * neither load nor show anything over the new page. The root page under them is held too unless
     * its own tab was tapped.
     */
    private void holdPagesPassed(int pageId, boolean fromTabBar) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved() || fm.getBackStackEntryCount() == 0) return;
        java.util.List<String> tags = new java.util.ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) tags.add(fm.getBackStackEntryAt(i).getName());
        for (int id : ROOT_PAGES) {
            if (!fromTabBar || id != pageId) tags.add(pageTag(id));
        }
        for (String tag : tags) {
            Fragment page = fm.findFragmentByTag(tag);
            if (page != null) fm.beginTransaction().setMaxLifecycle(page, androidx.lifecycle.Lifecycle.State.CREATED).commitNow();
        }
    }

    /** Puts a fragment built by a caller (contacts pages) on the back stack. */
    public void showFragmentWithBackStack(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction().replace(R.id.fly_main_container, fragment, "page_45").addToBackStack("page_45").commit();
        fm.executePendingTransactions();
    }

    private void requestContactsPage(int pageId, Bundle bundle) {
        PermissionListener listener = bundle.getInt("type", 0) == 1
                ? new ContactsPermission2Callback(this, pageId, bundle)
                : new ContactsPermissionCallback(this, pageId, bundle);
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else {
            pendingPermission = listener;
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 45);
        }
    }

    private PermissionListener pendingPermission;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 45 && pendingPermission != null) {
            PermissionListener listener = pendingPermission;
            pendingPermission = null;
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(java.util.Arrays.asList(permissions));
            }
        }
    }

    /**
     * Sends the permission state (permission_type, 1 granted / 0 denied) to the server and, on a
     * denial with a message, tells the member why the page needs it.
     */
    public static void updatePermission(MainActivity activity, int permissionType, boolean granted, int messageRes) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = service.setPermission("permissionUpdated",
                UserInfo.stepCount, permissionType, granted ? 1 : 0);
        call.enqueue(new ApiCallback(activity, "permissionUpdated"));
        if (!granted && messageRes != 0) {
            Toast.makeText(activity, messageRes, Toast.LENGTH_LONG).show();
        }
    }

    /** Removes the page with this id from the screen and the back stack, if it is there. */
    public void detachFragment(int pageId) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        String tag = pageTag(pageId);
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                // Done with the page the caller shows next, so that a root page asked for holds the pages passed
                fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commitNow();
        }
    }

    /** Drops every page above the tab root. */
    public void detachTabFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.isStateSaved() && fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The page now on screen. */
    public Fragment getShownFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fly_main_container);
    }

    /** Called whenever the shown page changes: the page becomes the app's current fragment. */
    private void onPageShown() {
        Fragment fragment = getShownFragment();
        if (fragment != null) {
            // the home's pages (its cards) took it when the home's view was made again
            if (!(fragment instanceof MainTabFragment)) app.setCurrentFragment(fragment);
            if (fragment instanceof BaseFragment && fragment.isAdded() && fragment.getView() != null) {
                ((BaseFragment) fragment).onFragResume();
            }
        }
    }

    // ---------------------------------------------------------------- tab bar

    /** A tab tapped (or chosen by a page): shows its root page. */
    public void onTabSelected2(int index) {
        if (index < 0 || index >= TAB_PAGES.length) {
            return;
        }
        Fragment shown = getShownFragment();
        if (index == currentTab && shown != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return; // the tab's own page is on screen
        }
        navigateToPage(TAB_PAGES[index], null, true);
    }

    /** Marks a tab as the selected one for the page on screen (a page of that tab), leaving the page shown. */
    public void selectTab(int index) {
        if (index >= 0 && index < TAB_PAGES.length) markTabOf(TAB_PAGES[index]);
    }

    private void markTabOf(int pageId) {
        int tab = -1;
        if (pageId == 0 || pageId == 1 || pageId == 50) pageId = 2;
        for (int i = 0; i < TAB_PAGES.length; i++) {
            if (TAB_PAGES[i] == pageId) tab = i;
        }
        if (tab < 0) return;
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
        }
    }

    public void showTabBar() {
        handler.removeCallbacksAndMessages(null);
        findViewById(R.id.lly_tab_bar).setVisibility(View.VISIBLE);
    }

    /** Hides the tab bar after the given delay in milliseconds. */
    public void hideTabBar(int delayMillis) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> findViewById(R.id.lly_tab_bar).setVisibility(View.GONE), delayMillis);
    }

    /** The "new" mark on the more tab (new notice or event). */
    public void setNewGlobalVisible(boolean visible) {
        findViewById(R.id.iv_new_global).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The search buttons shown over the tab bar while the search tab of the home is open. */
    public void showSearchBottomButtons() {
        findViewById(R.id.lly_search_bottom_buttons).setVisibility(View.VISIBLE);
    }

    public void hideSearchBottomButtons() {
        findViewById(R.id.lly_search_bottom_buttons).setVisibility(View.GONE);
    }

    /** Shows the number of search conditions set on the search button (0: none). */
    public void updateSearchButton(int count) {
        AnyTextView tv = findViewById(R.id.ATV_search_cnt);
        if (count > 0) {
            tv.setText(String.valueOf(count));
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    // ---------------------------------------------------------------- back and results

    @Override
    public void onBackPressed() {
        Fragment shown = getShownFragment();
        if (shown instanceof ProfileFragment && !((ProfileFragment) shown).handleBack()) {
            return;
        }
        if (shown instanceof PhotoCharmFragment && !((PhotoCharmFragment) shown).canBackPressed()
                && shown.getArguments().getInt("user_no", -1) != UserInfo.stepCount) {
            return; // rating another member's photos; one's own photos only show their scores
        }
        if (shown instanceof ProfileModifyFragment && !((ProfileModifyFragment) shown).hasUnsavedChanges()
                && ((ProfileModifyFragment) shown).validateCurrentPage()) {
            return; // a tab just saved (hasUnsavedChanges: its saved flag) leaves; else its own check asks about unsaved edits
        }
        if (shown instanceof IdealTypeSettingFragment && !((IdealTypeSettingFragment) shown).handleBackPress()) {
            return;
        }
        if (shown instanceof MainInfoModifyFragment && !((MainInfoModifyFragment) shown).hasUnsavedChanges()) {
            return; // true: nothing changed, or leaving was confirmed
        }
        if (shown instanceof PhotoModifyFragment && !((PhotoModifyFragment) shown).photoUploaded
                && !((PhotoModifyFragment) shown).checkBeforeExit()) {
            return; // just saved (photoUploaded: set by a successful upload) leaves; else its own check asks
        }
        if (shown instanceof ProfileInterviewAnswerModifyFragment && !((ProfileInterviewAnswerModifyFragment) shown).modified
                && ((ProfileInterviewAnswerModifyFragment) shown).hasUnsavedChanges()) {
            return; // just saved (modified: its saved flag) leaves; else its own check asks about unsaved edits
        }
        if (shown instanceof BuyTabFragment) {
            ((BuyTabFragment) shown).onBack();
        }
        FragmentManager fm = getSupportFragmentManager();
        if (shown instanceof PhoneNumberInputFragment && ((PhoneNumberInputFragment) shown).isVerified) {
            // A certified phone change goes back to the main info page, which saves it.
            PhoneNumberInputFragment phone = (PhoneNumberInputFragment) shown;
            fm.popBackStackImmediate();
            if (getShownFragment() instanceof MainInfoModifyFragment) {
                ((MainInfoModifyFragment) getShownFragment()).changePhone(phone.phoneNumber, phone.userName, phone.birthday, phone.genderCode);
            }
            return;
        }
        if (shown instanceof LockSettingFragment && ((LockSettingFragment) shown).passwordMatched && fm.popBackStackImmediate()) {
            // the PIN entered twice goes to the more page that opened the lock setting
            if (getShownFragment() instanceof MoreViewFragment) ((MoreViewFragment) getShownFragment()).setTabBarVisibleForLock(((LockSettingFragment) shown).getSavedPassword());
            return;
        }
        if ((shown instanceof MeetPreventCompanyFragment && ((MeetPreventCompanyFragment) shown).confirmed == 1
                || shown instanceof PhoneNumberInputFragment2 && ((PhoneNumberInputFragment2) shown).resultCode == 0
                || shown instanceof AddressBookFragment && ((AddressBookFragment) shown).registered) && fm.popBackStackImmediate()) {
            // "check the registration history?" answered yes: the meet-prevent page that opened it shows the registered list
            if (getShownFragment() instanceof FriendMeetPreventFragment) navigateToPage(28, null);
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return;
        }
        if (currentTab > 0) {
            onTabSelected2(0);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Results of activities started by the activity itself for a page (photo pick, crop, body
     * type...) go to the page shown; results the fragment manager routes itself are left to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        Fragment shown = getShownFragment();
        if (shown != null) {
            shown.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void onPhoneHintResult(ActivityResult result) {
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            return;
        }
        try {
            String phoneNumber = com.google.android.gms.auth.api.identity.Identity.getSignInClient(this)
                    .getPhoneNumberFromIntent(result.getData());
            Fragment shown = getShownFragment();
            if (shown instanceof PhoneNumberInputFragment) {
                ((PhoneNumberInputFragment) shown).fillPhoneNumber(phoneNumber);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // ---------------------------------------------------------------- purchases

    /** Starts the store purchase of the item (Play, or the ONE store in its build); the result comes back in completePurchase. */
    public void launchPurchaseFlow(String sku) {
        isPurchasing = true;
        isPurchaseDone = false;
        if (!Logger.verbose) { // the ONE store build, as AppUtils.openAppStore chooses the store
            com.peldavio.someday.billing.OneStorePurchase.launch(this, sku);
            return;
        }
        BillingClientLifecycle billing = app.getBillingLifecycle();
        billing.queryProductDetails(sku);
    }

    /**
     * A consumed Play purchase: sent to the server, which grants the item. isBuyWithHeart is -1
     * for a purchase paid in the store, repaired 1 when a purchase left unsent earlier is sent
     * again.
     */
    public void completePurchase(Purchase purchase, String payload, int isBuyWithHeart, int repaired) {
        String sku = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = service.verifyPurchase("verifyPurchase",
                UserInfo.stepCount, isBuyWithHeart, payload, "inapp", purchase.getOrderId(),
                purchase.getQuantity(), purchase.getPurchaseTime(), sku, purchase.getPurchaseToken(), repaired);
        call.enqueue(new ApiCallback(this, "verifyPurchase") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                isPurchasing = false;
                if (response.optInt("result_value") == 1) {
                    isPurchaseDone = true;
                    todaySomeCharge = response.optInt("today_some_charge", todaySomeCharge);
                    charmPointCharge = response.optInt("charm_point_charge", charmPointCharge);
                    app.refreshUserItems(MainActivity.this);
                    onPageShown(); // the page shown refreshes what it shows (the store's heart count) as when it comes back
                    showPaymentCompleteDialog(sku, "");
                } else {
                    new DialogHelper().showAlert(MainActivity.this, response.optString("result_msg"));
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                isPurchasing = false;
            }
        });
    }

    /** After buying "today some" matches: asks the home page to match that many now. */
    public void requestSomePlusMatch(int count, String sku, String freeSku) {
        todaySomeCharge = count;
        navigateToPage(2, null);
        Fragment fragment = app.currentFragment;
        if (fragment instanceof TodaySomeFragment) {
            ((TodaySomeFragment) fragment).requestSomePlusMatch(count, -1);
        }
    }

    /** Tells the member the item was bought (and which free item came with it). */
    public void showPaymentCompleteDialog(String sku, String freeSku) {
        String message = getString(R.string.payment_complete);
        if (freeSku != null && freeSku.length() > 0) {
            message += "\n" + getString(R.string.payment_complete_free_item, freeSku);
        }
        new DialogHelper().showAlert(this, message);
    }
}
