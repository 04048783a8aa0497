/*
 * Shows couple success reviews on a tab screen whose pages depend on two stored text settings.
 * onCreate observes setting 7, whose first non-null value fixes baseReviewFlag and then starts
 * observing setting 66. Every value of setting 66 updates the shared AppState.maxWordLength from
 * its JSON and rebuilds the pager and tabs through setupTabs. The flag decides whether the
 * seq_type 1 page exists and whether the header shrinks. Two custom buttons and the TabLayout both
 * move the ViewPager, and highlightSelectedTab recolours the custom tab labels to match the
 * current page.
 */
package com.peldavio.someday.activity;

import app.util.AppState;
import app.util.AppUtils;
import app.profile.CoupleReviewFragment;
import app.text.TextRecord;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.room.AppViewModel;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CoupleReviewContainer extends AppCompatActivity {

    private ViewPager viewPager;
    private ImageButton backButton;
    private ImageButton leftTabButton;
    private ImageButton rightTabButton;
    private AnyTextView leftTabText;
    private AnyTextView rightTabText;
    /**
     * Holds "Y" until setting 7 loads. Only "Y" adds the seq_type 1 page and only "N" shrinks the
     * header, so any other value, such as "X", gives a single page with the full header.
     */
    private String baseReviewFlag = "Y";
    /**
     * Set when the first non-null setting 7 arrives, so the font-size observer is registered a
     * single time.
     */
    private boolean fontSizeObserved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.couple_review_container);

        setSupportActionBar((Toolbar) findViewById(R.id.htab_toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Parallax Tabs");
        }

        //タイトルの設定
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AnyTextView titleText = findViewById(R.id.tv_ab_title);
        titleText.setText("커플성공 리뷰");

        viewPager = findViewById(R.id.htab_viewpager);

        AppViewModel appViewModel = new ViewModelProvider(this).get(AppViewModel.class);

        // 기본 영역 표시 여부 구독
        LiveData<TextRecord> reviewInfo = appViewModel.getTextRecord(7);
        // Tabs are not built here; the pager has no adapter until both settings have produced a
        // non-null value.
        reviewInfo.observe(this, record -> onReviewSettingLoaded(appViewModel, record));
    }

    /**
     * 기본영역 표시여부 및 세팅값 안전 적재
     *
     * @param appViewModel 값을 DB에서 다시 출력(내부에서 구독)
     * @param setting      기본영역 표시여부 값
     */
    private void onReviewSettingLoaded(AppViewModel appViewModel, TextRecord setting) {
        // A null record means nothing is loaded yet, so setup waits for a later emission.
        // Later emissions are ignored once the font size is being observed.
        if (setting == null || fontSizeObserved) return;

        baseReviewFlag = setting.getValueText();
        fontSizeObserved = true;

        // Must run after baseReviewFlag is set, because setupTabs reads the flag to decide which
        // pages exist. Only the first loaded value of setting 7 registers an observer on setting 66.
        observeFontSize(appViewModel);
    }

    /**
     * 폰트 사이즈 구독
     * @param appViewModel 값을 DB에서 다시 출력
     */
    private void observeFontSize(AppViewModel appViewModel) {
        LiveData<TextRecord> fontSizeInfo = appViewModel.getTextRecord(66);
        // Bound to this activity's lifecycle, so each emission while it is active calls
        // applyFontSize.
        fontSizeInfo.observe(this, this::applyFontSize);
    }

    /**
     * 폰트 사이즈 DB 값을 적용하고 탭 세팅
     * @param setting 폰트사이즈 세팅값
     */
    private void applyFontSize(TextRecord setting) {
        if (setting == null) return;
        try {
            JSONObject jsonObject = new JSONObject(setting.getValueText());
            // The size goes into the static AppState.maxWordLength, shared beyond this screen; a
            // JSON object without the key yields 13.
            AppState.maxWordLength = jsonObject.optInt("couple_review_font_size", 13);
        } catch (Exception ignore) {
        }
        // Runs on every font-size emission, so the adapter, tab layout and listeners are
        // rebuilt each time. If the value is not valid JSON, the current size is kept.
        setupTabs();
    }

    /**
     * 안드로이드 탭 세팅
     */
    private void setupTabs() {
        // Each call makes a fresh adapter with new fragment instances and replaces the previous
        // adapter on the same pager.
        setupPagerAdapter(viewPager);

        TabLayout tabLayout = findViewById(R.id.htab_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // With flag "N" only the seq_type 2 page exists, so the collapsing header is cut to 130 dp
        // and the base review tab view is removed from layout.
        if ("N".equals(baseReviewFlag)) {
            CollapsingToolbarLayout ctl = findViewById(R.id.htab_collapse_toolbar);

            ViewGroup.LayoutParams params = ctl.getLayoutParams();
            params.height = AppUtils.dpToPx(getResources(), 130);
            ctl.setLayoutParams(params);

            findViewById(R.id.base_review_tab).setVisibility(View.GONE);
        }

        // 뒤로 가기 버튼 처리
        backButton = findViewById(R.id.ib_ab_left);

        leftTabButton = findViewById(R.id.IB_tab_left);
        rightTabButton = findViewById(R.id.IB_tab_right);
        leftTabButton.setBackground(ContextCompat.getDrawable(this, R.drawable.xml_btn_trans_bg_selector));
        rightTabButton.setBackground(ContextCompat.getDrawable(this, R.drawable.xml_btn_trans_bg_selector));

        leftTabText = findViewById(R.id.ATV_tab_left);
        rightTabText = findViewById(R.id.ATV_tab_right);

        // When sort_latest is true, page 0 opens and the custom tabs are painted at once;
        // otherwise page 1 is requested. With flag "N" the pager holds one page, so page 0 is then
        // the seq_type 2 list.
        Intent fromIntent = getIntent();
        boolean returnToRecent = fromIntent.getBooleanExtra("sort_latest", false);
        if (returnToRecent) {
            viewPager.setCurrentItem(0);
            highlightSelectedTab();
        } else {
            viewPager.setCurrentItem(1);
        }

        TabSwitchClickListener tabSwitchClickListener = new TabSwitchClickListener();
        backButton.setOnClickListener(view -> {
            finish();
        });
        leftTabButton.setOnClickListener(tabSwitchClickListener);
        rightTabButton.setOnClickListener(tabSwitchClickListener);

        // Selecting a tab moves the pager to the same index, then recolours the custom labels from
        // the pager's new position.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                highlightSelectedTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    //커스텀
    private class TabSwitchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Compares by reference against the buttons stored by the latest setupTabs call; a
            // click from any other view does nothing.
            if (v == leftTabButton) {
                viewPager.setCurrentItem(0);
            } else if (v == rightTabButton) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    //커스텀 탭 배경
    private void highlightSelectedTab() {
        // Page 0 gives the left label the green background with white text and the right one the
        // white background; any other index does the reverse.
        if (viewPager.getCurrentItem() == 0) {
            leftTabText.setTextColor(getResources().getColor(R.color.white));
            leftTabText.setBackgroundResource(R.drawable.bg_green_btn);
            rightTabText.setTextColor(getResources().getColor(R.color.text_black_4));
            rightTabText.setBackgroundResource(R.drawable.bg_white);
        } else {
            leftTabText.setTextColor(getResources().getColor(R.color.text_black_4));
            leftTabText.setBackgroundResource(R.drawable.bg_white);
            rightTabText.setTextColor(getResources().getColor(R.color.white));
            rightTabText.setBackgroundResource(R.drawable.bg_green_btn);
        }
    }

    //탭 페이지 붙이기
    private void setupPagerAdapter(ViewPager viewPager) {
        // seq_type tells the two review pages apart: 1 for the page added only when the flag is
        // "Y", 2 for the page that is always added.
        Bundle args1 = new Bundle();
        args1.putInt("seq_type", 1);

        Bundle args2 = new Bundle();
        args2.putInt("seq_type", 2);

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
        // state.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Flag "Y" gives pages [seq_type 1, seq_type 2]; any other value gives [seq_type 2] alone,
        // so that page moves from index 1 to index 0.
        if ("Y".equals(baseReviewFlag)) {
            adapter.addFragment(CoupleReviewFragment.newInstance(args1), "Title 1");
        }
        adapter.addFragment(CoupleReviewFragment.newInstance(args2), "Title 2");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles in two raw lists matched by index, so getItem and getPageTitle
     * for one position describe the same page.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();

        public TabPagerAdapter(@NonNull FragmentManager manager, int behavior) {
            super(manager, behavior);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Appends to both lists together so they stay the same length; the order of calls becomes
         * the page order.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    //뒤로 가기 버튼
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, closes the screen just as the custom back
        // button does.
        if( item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything keeps the options menu enabled but empty.
        return true;
    }
}
