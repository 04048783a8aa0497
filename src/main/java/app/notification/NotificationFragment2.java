package app.notification;

import app.util.AppState;
import app.util.Logger;
import app.util.SomeDayPrefs;
import app.util.UserInfo;
import app.util.WindowFlags;
import app.profile.BaseFragment;
import app.profile.BaseFragment2;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.model.NotificationItem;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;

import java.util.ArrayList;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment2 extends BaseFragment implements View.OnClickListener {
    public LoopViewPager pager;
    /**
     * Static, so every instance of this fragment shares the same value.
     */
    private static int currentTab = -1;
    private TextView[] tabTitles = new TextView[4];
    private ArrayList tab1Fragments;
    private ArrayList tab2Fragments;
    private ArrayList tab3Fragments;
    private ArrayList tab4Fragments;
    private ImageView askBadge;
    private ImageView reportBadge;

    private ImageView[] tabLines = new ImageView[4];
    private NotificationPagerAdapter pagerAdapter;
    public Fragment[] pageFragments = new Fragment[4];
    private boolean pendingRefresh = false;

    /**
     * Navigation happens only when hosted in MainActivity; otherwise the request is dropped.
     */
    private void openTarget(int page, Bundle b) {
        Activity activity = this.activity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).navigateToPage(page, b);
        }
    }

    private void selectInitialTab() {
        int targetTab = -1;
        Bundle args = getArguments();
        if (args != null) targetTab = getArguments().getInt("tab", -1);
        // A "tab" argument from 0 to 3 wins. Otherwise tab 3 opens when unread notifications
        // exist, and tab 0 when there are none.
        if (targetTab >= 0 && targetTab <= 3) selectTab(targetTab);
        else if (app.noticeCount > 0) {
            // selectTab would return early on the current page, so the list is reloaded directly
            // instead.
            if (pager.getCurrentItem() == 3) notifyFragments(3);
            else selectTab(3);
        } else {
            if (pager.getCurrentItem() == 0) notifyFragments(0);
            else selectTab(0);
        }
    }

    private void onAlertLoaded(LiveData liveData, TextRecord smd) {
        // A null record leaves both badges untouched.
        if (smd != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                // If the value text is not valid JSON, both badges keep their current visibility.
                JSONObject object = new JSONObject(smd.getValueText());
                int n_tag_alive_hours_ask_answers = object.optInt("n_tag_alive_hours_ask_answers", 0);
                int n_tag_alive_hours_report_answers = object.optInt("n_tag_alive_hours_report_answers", 0);

                if (SomeDayPrefs.getUnreadAskAnswersNo(activity) > 0) {
                    int now_time = (int) (System.currentTimeMillis() / 1000L);
                    int accessed_time = SomeDayPrefs.getAskAnswersTabAccessedTime(activity);
                    // An access time of 0 means the tab was never opened. An alive-hours value of
                    // 0, which is also the default when the key is missing, turns expiry off. In
                    // either case the badge stays visible while unread answers exist.
                    if (accessed_time > 0 && n_tag_alive_hours_ask_answers > 0) {
                        // Times are in seconds, so hours are multiplied by 3600. With 24 alive
                        // hours, the badge hides once more than 86400 seconds have passed since
                        // the tab was last opened.
                        if (now_time - accessed_time > n_tag_alive_hours_ask_answers * 60 * 60) {
                            askBadge.setVisibility(View.GONE);
                        } else {
                            askBadge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        askBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    askBadge.setVisibility(View.GONE);
                }
                if (SomeDayPrefs.getUnreadReportAnswersNo(activity) > 0) {
                    int now_time = (int) (System.currentTimeMillis() / 1000L);
                    int accessed_time = SomeDayPrefs.getReportAnswersTabAccessedTime(activity);
                    if (accessed_time > 0 && n_tag_alive_hours_report_answers > 0) {
                        if (now_time - accessed_time > n_tag_alive_hours_report_answers * 60 * 60) {
                            reportBadge.setVisibility(View.GONE);
                        } else {
                            reportBadge.setVisibility(View.VISIBLE);
                        }
                    } else {
                        reportBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    reportBadge.setVisibility(View.GONE);
                }
            } catch (JSONException e) {

            }
        }
    }

    private void notifyFragments(int position) {
        if (position == 0) {
            for (Object aTab1Fragments : tab1Fragments) {
                NotificationListFragment notificationListFragment = (NotificationListFragment) aTab1Fragments;
                notificationListFragment.loadNotifications();
            }
        } else if (position == 1) {
            for (Object aTab2Fragments : tab2Fragments) {
                NotificationAskAnswersFragment notificationAskAnswersFragment = (NotificationAskAnswersFragment) aTab2Fragments;
                notificationAskAnswersFragment.reloadList();
            }
        } else if (position == 2) {
            for (Object aTab3Fragments : tab3Fragments) {
                NotificationReportFragment notificationReportFragment = (NotificationReportFragment) aTab3Fragments;
                notificationReportFragment.reloadList();
            }
        } else if (position == 3) {
            for (Object aTab4Fragments : tab4Fragments) {
                NotificationFragment notificationFragment = (NotificationFragment) aTab4Fragments;
                // Every tab-3 fragment loads with the same flag value. The flag is cleared only
                // after the loop, and handleAlertRead sets it when an alert is read from tabs 0 to
                // 2.
                boolean go_bottom = pendingRefresh;
                notificationFragment.loadList(go_bottom);
            }
            pendingRefresh = false;
        }
    }

    /**
     * request is kept as position. It is passed to each page as pendingRequest and stored under
     * "from" when navigating.
     */
    public static NotificationFragment2 newInstance(int request, Bundle b) {
        NotificationFragment2 f = new NotificationFragment2();
        f.setArguments(b);
        f.position = request;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int n_status1 = SomeDayPrefs.getOsNotiStatus(activity);
        int n_status2 = 0;
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            n_status2 = 1;
        }

        // The server is told only when the OS notification setting differs from the last stored
        // value.
        if (n_status1 != n_status2) {
            sendAlertStatus("sys_noti", n_status2);
        }
    }

    /** The unread tab's name for opening a notification's target: the same as moveToSomewhere. */
    void openNotificationItem(int type, Bundle b, NotificationItem item) {
        moveToSomewhere(type, b, item);
    }

    void moveToSomewhere(int type, Bundle b, NotificationItem item) {
        Logger.logError("moveToSomewhere : " + type);
        try {
            // "from" is set before any check, so the caller's bundle is changed even when linkUrl
            // is "0" or unmatched.
            b.putInt("from", position);
            // A linkUrl of "0" means no navigation. A null item or null linkUrl throws inside the
            // try and is only logged.
            if (!item.linkUrl.equals("0")) {
                if (item.linkUrl.equals("1")) {
                    openTarget(37, b);
                } else if (item.linkUrl.equals("2")) {
                    openTarget(39, b);
                } else if (item.linkUrl.equals("4")) {
                    b.putInt("tab", 1);
                    openTarget(5, b);
                } else if (item.linkUrl.equals("5")) {
                    openTarget(7, b);
                } else if (item.linkUrl.equals("6")) {
                    b.putInt("tab", 2);
                    openTarget(7, b);
                } else if (item.linkUrl.equals("7")) {
                    b.putInt("tab", 1);
                    openTarget(7, b);
                } else if (item.linkUrl.equals("8")) {
                    openTarget(5, b);
                } else if (item.linkUrl.equals("9")) {
                    openTarget(8, b);
                } else if (item.linkUrl.equals("10")) {
                    openTarget(11, b);
                } else if (item.linkUrl.equals("11")) {
                    openTarget(12, b);
                } else if (item.linkUrl.equals("12")) {
                    openTarget(14, b);
                } else if (item.linkUrl.equals("13")) {
                    openTarget(15, b);
                } else if (item.linkUrl.equals("14")) {
                    openTarget(19, b);
                } else if (item.linkUrl.equals("15")) {
                    openTarget(23, b);
                } else if (item.linkUrl.equals("16")) {
                    openTarget(17, b);
                } else if (item.linkUrl.equals("17")) {
                    openTarget(24, b);
                } else if (item.linkUrl.equals("18")) {
                    openTarget(25, b);
                } else if (item.linkUrl.equals("19")) {
                    openTarget(30, b);
                } else if (item.linkUrl.equals("20")) {
                    openTarget(32, b);
                } else if (item.linkUrl.equals("21") || item.linkUrl.equals("3")) {
                    int user_no = item.senderNo;
                    String user_name = item.nickname;
                    boolean isToday = item.matchedToday;
                    b.putLong("match_number", item.matNo);
                    b.putInt("user_no", user_no);
                    b.putString("user_name", user_name);
                    b.putBoolean("today", isToday);
                    b.putBoolean("is_today_some", isToday);
                    b.putBoolean("from_noti_list", true);
                    openTarget(3, b);
                } else if (item.linkUrl.equals("22")) {
                    openTarget(38, b);
                } else if (item.linkUrl.equals("23")) {
                    // Code "23" opens page 50 only when UserInfo.scoreValue is 4, and page 2
                    // otherwise.
                    if (UserInfo.scoreValue == 4) {
                        openTarget(50, b);
                    } else {
                        openTarget(2, b);
                    }
                } else if (item.linkUrl.equals("24")) {
                    b.putInt("selected_tab", 2);
                    b.putBoolean("open_salary_option", true);
                    openTarget(15, b);
                } else {
                    // Unknown codes are logged and nothing opens.
                    Log.i("SomeDay", "item.linkUrl_else = " + item.linkUrl);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_notification, container, false);
        super.initFragment(v, inflater, container);
        screenName = "NotificationFrag";
        // addFragment drops registrations while these lists are still null. notifyFragments and
        // notifyAllFragments assume the lists exist.
        tab1Fragments = new ArrayList();
        tab4Fragments = new ArrayList();
        tab2Fragments = new ArrayList();
        tab3Fragments = new ArrayList();
        pager = (LoopViewPager) v.findViewById(R.id.pager);
        // A view made again (back from a page above) gets new tabs too, which register in these new
        // lists: the old view's, which the child manager keeps, go, and the pager doesn't restore them.
        for (Fragment tab : getChildFragmentManager().getFragments()) getChildFragmentManager().beginTransaction().remove(tab).commitNow();
        pager.setSaveEnabled(false);
        pagerAdapter = new NotificationPagerAdapter(getChildFragmentManager(), 1);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                position += 1; // LoopViewPager reports the real page; what follows reads the looping position (real + 1)
                int case_position = wrapPosition(position, 4);
                // Pager positions 0 and 7 change nothing here. No access time is stored, the
                // highlight stays as it was, and no list reloads. Only positions 1 to 6 reach the
                // code below.
                if (!(position == 0 || position == 7)) {
                    if (case_position == 1) {
                        // Opening tabs 1 and 2 restarts their badge expiry window. onAlertLoaded
                        // measures that window from these stored seconds.
                        SomeDayPrefs.setAskAnswersTabAccessedTime(activity, (int) (System.currentTimeMillis() / 1000L));
                    } else if (case_position == 2) {
                        SomeDayPrefs.setReportAnswersTabAccessedTime(activity, (int) (System.currentTimeMillis() / 1000L));
                    }
                    Logger.logError("onPageSelected " + case_position);
                    for (int i = 0; i < tabTitles.length; i++) {
                        if (i == case_position) {
                            tabTitles[i].setTextColor(Color.parseColor("#ff1e1d"));
                            tabLines[i].setVisibility(View.VISIBLE);
                        } else {
                            tabTitles[i].setTextColor(Color.parseColor("#a0a0a0"));
                            tabLines[i].setVisibility(View.GONE);
                        }
                    }
                    notifyFragments(case_position);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        if (getArguments() != null) {
            final NotificationFragment2 instance = this;
            // Runs 200 ms later on the main thread, after this method has returned and the pager
            // has its adapter and listener.
            new Handler(Looper.getMainLooper()).postDelayed(instance::selectInitialTab, 200L);
        } else {
            // Without arguments, the tab is chosen at once from the unread count, and
            // notifyFragments is not called from here.
            if (app.noticeCount > 0) {
                currentTab = 3;
            } else {
                currentTab = 0;
            }
            pager.setCurrentItem(currentTab);
        }
        final LiveData liveData = viewModel.getTextRecord(59);
        liveData.observe(getViewLifecycleOwner(), (T) ->
                onAlertLoaded(liveData, (TextRecord) T));
        return v;
    }

    void selectTab(int position) {
        // Returns without highlighting or reloading when the pager is already at this index.
        // Callers that need a refresh in that case must call notifyFragments themselves.
        if (pager.getCurrentItem() == position) {
            return;
        }
        currentTab = position;
        for (int i = 0; i < 4; i++) {
            if (i == position) {
                tabTitles[i].setTextColor(Color.parseColor("#ff1e1d"));
            } else {
                tabTitles[i].setTextColor(Color.parseColor("#a0a0a0"));
            }
        }
        if (position == 0) {
            rootView.findViewById(R.id.iv_tab1_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_tab2_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab3_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab4_line).setVisibility(View.GONE);
        } else if (position == 1) {
            rootView.findViewById(R.id.iv_tab1_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab2_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_tab3_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab4_line).setVisibility(View.GONE);
        } else if (position == 2) {
            rootView.findViewById(R.id.iv_tab1_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab2_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab3_line).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.iv_tab4_line).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.iv_tab1_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab2_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab3_line).setVisibility(View.GONE);
            rootView.findViewById(R.id.iv_tab4_line).setVisibility(View.VISIBLE);
        }
        pager.setCurrentItem(currentTab);
    }

    /**
     * Each fragment is cast to the type its tab expects, so a fragment of another type throws
     * ClassCastException. Unknown positions are ignored.
     */
    void addFragment(int position, Fragment f) {
        if (position == 0) {
            if (tab1Fragments != null) {
                NotificationListFragment notificationListFragment = (NotificationListFragment) f;
                tab1Fragments.add(notificationListFragment);
            }
        } else if (position == 1) {
            if (tab2Fragments != null) {
                NotificationAskAnswersFragment notificationAskAnswersFragment = (NotificationAskAnswersFragment) f;
                tab2Fragments.add(notificationAskAnswersFragment);
            }
        } else if (position == 2) {
            if (tab3Fragments != null) {
                NotificationReportFragment notificationReportFragment = (NotificationReportFragment) f;
                tab3Fragments.add(notificationReportFragment);
            }
        } else if (position == 3) {
            if (tab4Fragments != null) {
                NotificationFragment notificationFragment = (NotificationFragment) f;
                tab4Fragments.add(notificationFragment);
            }
        }
    }

    /**
     * Removing a fragment that was never added, or using an unknown position, does nothing.
     */
    void removeFragment(int position, Fragment f) {
        if (position == 0) {
            if (tab1Fragments != null) {
                tab1Fragments.remove(f);
            }
        } else if (position == 1) {
            if (tab2Fragments != null) {
                tab2Fragments.remove(f);
            }
        } else if (position == 2) {
            if (tab3Fragments != null) {
                tab3Fragments.remove(f);
            }
        } else if (position == 3) {
            if (tab4Fragments != null) {
                tab4Fragments.remove(f);
            }
        }
    }

    /**
     * Tab-3 fragments are not notified. There is no null check on the lists here, so this must run
     * only after onCreateView.
     */
    void notifyAllFragments(int n_noti_no) {
        for (Object aTab1Fragments : tab1Fragments) {
            ((NotificationListFragment) aTab1Fragments).markItemRead(n_noti_no);
        }
        for (Object aTab2Fragments : tab2Fragments) {
            ((NotificationAskAnswersFragment) aTab2Fragments).markAnswered(n_noti_no);
        }
        for (Object aTab3Fragments : tab3Fragments) {
            ((NotificationReportFragment) aTab3Fragments).markItemRead(n_noti_no);
        }
    }

    void handleAlertRead(int position, int n_ask_answers_noti_count, int n_report_answers_noti_count) {
        if (position == 0 || position == 1 || position == 2) {
            pendingRefresh = true;
        }
        updateUnreadBadge(n_ask_answers_noti_count);
        // At most one badge is cleared per call. A badge is cleared only for a positive count that
        // equals its stored unread number.
        if (SomeDayPrefs.getUnreadAskAnswersNo(activity) == n_report_answers_noti_count && n_report_answers_noti_count > 0) {
            SomeDayPrefs.setUnreadAskAnswersNo(activity, 0);
            askBadge.setVisibility(View.GONE);
        } else if (SomeDayPrefs.getUnreadReportAnswersNo(activity) == n_report_answers_noti_count && n_report_answers_noti_count > 0) {
            SomeDayPrefs.setUnreadReportAnswersNo(activity, 0);
            reportBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(getString(R.string.notification));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setFilterVisible(View.GONE);
        super.setRightButton(false, 0, false, "");
        super.setTabBarVisible(false);
        if (AppState.isPaused) {
            setActionBarVisible(true);
        }
    }

    private void sendAlertStatus(String n_alert_type, final int n_alert_status) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService.getAlertList("setAlertStatus", UserInfo.stepCount, n_alert_type, n_alert_status, 3).enqueue(new ApiCallback(activity, "setAlertStatus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(JSONObject jo) {
                super.onSuccess(jo);
                // The stored status changes only on success. After a failed call the mismatch
                // remains, and J0 sends the status again the next time it runs.
                SomeDayPrefs.setOsNotiStatus(NotificationFragment2.this.activity, n_alert_status);
            }
        });
    }

    @Override
    public void initViews(View v) {
        tabTitles[0] = (TextView) v.findViewById(R.id.tv_tab1);
        tabTitles[1] = (TextView) v.findViewById(R.id.tv_tab2);
        tabTitles[2] = (TextView) v.findViewById(R.id.tv_tab3);
        tabTitles[3] = (TextView) v.findViewById(R.id.tv_tab4);
        tabLines[0] = (ImageView) v.findViewById(R.id.iv_tab1_line);
        tabLines[1] = (ImageView) v.findViewById(R.id.iv_tab2_line);
        tabLines[2] = (ImageView) v.findViewById(R.id.iv_tab3_line);
        tabLines[3] = (ImageView) v.findViewById(R.id.iv_tab4_line);
        v.findViewById(R.id.ib_tab1).setOnClickListener(this);
        v.findViewById(R.id.ib_tab2).setOnClickListener(this);
        v.findViewById(R.id.ib_tab3).setOnClickListener(this);
        v.findViewById(R.id.ib_tab4).setOnClickListener(this);
        askBadge = (ImageView) v.findViewById(R.id.IV_n_ask);
        reportBadge = (ImageView) v.findViewById(R.id.IV_n_report);

        // Shows the stored unread count in the fourth tab's title at start-up.
        updateUnreadBadge(0);
    }

    private void updateUnreadBadge(int n_ask_answers_noti_count) {
        String notiCount = String.valueOf(app.noticeCount);
        // A positive count from the caller replaces app.noticeCount in the fourth
        // tab's title. A count of 0 keeps the stored count.
        if (n_ask_answers_noti_count > 0) {
            notiCount = "" + n_ask_answers_noti_count;
        }
        notiCount = String.format(activity.getString(R.string.unread_notification_count), BaseFragment.formatNumber(notiCount));

        int red = 0xffff0000;
        SpannableStringBuilder builder = new SpannableStringBuilder(notiCount);
        // The red span runs from character 4 to the end, so the formatted text must be at least 4
        // characters long or setSpan throws. For a 9-character result, characters 4 to 8 are red.
        builder.setSpan(new ForegroundColorSpan(red), 4, notiCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tabTitles[3].setText(builder);
    }

    // Maps a looping pager position to a tab index.
    private int wrapPosition(int position, int listSize) {
        int case_position;
        // Shifts by one so pager position 1 maps to tab 0. With 4 tabs, position 0 becomes -1 + 4
        // = 3, position 5 becomes 4 % 4 = 0, and position 7 becomes 6 % 4 = 2. Only inputs of at
        // least 1 - listSize give an index inside the list.
        position -= 1;
        if (position < 0) {
            case_position = position + listSize;
        } else {
            case_position = position % listSize;
        }
        Log.i("case_position = ", case_position + "");
        return case_position;
    }
    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_tab1:
                selectTab(0);
                break;
            case R.id.ib_tab2:
                selectTab(1);
                break;
            case R.id.ib_tab3:
                selectTab(2);
                break;
            case R.id.ib_tab4:
                selectTab(3);
                break;
        }
    }

    @Override
    public void onFragResume() {
        super.onFragResume();
        this.setTitle(this.getString(R.string.notification));
        this.setLeftButton(true, R.drawable.ic_left_arrow);
        this.setRightButton(false, 0, false, "");
        this.setTabBarVisible(false);
        WindowFlags.preventScreenshot(activity);
    }

    public class NotificationPagerAdapter extends FragmentStatePagerAdapter {
        public NotificationPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        // Drops the saved fragment states from the adapter's saved state.
        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // Once the saved page states are cleared, pages are not restored from their
                // earlier state. They are built again through getItem.
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment2 f = null;
            // With getCount of 4, adapter positions 0 to 3 map to tabs 3, 0, 1 and 2. Position 0
            // therefore holds a NotificationFragment. Every page gets this fragment's position as
            // pendingRequest.
            switch (wrapPosition(position, 4)) {
                case 0:
                    f = new NotificationListFragment();
                    f.pendingRequest = NotificationFragment2.this.position;
                    break;
                case 1:
                    f = new NotificationAskAnswersFragment();
                    f.pendingRequest = NotificationFragment2.this.position;
                    break;
                case 2:
                    f = new NotificationReportFragment();
                    f.pendingRequest = NotificationFragment2.this.position;
                    break;
                case 3:
                    f = new NotificationFragment();
                    f.pendingRequest = NotificationFragment2.this.position;
                    break;
            }
            // Each new page overwrites the slot for its tab index, so only the latest page per tab
            // is kept.
            pageFragments[wrapPosition(position, 4)] = f;
            return f;
        }
    }
}
