/*
 * Shows four survey pages in a LoopViewPager with a four-tab header kept in step with it. Tab
 * clicks and page swipes both lead to selectTab, which recolors the header and tells the matching
 * SurveyPageFragment its tab. The adapter records each page it creates in a four-slot array so
 * those lookups can find it. Start-up arguments may pick a 1-based tab and a survey number: the
 * tab is applied after a half-second delay, and the number is held in the static beforeSurveyNo
 * until a reset five seconds later.
 */
package app.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.AppState;
import app.util.Logger;
import app.util.ScreenUtils;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.LoopViewPager;

public class SurveyFragment extends BaseFragment implements OnClickListener {
    /**
     * -1 means no survey number. Being static, a value set by one instance is seen by every other
     * one until the delayed reset in initViews.
     */
    public static int beforeSurveyNo = -1;

    public LoopViewPager pager;
    private SurveyPagerAdapter pagerAdapter;
    /**
     * Index 0 to 3 follows the header's tab order, and tabLines uses the same indices.
     */
    private TextView[] tabTexts = new TextView[4];
    private ImageView[] tabLines = new ImageView[4];

    /**
     * -1 means no tab has been applied yet, so the first selectTab call always runs.
     */
    private int selectedTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        System.out.println("onCreateView");

        rootView = inflater.inflate(R.layout.fragment_survey, container, false);
        super.initFragment(rootView, inflater, container);
        super.setTitle(getString(R.string.survey));
        super.setFilterVisible(View.GONE);
        super.setTabBarVisible(true);

        if (AppState.isPaused)
            rootView.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));

        pager = rootView.findViewById(R.id.pager);

        // Behavior 1 is FragmentStatePagerAdapter's resume-only-current-fragment mode, so only the
        // shown page reaches the resumed state.
        pagerAdapter = new SurveyPagerAdapter(getChildFragmentManager(), 1);
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(0);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {
                position += 1; // LoopViewPager reports the real page; what follows reads the looping position (real + 1)
                // The looping position is mapped for the fragment lookup, and the fragment is given
                // its tab, as getItem gives it.
                int realPosition = wrapPosition(position, 4);
                Logger.logDebug("onPageSelected, realPosition : " + realPosition);

                // Traced: a reported page 2 becomes 3 and wrapPosition returns 2. For pages 0 to 3
                // the slot read equals the reported page, and the slot stays null until getItem
                // has filled it.
                SurveyPageFragment fragment = (SurveyPageFragment) pagerAdapter.getFragmentAt(realPosition);

                Logger.logDebug("onPageSelected, m_before_survey_no : " + beforeSurveyNo);
                if (fragment != null) {
                    fragment.setSelectedTab(realPosition);
                }

                // If a tab click already selected this index, selectTab's equality check makes
                // this call a no-op.
                selectTab(realPosition);
            }
        });

        // With selectedTab at -1 this always runs, for page slot 0.
        selectTab(0);

        screenName = "SurveyFragment";

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (AppState.isPaused) {
            setActionBarVisible(true);
        }
    }

    @Override
    public void initViews(View view) {
        tabTexts[0] = view.findViewById(R.id.tv_tab1);
        tabTexts[1] = view.findViewById(R.id.tv_tab2);
        tabTexts[2] = view.findViewById(R.id.tv_tab3);
        tabTexts[3] = view.findViewById(R.id.tv_tab4);

        tabLines[0] = view.findViewById(R.id.iv_tab1_line);
        tabLines[1] = view.findViewById(R.id.iv_tab2_line);
        tabLines[2] = view.findViewById(R.id.iv_tab3_line);
        tabLines[3] = view.findViewById(R.id.iv_tab4_line);

        view.findViewById(R.id.ib_tab1).setOnClickListener(this);
        view.findViewById(R.id.ib_tab2).setOnClickListener(this);
        view.findViewById(R.id.ib_tab3).setOnClickListener(this);
        view.findViewById(R.id.ib_tab4).setOnClickListener(this);

        // The whole block runs only when the arguments contain "selected_tab"; "survey_no" alone
        // is ignored.
        Bundle bundle = this.getArguments();
        if (bundle != null && bundle.containsKey("selected_tab")) {
            final int select_tab = bundle.getInt("selected_tab", -1);

            if (bundle.containsKey("survey_no"))
                beforeSurveyNo = bundle.getInt("survey_no", -1);

            Logger.logDebug("m_before_survey_no : " + beforeSurveyNo);

            // "selected_tab" is 1-based. A value of 0, or the -1 read for a missing value, gives a
            // negative target, and nothing is scheduled.
            final int target = select_tab - 1;
            if (target >= 0) {
                Handler handler = new Handler(Looper.getMainLooper());
                Runnable updateTextRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // If the pager is already on target, no page change may be reported, so
                        // selectTab is called directly as well; its guard makes a second call
                        // harmless.
                        pager.setCurrentItem(target);
                        selectTab(target);
                    }
                };

                handler.postDelayed(updateTextRunnable, 500L);

                handler = new Handler(Looper.getMainLooper());
                updateTextRunnable = new Runnable() {
                    @Override
                    public void run() {
                        beforeSurveyNo = -1;
                    }
                };

                // The reset runs five seconds later, whatever the user has done meanwhile. It is
                // scheduled only when a tab was switched.
                handler.postDelayed(updateTextRunnable, 5000L);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_tab1: {
                // Each tab button moves the pager and selects the tab itself. onPageSelected then
                // reaches selectTab with the same index and returns early.
                pager.setCurrentItem(0);
                selectTab(0);

                break;
            }

            case R.id.ib_tab2: {
                pager.setCurrentItem(1);
                selectTab(1);

                break;
            }

            case R.id.ib_tab3: {
                pager.setCurrentItem(2);
                selectTab(2);

                break;
            }

            case R.id.ib_tab4: {
                pager.setCurrentItem(3);
                selectTab(3);

                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onFragResume() {
        super.onFragResume();
        if (isAdded()) {
            super.setTitle(getString(R.string.survey));
            super.setTabBarVisible(true);
        }
    }

    /**
     * For 0 to 3, wrapPosition(select_tab + 1, 4) gives select_tab back (3 → 4 - 1 = 3), so both
     * lookups read the same slot. A page not yet built leaves fragment null, which is only logged,
     * and the header is still updated.
     */
    private void selectTab(int select_tab) {
        if (selectedTab == select_tab)
            return;

        selectedTab = select_tab;

        for (int i = 0; i < tabTexts.length; i++) {
            if (i == select_tab) {
                tabTexts[i].setTextColor(Color.parseColor("#ff1e1d"));
                tabLines[i].setVisibility(View.VISIBLE);

            } else {
                tabTexts[i].setTextColor(Color.parseColor("#a0a0a0"));
                tabLines[i].setVisibility(View.GONE);
            }
        }

        int realPosition = wrapPosition(select_tab + 1, 4);
        Logger.logDebug("onTabSelected, onPageSelected " + realPosition);

        SurveyPageFragment fragment = (SurveyPageFragment) pagerAdapter.getFragmentAt(realPosition);

        if (fragment == null) {
            Logger.logDebug("onTabSelected, fragment is null [1]");
            fragment = (SurveyPageFragment) pagerAdapter.getFragmentAt(select_tab);
        }

        if (fragment == null) {
            Logger.logDebug("onTabSelected, fragment is null [2]");
        }

        if (fragment != null) {
            fragment.setSelectedTab(select_tab);
        }
    }

    /**
     * Shifts down by one and wraps. For example, 0 gives 3, 1 gives 0, 4 gives 3 and 5 gives 0.
     * Only a position of 0 or more gives a result from 0 to 3.
     */
    private int wrapPosition(int position, int size) {
        int case_position = position - 1; // 무한으로
        if (case_position < 0) {
            case_position += size;
        } else {
            case_position %= size;
        }

        Log.i("case_position = ", case_position + "");
        return case_position;
    }

    /**
     * Sets position as a field; arguments may be null, and initViews checks for that.
     */
    public static SurveyFragment newInstance(int position, Bundle bundle) {
        SurveyFragment fragment = new SurveyFragment();
        fragment.setArguments(bundle);
        fragment.position = position;
        return fragment;
    }

    public class SurveyPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        /**
         * Filled by getItem at the wrapped index. A slot is overwritten when its page is built
         * again.
         */
        public Fragment[] fragments = new Fragment[4];

        public SurveyPagerAdapter(androidx.fragment.app.FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // Traced: getItem(0) goes to slot 3 and getItem(1) to slot 0, and the page is told
            // that same wrapped index as its tab.
            int realPosition = wrapPosition(position, 4);
            Fragment fragment = new SurveyPageFragment();
            ((SurveyPageFragment) fragment).setSelectedTab(realPosition);

            Logger.logDebug("getItem, i : " + position);
            Logger.logDebug("getItem, ViewPagerAdapter, position : " + realPosition);
            // Each page gets the parent's arguments, including "selected_tab" and "survey_no" when
            // present.
            fragment.setArguments(SurveyFragment.this.getArguments());

            fragments[realPosition] = fragment;

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title is 1-based: position 0 gives "OBJECT 1".
            return "OBJECT " + (position + 1);
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * index must be 0 to 3. The result is null until getItem has filled that slot.
         */
        public Fragment getFragmentAt(int index) {
            return fragments[index];
        }
    }

    /**
     * Requires a selected tab whose page exists. With selectedTab at -1 the array read throws, and
     * an empty slot throws on the call.
     */
    public void updateCurrentSurvey(int index) {
        ((SurveyPageFragment) pagerAdapter.getFragmentAt(selectedTab)).markVoted(index);
    }
}
