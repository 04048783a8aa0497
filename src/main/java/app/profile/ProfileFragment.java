/*
 * Shows another user's profile as five swipeable pages (detail, interview, life, physical, mind)
 * in a looping pager, with a row of five tab labels and underline images kept in step with the
 * selected page. On the first resume after a view is built, it creates the adapter and loads the
 * profile and then the charm rate in two chained requests. It then hands the merged JSON to the
 * detail page and tells the interview page to load. Positions pass through wrapIndex, which shifts
 * a looping position down by one so slot 0 is the detail page. The adapter keeps each created page
 * in a five-slot array under that slot, and most methods reach pages through it.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import app.util.WindowFlags;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance; newInstance overwrites it with the latest
     * position.
     */
    public static int selectedTab = 0;
    public LoopViewPager pager;
    private ProfilePagerAdapter pagerAdapter;
    private int currentPage = 0;
    /**
     * Holds only detail-page instances, in creation order, added by the adapter's getItem; index 0
     * is the one the first-page checks use.
     */
    private ArrayList fragments;
    private TextView[] tabTexts = new TextView[5];
    private ImageView[] tabLines = new ImageView[5];
    public JSONObject profileJson;
    public String strRate;
    public String strDiagnostic;
    public String strMatching;
    /**
     * A value of -1 means nothing is pending; onResume opens page 38 for a positive id once, then
     * resets it.
     */
    public int openNotificationId = -1;
    /**
     * A one-shot flag: onPageChanged clears it before starting the review list, so the list opens
     * once per set.
     */
    public boolean shouldOpenReviewList = false;
    public boolean isLatestSort = true;

    /**
     * Posts the two values under "profile_charm_rate" and stores the outcome in the shared
     * AppState.lastAdIndex, 1 if the reply says available and 0 otherwise. Until onSuccess runs,
     * the value stays as it was, so onCreateView's -1 check lets a later view try again.
     */
    private void checkAlert(int mval1, int mval2) {
        ApiClient.getInstance().create(ApiService.class).getCountStat("alert/check_alert", UserInfo.stepCount, "profile_charm_rate", mval1, mval2).enqueue(new ApiCallback(this.activity, "alert/check_alert") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (response.optBoolean("available", false)) {
                    AppState.lastAdIndex = 1;
                } else {
                    AppState.lastAdIndex = 0;
                }
            }
        });
    }

    public static ProfileFragment newInstance(int pos, Bundle args) {
        ProfileFragment f = new ProfileFragment();
        f.setArguments(args);
        f.position = pos;
        // Written to the static field as well as the instance, so the last created fragment
        // decides selectedTab.
        selectedTab = pos;
        return f;
    }

    /**
     * Fills strRate, strDiagnostic and strMatching from the heart counts under config keys "0",
     * "2" and "3". With no config or no "0" entry it returns and leaves the strings as they were,
     * possibly null. A missing "2" or "3" entry only leaves that count blank inside its message.
     */
    private void buildHeartMessages() {
        JSONObject config = AppState.configJson;
        if (config == null) return;

        JSONObject ratings = config.optJSONObject("0");
        JSONObject diagnostic = config.optJSONObject("2");
        JSONObject matching = config.optJSONObject("3");

        if (ratings == null) return;

        String ratingHeart = ratings.optString("heart_cnt");
        String diagnosticHeart = diagnostic != null ? diagnostic.optString("heart_cnt") : "";
        String matchingHeart = matching != null ? matching.optString("heart_cnt") : "";

        strRate = "매력지수를 평가하시면 하트 " + ratingHeart + "개를 드려요!";
        strDiagnostic = "진단을 받으시면 하트 " + diagnosticHeart + "개를 드려요!\n3분이면 OK!";
        strMatching = "4개 참여 시마다 하트 " + matchingHeart + "개를 드려요!";
    }

    /**
     * Called with the looping position, so wrapIndex(pos, 5) == 0 means the detail page itself was
     * selected and nothing is done. On any other page, the first detail instance is told it was
     * left; a failed cast is printed and ignored.
     */
    private void reloadFirstPage(final int pos) {
        if (wrapIndex(pos, 5) == 0) return;
        if (!(fragments.size() > 0)) return;
        try {
            ProfileDetailFragment d = (ProfileDetailFragment) fragments.get(0);
            d.onPageLeft();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a looping position into a slot index 0..size-1 by subtracting one and wrapping.
     * Examples with size 5: p=1 gives 0, p=0 gives -1+5=4, p=6 gives 5%5=0.
     */
    private int wrapIndex(int p, int size) {
        p = p - 1;
        if (p < 0)
            return p + size;
        return p % size;
    }

    /**
     * Takes the looping position: with real page 2, onPageSelected passes 3, wrapIndex gives 2, so
     * tab 2 turns red with its underline shown and the other four turn grey with their underlines
     * gone.
     */
    private void updateTabColors(int pos) {
        for (int k = 0; k < this.tabTexts.length; k++) {
            if (k == this.wrapIndex(pos, 5)) {
                this.tabTexts[k].setTextColor(Color.parseColor("#ff1e1d"));
                this.tabLines[k].setVisibility(View.VISIBLE);
            } else {
                this.tabTexts[k].setTextColor(Color.parseColor("#a0a0a0"));
                this.tabLines[k].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true except when the pager sits on item 0 with a detail page present whose rating
     * isn't done. In that case it shows strRate on the page and returns false. In both detail-page
     * cases the page is marked as back-pressed.
     */
    public boolean handleBack() {
        boolean consumed = true;
        if (pager != null && pagerAdapter != null && pager.getCurrentItem() == 0) {
            ProfileDetailFragment detailFragment = (ProfileDetailFragment) pagerAdapter.getFragmentAt(0);
            if (detailFragment != null) {
                consumed = false;
                if (detailFragment.isRateDone()) {
                    consumed = true;
                } else {
                    detailFragment.showRateMessage(strRate, true);
                }
                detailFragment.setBackPressed(true);
            }
        }
        return consumed;
    }

    /**
     * 매력 지수를 받아 프로필 JSON에 합친 뒤 콜백으로 전달한다.
     */
    public void loadCharmRate(final ProfileCallback callback, final JSONObject json) {
        // Reads "user_no" and "is_today_some" from the arguments; the flag goes to the server as
        // "Y" or "N".
        int i = getArguments().getInt("user_no");
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.getTodayState("get_charm_rate_v2", UserInfo.stepCount, i, (getArguments().getBoolean("is_today_some") ? "Y" : "N")).enqueue(new ApiCallback(this.activity, "get_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Result 0 merges the rate and its percent plus three argument values into the
                    // passed profile JSON; result 4 merges only the argument values. Any other
                    // result never calls the callback. profileJson is the same object as json, so
                    // the puts change the response the caller received.
                    if (response.optInt("result_value") == 0) {
                        profileJson = json;
                        // getInt and getDouble throw if "rate" or "rate_percent" is absent; the
                        // outer catch then prints it and the callback is skipped.
                        profileJson.put("charm_rate", response.getInt("rate"));
                        profileJson.put("charm_rate_percent", response.getDouble("rate_percent"));
                        profileJson.put("is_today_some", getArguments().getBoolean("is_today_some"));
                        profileJson.put("from_search_result", getArguments().getBoolean("from_search_result"));
                        profileJson.put("user_pos_int", getArguments().getInt("user_pos_int"));
                        callback.onResult(profileJson);
                    } else if (response.optInt("result_value") == 4) {
                        profileJson = json;
                        // The inner catch lets the callback still run for result 4 even if a put
                        // fails.
                        try {
                            profileJson.put("is_today_some", getArguments().getBoolean("is_today_some"));
                            profileJson.put("from_search_result", getArguments().getBoolean("from_search_result"));
                            profileJson.put("user_pos_int", getArguments().getInt("user_pos_int"));
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onResult(profileJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The first of two chained requests: its response goes straight into loadCharmRate, so the
     * callback fires only after both replies. The title is set from the nickname at once, without
     * waiting for the second reply.
     */
    public void loadUserProfile(final ProfileCallback callback) {
        int user_no = getArguments().getInt("user_no");
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // Both flags default to false and are sent as 1 or 0.
        boolean isFromSearch = getArguments().getBoolean("from_search_result", false);
        boolean isFromNotice = getArguments().getBoolean("from_noti_list", false);
        api.getProfileView("user/get_user_profile_v2", UserInfo.stepCount, user_no, (isFromSearch ? 1 : 0), (isFromNotice ? 1 : 0)).enqueue(new ApiCallback(this.activity, "user/get_user_profile_v2") {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                loadCharmRate(callback, response);
                String nickname = JsonUtils.getString(response, "nickname");
                if (TextValidator.isEmpty(nickname) == false) {
                    setTitle(nickname);
                }
            }
        });
    }

    /**
     * True only when the detail page is current, at least one detail instance exists and the first
     * one reports ready; a failed cast gives false.
     */
    public boolean isFirstPageReady() {
        if (this.currentPage == 0 && this.fragments != null && this.fragments.size() > 0) {
            try {
                ProfileDetailFragment firstpageObject = (ProfileDetailFragment) this.fragments.get(0);
                return firstpageObject.isReady();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        screenName = "ProfileFrag";
        super.initFragment(view, inflater, container);
        // The alert check runs only while lastAdIndex is still -1 and only for gender code 2.
        if (AppState.lastAdIndex == -1 && UserInfo.genderCode == 2) {
            checkAlert(0, 0);
        }
        return view;
    }

    public void refreshCurrentTab() {
        ProfileDetailFragment detail = (ProfileDetailFragment) pagerAdapter.getFragmentAt(0);
        if (detail != null) {
            detail.refresh();
        }
    }

    /**
     * On item 0 the detail page's state, views and buttons are refreshed in that order; the detail
     * slot must already be filled here.
     */
    public void onPageChanged() {
        if (pager == null) return;
        if (pager.getCurrentItem() == 0) {
            ProfileDetailFragment detailFragment = (ProfileDetailFragment) pagerAdapter.getFragmentAt(0);
            detailFragment.updateState();
            detailFragment.updateViews();
            detailFragment.updateButtons();
        }
        if (shouldOpenReviewList) {
            shouldOpenReviewList = false;
            Intent intent = new Intent(this.activity, CoupleReviewContainer.class);
            intent.putExtra("sort_latest", isLatestSort);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroyView() {
        // Dropping fragments makes the next onResume rebuild the adapter, listener and profile
        // load for the new view. initViews reallocates the two arrays.
        this.tabTexts = null;
        this.tabLines = null;
        this.pager = null;
        this.fragments = null;
        super.onDestroyView();
    }

    public void reloadFirstPage2(int page) {
        // Forwards the page number to the mind page in slot 4.
        ProfileMindFragment d = (ProfileMindFragment) pagerAdapter.getFragmentAt(4);
        d.reloadSurveys(page);
    }

    /**
     * Passes the status text to the detail page in slot 0, which must exist.
     */
    public void updateStatus(String data) {
        ProfileDetailFragment firstpageObject = (ProfileDetailFragment) pagerAdapter.getFragmentAt(0);
        firstpageObject.setStatus(data);
    }

    /** The love-style test (page 29) done: the profile is shown again, with the love styles the viewer may now see. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 29 && resultCode == 11) refreshAll();
    }

    /**
     * Resets the detail page in slot 0 and reloads love styles on the mind page in slot 4; both
     * slots must already be filled.
     */
    public void refreshAll() {
        ProfileDetailFragment firstpageObject = (ProfileDetailFragment) pagerAdapter.getFragmentAt(0);
        firstpageObject.resetInfo();
        ProfileMindFragment mindpageObject = (ProfileMindFragment) pagerAdapter.getFragmentAt(4);
        mindpageObject.reloadLoveStyles();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The action bar is hidden only when the shared pause flag is set.
        if (AppState.isPaused) {
            super.setActionBarVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(getArguments().getString("user_name"));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setFilterVisible(View.GONE);
        super.setTabBarVisible(false);
        super.setActionBarVisible(true);
        // The right button is hidden when the profile was opened from a search result and shown
        // otherwise.
        if (getArguments().getBoolean("from_search_result", false)) {
            super.setRightButton(false, R.drawable.police, false, "");
        } else {
            super.setRightButton(true, R.drawable.police, false, "");
        }
        // Runs once per view, since fragments is null only on the first resume or after
        // onDestroyView.
        if (fragments == null) {
            fragments = new ArrayList();

            // The match number stored here is later sent as "match_number" by clearNoticeBox.
            AppState.firstRunTime = AppState.getMatchNo(getArguments().getInt("user_no"));
            helper.putBoolean("no_noti", true);
            helper.putBoolean("MindUsedChanceToLoadOnCreateView", false);
            helper.putBoolean(readyKey, false);
            this.pagerAdapter = new ProfilePagerAdapter(this.getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            pager.setAdapter(this.pagerAdapter);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    i += 1; // LoopViewPager reports the real page; what follows reads the looping position (real + 1)
                    // The looping position is used for both the leave check on the first page and
                    // the tab colours.
                    reloadFirstPage(i);
                    // Slot 0 tells the first detail instance it is shown; slots 1 to 4 ask their
                    // page to refresh its charm rate with false, skipping pages not created yet.
                    final int ii = wrapIndex(i, 5);
                    currentPage = ii;
                    if (ii == 0){
                        if (fragments.size() > 0){
                            ProfileDetailFragment firstpageObject = (ProfileDetailFragment) fragments.get(0);
                            firstpageObject.onPageShown();
                        }
                    } else if (ii == 1){
                        ProfileInterviewFragment d = (ProfileInterviewFragment) pagerAdapter.getFragmentAt(1);
                        if (d != null)
                            d.loadCharmRate(false);
                    } else if (ii == 2) {
                        ProfileLifeFragment d = (ProfileLifeFragment) pagerAdapter.getFragmentAt(2);
                        if (d != null)
                            d.refreshCharmRate(false);
                    } else if (ii == 3) {
                        ProfilePhysicalFragment d = (ProfilePhysicalFragment) pagerAdapter.getFragmentAt(3);
                        if (d != null)
                            d.loadCharmRate(false);
                    } else if (ii == 4) {
                        ProfileMindFragment d = (ProfileMindFragment) pagerAdapter.getFragmentAt(4);
                        if (d != null)
                            d.refreshCharmRate(false);
                    }
                    updateTabColors(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });

            // Pages not created yet are skipped, so only pages already built get the profile or
            // load their interview now. The detail page receives profileJson, which loadCharmRate
            // set just before calling back.
            loadUserProfile(new ProfileCallback() {
                @Override
                public void onResult(JSONObject json) {
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        Fragment fragment = pagerAdapter.getFragmentAt(i);
                        if (fragment != null) {
                            if (fragment instanceof ProfileDetailFragment) {
                                ProfileDetailFragment d = (ProfileDetailFragment) fragment;
                                d.setProfile(profileJson);
                            } else if (fragment instanceof ProfileInterviewFragment) {
                                ProfileInterviewFragment d = (ProfileInterviewFragment) fragment;
                                d.loadInterview();
                            }
                        }
                    }
                }
            });

            WindowFlags.preventScreenshot(activity);
            // Built after the profile request is only queued, so the heart messages come from the
            // config already in AppState.
            buildHeartMessages();
        }

        // Opens page 38 with the pending id and source 300, then clears the id so a later resume
        // does not open it again.
        if (openNotificationId > 0) {
            Bundle data = new Bundle();
            data.putInt("from", 300);
            data.putInt("id_need_to_open", openNotificationId);
            ((MainActivity) activity).navigateToPage(38, data);
            openNotificationId = -1;
        }
    }

    @Override
    public void initViews(View v) {
        tabTexts = new TextView[5];    // onDestroyView let the last view's go
        tabLines = new ImageView[5];
        pager = v.findViewById(R.id.pager);
        tabTexts[0] = v.findViewById(R.id.tv_tab1);
        tabTexts[1] = v.findViewById(R.id.tv_tab2);
        tabTexts[2] = v.findViewById(R.id.tv_tab3);
        tabTexts[3] = v.findViewById(R.id.tv_tab4);
        tabTexts[4] = v.findViewById(R.id.tv_tab5);
        tabLines[0] = v.findViewById(R.id.iv_tab1_line);
        tabLines[1] = v.findViewById(R.id.iv_tab2_line);
        tabLines[2] = v.findViewById(R.id.iv_tab3_line);
        tabLines[3] = v.findViewById(R.id.iv_tab4_line);
        tabLines[4] = v.findViewById(R.id.iv_tab5_line);
        v.findViewById(R.id.ib_tab1).setOnClickListener(this);
        v.findViewById(R.id.ib_tab2).setOnClickListener(this);
        v.findViewById(R.id.ib_tab3).setOnClickListener(this);
        v.findViewById(R.id.ib_tab4).setOnClickListener(this);
        v.findViewById(R.id.ib_tab5).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // Tab button k selects pager item k, the same real page index onFragResume compares
        // against.
        switch (v.getId()) {
            case R.id.ib_tab1:
                pager.setCurrentItem(0);
                break;
            case R.id.ib_tab2:
                pager.setCurrentItem(1);
                break;
            case R.id.ib_tab3:
                pager.setCurrentItem(2);
                break;
            case R.id.ib_tab4:
                pager.setCurrentItem(3);
                break;
            case R.id.ib_tab5:
                pager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void clearNoticeBox() {
        // The flag is read as a boolean but sent on as an int, 1 or 0.
        boolean from_search_result = getArguments().getBoolean("from_search_result", false);
        Bundle args = new Bundle();
        args.putInt("user_no", getArguments().getInt("user_no"));
        args.putString("match_number", AppState.firstRunTime + "");
        args.putInt("from_search_result", from_search_result ? 1 : 0);
        // Navigation to page 4 happens only when the host is MainActivity; otherwise the call does
        // nothing.
        if (activity instanceof MainActivity) {
            MainActivity act_i = (MainActivity) this.activity;
            act_i.navigateToPage(4, args);
        }
    }

    @Override
    public void onFragResume() {
        // Repeats onResume's title and button setup, except the filter and action-bar visibility.
        // Any exception is logged rather than thrown.
        super.onFragResume();
        try {
            super.setTitle(getArguments().getString("user_name"));
            super.setLeftButton(true, R.drawable.ic_left_arrow);
            super.setTabBarVisible(false);
            if (getArguments().getBoolean("from_search_result", false)) {
                super.setRightButton(false, R.drawable.police, false, "");
            } else {
                super.setRightButton(true, R.drawable.police, false, "");
            }

            WindowFlags.preventScreenshot(activity);
            if (pager != null) {
                // Item 0 tells the detail page its parent resumed; item 1 reloads the interview,
                // which must exist in slot 1.
                if (pager.getCurrentItem() == 0) {
                    ProfileDetailFragment detail = (ProfileDetailFragment) pagerAdapter.getFragmentAt(0);
                    if (detail != null) {
                        detail.onParentResume();
                    }
                } else if (pager.getCurrentItem() == 1) {
                    ProfileInterviewFragment interview = (ProfileInterviewFragment) pagerAdapter.getFragmentAt(1);
                    interview.loadInterview();
                }

                buildHeartMessages();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The callback through which the chained profile and charm-rate load hands over the merged
     * JSON.
     */
    public interface ProfileCallback {
        void onResult(JSONObject resultJSON);
    }

    /**
     * Builds the five pages on demand and records each in fragmentList under its wrapped slot, so
     * getFragmentAt(k) returns slot k's latest instance or null before it is created.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        // fragment 인스턴스 배열
        public Fragment[] fragmentList = new Fragment[5];

        ProfilePagerAdapter(FragmentManager fm, int mode) {
            super(fm, mode);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position + 1);
        }

        /**
         * Nulls the "states" entry, where the base class keeps per-page saved states, so a restore
         * rebuilds pages without their old state.
         */
        @Override
        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // The index is wrapped like the looping position: position 1 gives slot 0, the detail
            // page, and position 0 gives slot 4, the mind page.
            position = wrapIndex(position, 5);
            switch (position) {
                case 0:
                    fragment = new ProfileDetailFragment();
                    // Keeps the list at most three long: the third entry is replaced on each new
                    // detail page, while indexes 0 and 1 keep the first two created.
                    if (fragments.size() >= 3) {
                        fragments.remove(2);
                    }
                    fragments.add(fragment);
                    break;
                case 1:
                    fragment = new ProfileInterviewFragment();
                    break;
                case 2:
                    fragment = new ProfileLifeFragment();
                    break;
                case 3:
                    fragment = new ProfilePhysicalFragment();
                    break;
                case 4:
                    fragment = new ProfileMindFragment();
                    break;
            }
            // Every page shares this fragment's argument bundle.
            fragment.setArguments(getArguments());
            fragmentList[position] = fragment;
            return fragment;
        }

        Fragment getFragmentAt(int pos) {
            return fragmentList[pos];
        }
    }
}
