/*
 * Hosts a four-tab profile editor in a LoopViewPager and acts as the hub between the tab bar, the
 * title bar and the child pages. The tab buttons, page swipes and onResume all go through
 * highlightTab, which restyles the tabs, moves the pager and decides whether the right "complete"
 * text shows. loadProfile stores the server reply in profileJson. Page changes and prompts forward
 * it to the page's fragment, so child pages get no data until a load has succeeded. The adapter
 * keeps its own array of the live page fragments, which every lookup by tab index uses.
 */
package app.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.LoopViewPager;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab arrays and the adapter's fragment array are all sized to the four tabs, so tab indexes
 * run 0 to 3.
 */
public class ProfileModifyFragment extends BaseFragment implements View.OnClickListener {

	private LoopViewPager pager;
	private ProfileTabPagerAdapter pagerAdapter;
	private TextView[] tabTitles = new TextView[4];
	private ImageView[] tabLines = new ImageView[4];
	private final int tabCount= 4; // total number of tabs

	public JSONObject profileJson; // 서버 데이터

	String heartPolicyText1;
	String heartPolicyText2;
	String heartPolicyText3;

	private boolean examMsgShown; // exam message alert already shown for this fragment

	public static ProfileModifyFragment newInstance(int i, Bundle b) {
		ProfileModifyFragment listFragment = new ProfileModifyFragment();
		listFragment.setArguments(b);
		listFragment.position = i;
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_modify, container, false);
		// highlightTab below dereferences tabTitles, tabLines and pager, so they must already be
		// filled, as initViews does, by the time it runs.
		super.initFragment(view, inflater, container);

		super.setTitle(getString(R.string.profile_modify2));

		super.setTabBarVisible(true); // 하단 버튼 바 표시
		super.setLeftButton(true, R.drawable.ic_left_arrow); // 왼쪽 버튼 셋팅

		// A "selected_tab" missing from the arguments reads as 0, so the first tab is chosen.
		if(getArguments() != null) {
			int selectedTab = getArguments().getInt("selected_tab");
			highlightTab(selectedTab);
		}

		if(AppState.isPaused) {
			view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
		}

		screenName = "ProfileModifyFragment";
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The title-bar setters run again here because another page may have changed the shared
		// bar while this one was hidden.
		super.onFragResume();

		super.setTitle(getString(R.string.profile_modify2));
		super.setTabBarVisible(true); // 하단 버튼 바 표시
		super.setLeftButton(true, R.drawable.ic_left_arrow); // 왼쪽 버튼 셋팅
		super.setRightButton(false, 0, false, ""); // 오른쪽 버튼 셋팅

		// 하트 정책 내용 가져오기
		loadHeartPolicy();

		// This runs after setRightButton so that the "complete" text highlightTab sets for tabs 1
		// and 2 is the last word on the right button.
		highlightTab(pager.getCurrentItem());
	}

	@Override
	public void initViews(View view) {
		tabTitles[0] = view.findViewById(R.id.tv_tab1);
		tabTitles[1] = view.findViewById(R.id.tv_tab2);
		tabTitles[2] = view.findViewById(R.id.tv_tab3);
		tabTitles[3] = view.findViewById(R.id.tv_tab4);

		tabLines[0] = view.findViewById(R.id.iv_tab1_line);
		tabLines[1] = view.findViewById(R.id.iv_tab2_line);
		tabLines[2] = view.findViewById(R.id.iv_tab3_line);
		tabLines[3] = view.findViewById(R.id.iv_tab4_line);

		// The tabs' pages live on in the child fragment manager when this page's view goes (another page shown over it), so
		// its view made again on coming back keeps the adapter that holds them.
		if (pagerAdapter == null) pagerAdapter = new ProfileTabPagerAdapter(getChildFragmentManager(), 1);
		pager = (LoopViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int position) {
				highlightTab(position);

				// Until loadProfile has stored a reply, switching pages only restyles the tabs and
				// pushes nothing to the child page.
				if(profileJson == null) return;

				Fragment fragment = pagerAdapter.getFragment(position);

				// Each tab's fragment takes the data through its own method; tab 2 only re-checks
				// its required fields and is not given profileJson.
				switch(position) {
					case 0: ((ProfileInterviewModifyFragment)fragment).onParentDataReady(profileJson); break;
					case 1: ((ProfileLifeModifyFragment)fragment).applyLifeData(profileJson); break;
					case 2: ((PhysicalModifyFragment)fragment).checkAcademicAbilityJobRequired(); break;
					case 3: ((ProfileMindModifyFragment)fragment).onSurveyChanged(profileJson); break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		view.findViewById(R.id.ib_tab1).setOnClickListener(this);
		view.findViewById(R.id.ib_tab2).setOnClickListener(this);
		view.findViewById(R.id.ib_tab3).setOnClickListener(this);
		view.findViewById(R.id.ib_tab4).setOnClickListener(this);

		// examMsgShown is a field, so the alert appears once per fragment instance even though
		// initViews runs again each time the view is recreated.
		String msg = getArguments().getString("exam_msg");
		if(!examMsgShown && !TextValidator.isEmpty(msg)) {
			examMsgShown = true;
			DialogHelper helper = new DialogHelper();
			helper.showAlert(getContext(), msg);
		}
	}

	@Override
	public void clearNoticeBox() {
		// Only the life and physical tabs react; on tabs 0 and 3 this does nothing.
		Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
		if(pager.getCurrentItem() == 1) {
			((ProfileLifeModifyFragment) fragment).submitOrLoad();

		}else if(pager.getCurrentItem() == 2) {
			((PhysicalModifyFragment) fragment).checkCertificateStatus();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			// Each button maps to its tab index, and highlightTab also moves the pager there.
			case R.id.ib_tab1:
				// 탭 1
				highlightTab(0);
				break;
			case R.id.ib_tab2:
				// 탭 2
				highlightTab(1);
				break;
			case R.id.ib_tab3:
				// 탭 3
				highlightTab(2);
				break;
			case R.id.ib_tab4:
				// 탭 4
				highlightTab(3);
				break;

		}
	}

	private void highlightTab(int index) {
		// An index outside 0..3 greys every tab and leaves the pager where it is.
		for(int i = 0; i < tabTitles.length; i++) {
			if(i == index) {
				tabTitles[i].setTextColor(Color.parseColor("#ff1e1d"));
				tabLines[i].setVisibility(View.VISIBLE);

				pager.setCurrentItem(i);

			}else {
				tabTitles[i].setTextColor(Color.parseColor("#a0a0a0"));
				tabLines[i].setVisibility(View.GONE);
			}
		}

		if(index == 1 || index ==2) {
			super.setRightText(true, getString(R.string.complete));
		}else {
			super.setRightText(false, getString(R.string.complete));
		}

		// The instanceof check also skips the prompt while the physical page has not been
		// instantiated and its slot is still null.
		if(index == 2) {
			Fragment fragment = pagerAdapter.getFragment(2);
			if(fragment instanceof PhysicalModifyFragment) {
				if(profileJson != null) {
					((PhysicalModifyFragment) fragment).checkCertificationPrompt(profileJson);
				}
			}
		}
	}

	/**
	 * validate  each page
	 * @return true : validation was needed. it can't pass validation
	 * 		   false : just leave page
	 */
	public boolean validateCurrentPage() {

		// Return value per tab: 0 always passes, 1 and 2 defer to the page, 3 refreshes the survey
		// view from profileJson and passes, and any other position returns true.
		Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());

		switch(pager.getCurrentItem()) {
			case 0: return false;
			case 1: return ((ProfileLifeModifyFragment)fragment).handleBackPressed();
			case 2: return ((PhysicalModifyFragment)fragment).handleBackPress();
			case 3: ((ProfileMindModifyFragment)fragment).onSurveyChanged(profileJson); return false;
		}
		return true;
	}

	public boolean hasUnsavedChanges() {
		// Before the view exists pager is null and the answer is false.
		if(pager != null) {
			Fragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
			switch(pager.getCurrentItem()) {
				case 1: return ((ProfileLifeModifyFragment)fragment).modified;
				case 2:
					// For the physical tab the page's saved flag is what gets reported.
					return ((PhysicalModifyFragment)fragment).saved;
				case 3: ((ProfileMindModifyFragment)fragment).onSurveyChanged(profileJson); break;
			}
		}

		return false;
	}

	public void loadProfile(ProfileLoadListener listener) {
		// API 호출
		final ApiService api = ApiClient.getClient().create(ApiService.class);
		// The request sends UserInfo.stepCount in two parameters and zero in the last two.
		Call<com.google.gson.JsonObject> call = api.getProfileView("user/get_user_profile_v2", UserInfo.stepCount, UserInfo.stepCount,0,0);
		showLoading();
		call.enqueue(new ApiCallback(activity, "user/get_user_profile_v2") {

			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);

				// The loading indicator is released on both paths, but the listener is called only
				// on success.
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);

				resetDismissTimer();

				// Stored before the listener runs, so the listener and later page selections both
				// see the new data.
				profileJson = json;

				listener.onLoaded(json);
			}
		});
	}

	public interface ProfileLoadListener{
		public void onLoaded(JSONObject json);
	}

	public class ProfileTabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

		/**
		 * Indexed by wrapped tab position; a slot stays null until that page has been created or
		 * restored.
		 */
		public Fragment[] fragments = new Fragment[tabCount];

		public ProfileTabPagerAdapter(androidx.fragment.app.FragmentManager fm, int behavior) {
			super(fm, behavior);
		}

		@Override
		public int getCount() {
			return tabCount;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment frag = null;

			// Position is wrapped into the tab range before choosing the page, so LoopViewPager's
			// positions map onto the four tabs.
			switch(LoopViewPager.wrapPosition(position, tabCount)) {
				case 0:
					frag = new ProfileInterviewModifyFragment();break;
				case 1:
					frag = new ProfileLifeModifyFragment();break;
				case 2:
					frag = new PhysicalModifyFragment();
					frag.position = ProfileModifyFragment.this.position;
					break;
				case 3:
					frag = new ProfileMindModifyFragment();break;
			}

			// Every child page receives this fragment's argument bundle; the physical page also
			// inherits this fragment's position.
			frag.setArguments(getArguments());
			fragments[LoopViewPager.wrapPosition(position, tabCount)] = frag;
			return frag;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentStatePagerAdapter can restore pages from saved state without calling
			// getItem, so the array is refilled here as well.
			Object item = super.instantiateItem(container, position);
			fragments[LoopViewPager.wrapPosition(position, tabCount)] = (Fragment) item;
			return item;
		}

		public Fragment getFragment(int index) {
			return fragments[index];
		}
	}

	// 하트 정책
	private void loadHeartPolicy() {

		final ApiService api = ApiClient.getClient().create(ApiService.class);
		Call<com.google.gson.JsonObject> call = api.getSexCount("heart_savelist", UserInfo.genderCode);
		call.enqueue(new ApiCallback(activity, "heart_savelist") {

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);

				try {
					// The value is discarded, but a missing "result_msg" throws and skips the rest
					// of the parsing.
					json.getString("result_msg");

					// The reply holds one object per policy under the keys "1", "2" and "3", each
					// with a "heart_cnt".
					JSONObject policy1 = json.getJSONObject("1"); // 정책 1
					JSONObject policy2 = json.getJSONObject("2"); // 정책 2
					JSONObject policy3 = json.getJSONObject("3"); // 정책 3

					String policyHeartCnt1 = policy1.getString("heart_cnt"); // 정책 1 하트 개수
					String policyHeartCnt2 = policy2.getString("heart_cnt"); // 정책 2 하트 개수
					String policyHeartCnt3 = policy3.getString("heart_cnt"); // 정책 3 하트 개수

					// If any key is missing the JSONException leaves all three texts at their
					// previous values, null before the first success.
					heartPolicyText1 = "모든 인터뷰에 답변하시면 하트 " + policyHeartCnt1 + "개를 드려요!";
					heartPolicyText2 = "진단을 받으시면 하트 " + policyHeartCnt2 + "개를 드려요!\n3분이면 OK!";
					heartPolicyText3 = "4개 참여 시마다 하트 " + policyHeartCnt3 + "개를 드려요!";

					Log.i("SomeDay", "policyHeartCnt1 = " + heartPolicyText1);
					Log.i("SomeDay", "policyHeartCnt2 = " + heartPolicyText2);
					Log.i("SomeDay", "policyHeartCnt3 = " + heartPolicyText3);
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.logException(e);
				}
			}
		});
	}

	public void refreshTab4() {
		// Assumes the mind tab has been instantiated; getFragment returns null otherwise.
		ProfileMindModifyFragment fragment = (ProfileMindModifyFragment) pagerAdapter.getFragment(3);
		fragment.refreshDiagnosisView();
	}

	public void updateBasicInfo(int pos) {
		Fragment fragment = pagerAdapter.getFragment(0);
		((ProfileInterviewModifyFragment)fragment).resetItem(pos);
	}

	/** The love-style test (page 29) done: its result (11) is shown again on the mind tab. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 29 && resultCode == 11) refreshTab4();
	}
}
