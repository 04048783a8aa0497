/*
 * Builds a two-page pager under a tab bar: page 0 is a TodaySomeFragment whose tab header has a
 * filter button, and page 1 is a SearchTabsFragment whose header shows a marker based on a stored
 * time. Selecting a page recolours both titles, records currentTabIndex and asks MainActivity to
 * hide or show its bars. Other screens reach the search page through public methods that cast page
 * 1 and forward the call. onCreateView and onViewCreated must run before the view fields are used,
 * and the resume paths read and reset shared AppState values.
 */
package app.search;

import app.util.SomeDayPrefs;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Logger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.NonSwipeViewPager;
import com.peldavio.someday.widget.AnyTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.profile.TodaySomeFragment;
import app.profile.BaseFragment;

public class MainTabFragment extends BaseFragment implements View.OnClickListener{
    /**
     * getItem returns the instance stored by addPage, and every cast in the outer class relies on
     * position 0 holding a TodaySomeFragment and position 1 a SearchTabsFragment.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        public void addPage(Fragment frg, String title) {
            fragments.add(frg);
            titles.add(title);
        }
    }


	public NonSwipeViewPager viewPager;
	private TabPagerAdapter	pagerAdapter = null;
	private ImageButton bellButton, scrollToTopButton;
	private AnyTextView notiCountText, scrollPositionText, totalAmountText;
	private LinearLayout scrollPositionLayout;

    /**
     * Mirrors the selected page (0 or 1); it is written only in onPageSelected, and onFragResume
     * reads it to decide whether to show the search bottom buttons.
     */
    public int currentTabIndex = 0;

	// newInstance constructor for creating fragment with arguments
	public static MainTabFragment newInstance(int page, Bundle args) {
		MainTabFragment fragmentFirst = new MainTabFragment();
		fragmentFirst.setArguments(args);
		// position comes from BaseFragment; onClick sends it under "from" when the bell opens
		// another page.
		fragmentFirst.position = page;
		return fragmentFirst;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab1, container, false);

		super.initFragment(view, inflater, container);

		// The bundle stays empty and becomes the arguments of the first page.
		Bundle bundle = new Bundle();

		// A view made again (back from a page above) keeps the pages the child manager restores.
		if (pagerAdapter == null) {
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), 1);
		pagerAdapter.addPage(TodaySomeFragment.newInstance(2, bundle), "오늘의 썸");
		pagerAdapter.addPage(new SearchTabsFragment(), "파워서치");
		}

		
		viewPager = view.findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);

        bellButton = (ImageButton) view.findViewById(R.id.IB_bell);
        notiCountText = (AnyTextView) view.findViewById(R.id.ATV_noti_cnt);
        bellButton.setOnClickListener(this);
		
		// The adapter is set first, so the tab layout builds one tab per page; getTabAt(0) and
		// getTabAt(1) below depend on there being exactly these two.
		final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);

		// Tab 0's header starts in the selected style, with the filter shown and a red title, to
		// match the pager's initial page 0.
		View view1 = getLayoutInflater().inflate(R.layout.tab_with_filter, null);
		view1.findViewById(R.id.LL_filter).setVisibility(View.VISIBLE);
		TextView title1 = (AnyTextView)view1.findViewById(R.id.ATV_title);
		title1.setText(R.string.today_some);
		title1.setTextColor(ContextCompat.getColor(activity, R.color.text_red));

        View view2 = getLayoutInflater().inflate(R.layout.tab_with_filter, null);
        view2.findViewById(R.id.LL_filter).setVisibility(View.GONE);
		TextView title2 = (AnyTextView)view2.findViewById(R.id.ATV_title);

		int chk_ps_menu = SomeDayPrefs.getCheckedPsMenu(activity);
		int cur_ts = (int) (System.currentTimeMillis() / 1000L);
		// Both values are in seconds, and the marker shows when nothing is stored (zero or less)
		// or the stored time is at most 604800 seconds (seven days) old. For example, a stored
		// 1000 with now 4600 shows it, but with now 701000 it stays hidden.
		if (chk_ps_menu <= 0 || cur_ts - chk_ps_menu <= (7*24*60*60)) {
			ImageView pstip=(ImageView) view2.findViewById(R.id.IV_ps_n);
			pstip.setVisibility(View.VISIBLE);
		}
		title2.setText(R.string.power_search_title);
		title2.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));

		LinearLayout filter = (LinearLayout)view1.findViewById(R.id.LL_filter);
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TodaySomeFragment) pagerAdapter.getItem(0)).openFilter();
			}
		});

		tabLayout.getTabAt(0).setCustomView(view1);
		tabLayout.getTabAt(1).setCustomView(view2);

		// The parameter named state is the selected page index; 0 selects the first page and any
		// other value is handled as the search page.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int state) {

				if(state == 0) {
					currentTabIndex = 0;

					tabLayout.getTabAt(0).getCustomView().findViewById(R.id.LL_filter).setVisibility(View.VISIBLE);
					AnyTextView t1 = (AnyTextView)tabLayout.getTabAt(0).getCustomView().findViewById(R.id.ATV_title);
					t1.setTextColor(ContextCompat.getColor(activity, R.color.text_red));

					AnyTextView t2 = (AnyTextView)tabLayout.getTabAt(1).getCustomView().findViewById(R.id.ATV_title);
					t2.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));

					if(activity instanceof MainActivity) {
						( (MainActivity)activity ).hideSearchBottomButtons();

						( (MainActivity)activity ).showTabBar();
					}
				}
				else {
					currentTabIndex = 1;
                    // The stored time is refreshed on every visit to the search page, but the
                    // marker check above runs only when the view is created.
                    SomeDayPrefs.initCheckedPsMenu(activity);

					tabLayout.getTabAt(0).getCustomView().findViewById(R.id.LL_filter).setVisibility(View.GONE);
					AnyTextView t1 = (AnyTextView)tabLayout.getTabAt(0).getCustomView().findViewById(R.id.ATV_title);
					t1.setTextColor(ContextCompat.getColor(activity, R.color.text_gray));
					AnyTextView t2 = (AnyTextView)tabLayout.getTabAt(1).getCustomView().findViewById(R.id.ATV_title);
					t2.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		return view;
	}

	/**
	 * A result of 0 means either the first inner tab or no view yet, and onFragResume cannot tell
	 * the two apart.
	 */
	public int getFilterState()
    {
        int ret = 0;

        // Returns 0 while the view, or the search tab's own view, has not been created yet.
        if(pagerAdapter != null && pagerAdapter.getItem(1).getView() != null)
        {
            ret = ((SearchTabsFragment)pagerAdapter.getItem(1)).getCurrentTabPosition();
        }

        return ret;
    }

    /**
     * The views used here are looked up in onViewCreated; called earlier, this throws a
     * NullPointerException. INVISIBLE keeps the position row's space, while GONE gives up the
     * button's space.
     */
    public void hideScrollControls(boolean fastScroll) {
        scrollPositionLayout.setVisibility(View.INVISIBLE);
        scrollToTopButton.setVisibility(View.GONE);
    }

    /**
     * Only actions 0 and 3 do anything; any other value is ignored.
     */
    public void dispatchTabAction(int action) {
        if(pagerAdapter != null) {
            if(action == 0) {
                ((SearchTabsFragment)pagerAdapter.getItem(1)).clickButtonA();
            }
            else if(action == 3) {
				((SearchTabsFragment)pagerAdapter.getItem(1)).clickButtonC();
            }
        }
    }

    public void refreshSearchTab() {
        if(pagerAdapter != null) {
            ((SearchTabsFragment)pagerAdapter.getItem(1)).refreshSearchTabFirst();
        }
    }

    public void resetSearchTab() {
        if(pagerAdapter != null) {
            ((SearchTabsFragment)pagerAdapter.getItem(1)).reloadSearchTab();
        }
    }

    public void updateScrollPosition(int pos, String totalcnt) {
	    // Turns a zero-based index into the shown number unless it already reaches the total. For
	    // example, pos 4 with "1,234" is parsed as 1234 and displayed as 5, while pos 1234 stays
	    // 1234. An empty total skips both the increment and the parse; a non-numeric total throws
	    // NumberFormatException.
	    if(!totalcnt.equals("") && pos < Integer.parseInt(totalcnt.replaceAll(",", ""))) pos++;

	    // With pos still 0, the previous position text is left as it was.
	    if (pos > 0) {
            scrollPositionText.setText(AppUtils.formatWithCommas(""+pos));
        }
	    totalAmountText.setText(" / "+totalcnt);
    }

    /**
     * The count badge is shown only for a positive count; hiding the bell also hides the badge.
     */
    void updateNotification(boolean isVisible, int cnt) {
		if(isVisible) {
			bellButton.setVisibility(View.VISIBLE);
			if(cnt > 0) {
				notiCountText.setVisibility(View.VISIBLE);
				notiCountText.setText(String.valueOf(cnt));
			}
			else {
				notiCountText.setVisibility(View.INVISIBLE);
			}
		}
		else {
			bellButton.setVisibility(View.INVISIBLE);
			notiCountText.setVisibility(View.INVISIBLE);
		}
	}

   public void showScrollControls(boolean fastScroll) {
        scrollPositionLayout.setVisibility(View.VISIBLE);
        scrollToTopButton.setVisibility(View.VISIBLE);
   }


	@Override
	public void onResume() {
		super.onResume();
		Logger.logError("Tab1 onResume");

		// Everything here runs only while AppState.isPaused is true.
		if(AppState.isPaused) {
			setActionBarVisible(false);

			updateNotification(true, app.noticeCount);

			if(getArguments() != null) {
				int next_frg = getArguments().getInt("next_frg_id", -1);
				Logger.logError("next_frg_id : " + next_frg);
                // The arguments are never cleared here, so a next_frg_id of 202 switches to page 1
                // on every such resume; the switch is posted 100 ms later on the main looper.
                if(next_frg == 202) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(1);
                        }
                    }, 100);
                }
            }
		}
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These scroll views exist only after onViewCreated, so showScrollControls,
        // hideScrollControls and updateScrollPosition need it to have run.
        scrollPositionLayout = (LinearLayout) view.findViewById(R.id.LL_scroll_position);
        scrollPositionText = (AnyTextView) view.findViewById(R.id.ATV_scroll_position);
        totalAmountText = (AnyTextView) view.findViewById(R.id.ATV_total_amount);
        scrollToTopButton = (ImageButton) view.findViewById(R.id.IB_scroll_to_top);
        // The scroll-to-top button refreshes the current inner tab of the search page.
        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchTabsFragment)pagerAdapter.getItem(1)).refreshCurrentTab();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the bell is handled; it opens page 41 with this fragment's position and hides the
        // search bottom buttons.
        if(v == bellButton) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", position);
            if(activity instanceof MainActivity) {
                ((MainActivity) activity).navigateToPage(41, bundle);
                ((MainActivity)activity).hideSearchBottomButtons();
            }
        }
    }

    @Override
	public void onFragResume() {
		super.onFragResume();

		if(pagerAdapter != null) {
			((TodaySomeFragment)pagerAdapter.getItem(0)).onFragResume();

		    // A code of -1 or more counts as a pending result: it is applied once and reset to -2.
		    // For example, code 3 with wordCount 0 refreshes with 3 and then runs action 3, and
		    // the next call skips this block.
		    if(AppState.lastResultCode >= -1) {
				((SearchTabsFragment)pagerAdapter.getItem(1)).refreshSortedTab(AppState.lastResultCode);
				AppState.lastResultCode = -2;

				if(AppState.wordCount == 0) {
					dispatchTabAction(3);
				}
				else {
					AppState.wordCount = 0;
				}
			}
		}


		if(AppState.isPaused) {

			setActionBarVisible(false);
			int filterState = getFilterState();

			// The search bottom buttons come back only on page 1 when getFilterState returns 0.
			if(currentTabIndex == 1 && filterState == 0) {
			    if(activity instanceof MainActivity)
                    ((MainActivity)activity).showSearchBottomButtons();
            }
		}
	}

}
