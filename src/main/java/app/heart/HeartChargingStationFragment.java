/*
 * Hosts three pages, BuyHeartFragment, GatherHeartFragment and HeartHistoryFragment, in a
 * LoopViewPager and keeps the three tab labels and underlines in step with the selected page. The
 * third tab label also shows the user's heart count. newInstance stores the tab and focus values
 * in static fields. The adapter reads pendingFocus when it builds the gather page, and
 * onFragResume reads pendingTab to choose the starting tab. onResume either opens a pending item
 * page, throttled against AppState.lastSyncTime, or passes a one-time AppState.isRegistered signal
 * to the gather page; onFragResume repeats that signal check and then reloads the profile to
 * refresh the count.
 */
package app.heart;

import app.util.AppState;
import app.util.Logger;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.LoopViewPager;

import com.google.gson.JsonObject;

import app.profile.BaseFragment;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartChargingStationFragment extends BaseFragment implements View.OnClickListener{
	private HeartPagerAdapter pagerAdapter;
	public LoopViewPager	viewPager;

	/**
	 * Item id to open on the next resume; values above zero lead to navigation to page 38, and -1
	 * means nothing is pending.
	 */
	public int pendingOpenId = -1;
	/**
	 * One-shot request used by openReviewIfNeeded; sortLatest is passed along as the sort_latest
	 * extra.
	 */
	public boolean pendingOpenReview = false;
	public boolean sortLatest = true;
	/**
	 * Indexed by tab 0 to 2 and filled in initViews; index 2 also carries the heart count text.
	 */
	private TextView				heartTexts[] = new TextView[3];
	private ImageView				tabLines[] = new ImageView[3];

	/**
	 * Holds -1 until the first page change or selectTab call, so the first selectTab call is never
	 * skipped.
	 */
	private int currentTab = -1;

	/**
	 * Static, so the values set by newInstance are shared by every instance until the next
	 * newInstance call.
	 */
	private static int pendingTab = -1;
	private static int pendingFocus = 0;
	private boolean firstLoad = true;

	// HTTP Request
	private void loadMyProfile()
	{
		// The request is skipped when the fragment is detached, because the callback needs the
		// activity and string resources.
		if (!isAdded())
			return;

		ApiService apiService = ApiClient.getInstance().create(ApiService.class);

		// A positive stored user number is sent; otherwise UserInfo.stepCount is sent in its
		// place.
		int nUserNo = SomeDayPrefs.getUserNo(activity);

		final Call<JsonObject> read = apiService.checkSku("getMyProfile",
				nUserNo > 0 ? nUserNo : UserInfo.stepCount, "");
		showLoading();
		read.enqueue(new ApiCallback(activity, "getMyProfile") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject jObject) {
				super.onSuccess(jObject);
				resetDismissTimer();
				// A response can arrive after detaching, when getString would throw, so the result
				// is dropped in that case.
				if (!isAdded())
					return;
				try {
					// Kept in UserInfo.progressStep so refreshHeartCount can redraw the count
					// later without a request.
					UserInfo.progressStep = Integer.parseInt(jObject.getString("heart_cnt"));
					String strHeartCnt = String.valueOf(UserInfo.progressStep);
					strHeartCnt = BaseFragment.formatNumber(strHeartCnt);
					String myHeart = String.format(getString(R.string.heart_history), strHeartCnt);
					SpannableStringBuilder sb = new SpannableStringBuilder(myHeart);
					// Everything from character index 5 to the end of the formatted text is
					// colored red.
					sb.setSpan(new ForegroundColorSpan(0xFFFF0000), 5, myHeart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					heartTexts[2].setText(sb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public class HeartPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Filled by getItem at the wrapped index, so slot 1 holds the gather page once it is built
		 * and is null before that.
		 */
		public Fragment[] fragments = new Fragment[3];

		public HeartPagerAdapter(FragmentManager fm, int behavior) {
			super(fm, behavior);
		}

		@Override
		public int getCount()
		{
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return "OBJECT " + (position + 1);
		}

		@Override
		public Parcelable saveState()
		{
			// With the states array nulled, a restored adapter finds no saved page states, and
			// getItem builds fresh pages.
			Bundle bundle = (Bundle) super.saveState();
			// Drop the saved fragment states
			if(bundle != null)
				bundle.putParcelableArray("states", null);
			return bundle;
		}

		@Override
		public Fragment getItem(int position)
		{
			BaseFragment m_Page = null;

			// Pager position to page: 0 gives 2 (history), 1 gives 0 (buy), 2 gives 1 (gather), as
			// traced through wrapPosition.
			switch(wrapPosition(position,3))
			{
				case 0:
					m_Page = new BuyHeartFragment();
					m_Page.position = HeartChargingStationFragment.this.position;
					Log.i("SomeDay", "ViewPagerAdapter == case 0");
					break;
				case 1:
					// The gather page receives the static pendingFocus from the last newInstance
					// call as its faqTarget.
					m_Page = new GatherHeartFragment();
					m_Page.position = HeartChargingStationFragment.this.position;
					((GatherHeartFragment)m_Page).faqTarget = pendingFocus;
					Log.i("SomeDay", "ViewPagerAdapter == case 1");
					break;
				case 2:
					m_Page = new HeartHistoryFragment();
					m_Page.position = HeartChargingStationFragment.this.position;
					Log.i("SomeDay", "ViewPagerAdapter == case 2");
					break;
			}

			// Every page gets this fragment's own arguments bundle, including tab and focus.
			m_Page.setArguments(getArguments());
			fragments[wrapPosition(position,3)] = m_Page;
			return m_Page;
		}
	}

	/**
	 * Needs a non-null bundle; tab and focus are copied into the static fields before the instance
	 * exists, and missing keys read as 0.
	 */
	public static HeartChargingStationFragment newInstance(int position, Bundle bundle)
	{
		Log.i("SomeDay", "tab = " + bundle.getInt("tab"));
		pendingTab = bundle.getInt("tab");
		pendingFocus = bundle.getInt("focus");

		HeartChargingStationFragment f = new HeartChargingStationFragment();

		f.setArguments(bundle);
		f.position = position;

		return f;
	}

	/**
	 * Shifts a looping position back by one into the range 0 to a_Max-1: for a_Max 3, position 0
	 * gives 2, 1 gives 0, and 4 gives 0.
	 */
	private int wrapPosition(int position,int a_Max)
	{
		int caseposition = position - 1  < 0 ? position - 1 + a_Max : (position - 1) % a_Max;
		Log.i("case_position = ",""+caseposition);
		return caseposition;
	}

	/**
	 * Redraws the third tab label from the cached UserInfo.progressStep, with the same format and
	 * red span as loadMyProfile; activity and initViews must already be set.
	 */
	public void refreshHeartCount()
	{
		String strHeartCnt = String.valueOf(UserInfo.progressStep);
		strHeartCnt = BaseFragment.formatNumber(strHeartCnt);
		String myHeart = String.format(activity.getString(R.string.heart_history), strHeartCnt);
		SpannableStringBuilder sb = new SpannableStringBuilder(myHeart);
		sb.setSpan(new ForegroundColorSpan(0xFFFF0000), 5, myHeart.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		heartTexts[2].setText(sb);
	}

	public void selectTab(int a_Sel)
	{
		Logger.logDebug("onTabSelected , index : " + a_Sel);
		// Selecting the current tab again is ignored; onPageSelected also updates currentTab, so
		// swipes keep this check accurate.
		if (currentTab == a_Sel) {
			return;
		}

		currentTab = a_Sel;
		Log.i("SomeDay", "onFragmentResume() m_tap_100 = " + pendingTab);
		// The page change listener, not this method, recolors the labels once the pager moves.
		viewPager.setCurrentItem(currentTab);
	}

	public void openReviewIfNeeded() {
		if (pendingOpenReview) {
			// Cleared before the activity starts, so a second call does not open the review again.
			pendingOpenReview = false;
			Intent intent = new Intent(activity, CoupleReviewContainer.class);
			intent.putExtra("sort_latest", sortLatest);
			startActivity(intent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.heart_charging_station_temp, container,false);
		super.initFragment(view, inflater, container);
			super.setTitle(getString(R.string.heart_charging_station));
			super.setLeftButton(false, 0);
			super.setTabBarVisible(true);
			screenName = "HeartChargingStationFrag";
			// When AppState.isPaused is set, 50 dp of bottom padding is added to the root layout;
			// in the same state onResume shows the tab bar.
			if (AppState.isPaused) {
				view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
			}
			tracker.logActivity("screen",
					"onCreateView " + "HeartChargingStationFrag");

			viewPager = (LoopViewPager) view.findViewById(R.id.pager);

			// BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page in the resumed
			// state.
			pagerAdapter = new HeartPagerAdapter(getChildFragmentManager(),
					FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

			viewPager.setAdapter(pagerAdapter);

			viewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageSelected(int arg0) {
							arg0 += 1; // LoopViewPager reports the real page; what follows reads the looping position (real + 1)
							Logger.logError("onPageSelected " + wrapPosition(arg0,3));
							// After the shift, real page 0 maps to tab 0, 1 to 1 and 2 to 2, which
							// are the same indexes as heartTexts and tabLines.
							currentTab = wrapPosition(arg0,3);

							// The selected tab gets red text and a visible underline; the others
							// get grey text and an underline set to GONE.
							for (int i = 0; i < heartTexts.length; i++) {
								if (i == wrapPosition(arg0,3)) {
									heartTexts[i].setTextColor(Color
											.parseColor("#ff1e1d"));
									tabLines[i].setVisibility(View.VISIBLE);
								} else {
									heartTexts[i].setTextColor(Color
											.parseColor("#a0a0a0"));
									tabLines[i].setVisibility(View.GONE);
								}
							}
						}
					});

			return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logDebug("onResume, m_FaqStore : " + pendingOpenId);

		// Unless Logger.verbose is set, a resume within 2500 ms of a nonzero AppState.lastSyncTime
		// counts as too fast and the open is skipped; a later resume clears lastSyncTime.
		boolean isTooFast = false;
		if (pendingOpenId > 0) {
			if (!Logger.verbose && AppState.lastSyncTime > 0) {
				long now = System.currentTimeMillis();
				if (now - AppState.lastSyncTime < 2500) {
					isTooFast = true;
				} else {
					AppState.lastSyncTime = 0;
				}
			}
		}

		if (pendingOpenId > 0) {
			if (!isTooFast) {
				Bundle args = new Bundle();
				args.putInt("from", position);
				args.putInt("id_need_to_open", pendingOpenId);
				((MainActivity)getActivity()).navigateToPage(38, args);

				// Reset only after navigating, so a throttled resume leaves the id in place for
				// the next resume to retry.
				pendingOpenId = -1;
			}
		} else {
			try {
				// The flag is cleared before it is used, so only one of onResume and onFragResume
				// acts on it; the gather page then receives onButtonClick(4, true).
				if (AppState.isRegistered) {
					AppState.isRegistered = false;
					// fragments[1] stays null until the gather page is built, and the instanceof
					// check rejects that case.
					if (pagerAdapter != null && pagerAdapter.fragments != null && pagerAdapter.fragments.length >= 3) {
						Fragment fragment = pagerAdapter.fragments[1];
						if (fragment instanceof GatherHeartFragment)
							((GatherHeartFragment) fragment).onButtonClick(4, true);
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (AppState.isPaused)
			((MainActivity)activity).showTabBar();
	}

	@Override
	public void initViews(View v) {
		heartTexts[0] = (TextView) v.findViewById(R.id.tv_tab1);
		heartTexts[1] = (TextView) v.findViewById(R.id.tv_tab2);
		heartTexts[2] = (TextView) v.findViewById(R.id.tv_tab3);

		tabLines[0] = (ImageView) v.findViewById(R.id.iv_tab1_line);
		tabLines[1] = (ImageView) v.findViewById(R.id.iv_tab2_line);
		tabLines[2] = (ImageView) v.findViewById(R.id.iv_tab3_line);

		v.findViewById(R.id.ib_tab1).setOnClickListener(this);
		v.findViewById(R.id.ib_tab2).setOnClickListener(this);
		v.findViewById(R.id.ib_tab3).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		Logger.logError("onClick " + id);

		switch (id) {
			case R.id.ib_tab1: {
				selectTab(0);
				break;
			}
			case R.id.ib_tab2:
				selectTab(1);
				break;
			case R.id.ib_tab3: {
				// A null stored purchase value switches to tab 2 in place; any other value opens
				// page 7 with tab 2 in its bundle.
				PurchasePrefs purchasePrefs = new PurchasePrefs(activity);
				final String email = purchasePrefs.getPurchase();
				if (email == null) {
					selectTab(2);
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("tab",2);
					showPage(7, bundle);
				}
				break;
			}
		}
	}

	@Override
	public void onFragResume()
	{
		super.onFragResume();
		if (!isAdded())
			return;

		super.setTitle(getString(R.string.heart_charging_station));
		super.setLeftButton(false, 0);
		super.setTabBarVisible(true);

		Log.i("SomeDay", "onFragmentResume() m_tap0 = " + pendingTab);

		// Only a pendingTab of 1 or 2 is applied; 0 or any other value leaves the pager where it
		// is.
		if(pendingTab == 2) {
			selectTab(pendingTab);
		}else if(pendingTab == 1) {
			selectTab(pendingTab);
		} else {
			Log.i("SomeDay", "onFragmentResume() m_tap_else = " + pendingTab);
		}

		// Marks main tab 1, then handles the isRegistered signal as onResume does; an exception
		// here is logged and does not stop the profile reload below.
		try {
			((MainActivity)activity).selectTab(1);
			if (AppState.isRegistered) {
				AppState.isRegistered = false;
				if (pagerAdapter != null && pagerAdapter.fragments != null && pagerAdapter.fragments.length >= 3) {
					Fragment fragment = pagerAdapter.fragments[1];
					if (fragment instanceof GatherHeartFragment)
						((GatherHeartFragment) fragment).onButtonClick(4, true);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		// Fetches the heart count again on every fragment resume.
		loadMyProfile();
	}

}
