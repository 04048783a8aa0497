package app.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import banner.BannerPresenter;
import loading.LoadingIndicator;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.search.MainTabFragment;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PurchasePrefs;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.util.WindowFlags;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.util.AutoScrollViewPager;
import com.peldavio.someday.widget.AnyTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.ActionListener
{
	private ArrayList cardItems;
	private String statusText;
	private ArrayList bannerItems;
	private int collapsedHeight;
	private int expandedHeight;
	private int accentColor;
	private ListView listView;
	private int bannerCount2;
	private View headerView;
	private AutoScrollViewPager bannerPager;
	private View footerView;
	private LinearLayout holdingLayout;
	private TextView dateText;
	private ViewStub bannerStub;
	private LinearLayout filterLayout;
	private View emptyView;
	private TextView remainView;
	private View charmBannerView;
	private View bottomView;
	private AnyTextView charmTitleText;
	private AnyTextView charmDescText;
	private CardAdapter adapter;
	private ArrayList matchedUsers;
	private LinearLayout bannerContainer;
	private ArrayList bannerViews;
	private BannerPresenter dataSource;
	private ArrayList dotViews;
	private Handler autoScrollHandler;
	private Handler uiHandler;
	private LinearLayout indicatorLayout;
	private AnyTextView ageMinView;
	private int currentPage;
	private AnyTextView ageMaxView;
	private int pageCount;
	private AnyTextView regionView;
	private int currentPage2;
	private AnyTextView countView;
	private AnyTextView priceView;
	private AnyTextView timerView;
	private LinearLayout holdingRoot;
	private AnyTextView statusView;
	private ViewStub csStub2;
	private TextView remainTimeText;
	private ImageButton prevButton;
	private int bannerPosition;
	private ImageButton nextButton;
	private int bannerSize;
	final String[] weekdayNames = {"일", "월", "화", "수", "목", "금", "토"};
	private boolean loading = false;
	private int listMode = 0;
	private TextView countdownView = null;
	private StringBuilder headerBuilder = null;
	private StringBuilder dateBuilder = null;
	private SpannableStringBuilder countdownText = null;
	private int colorCancel = 0;
	private int colorSelected = 0;
	private int colorGray = 0;
	private int delayMs = 17;
	private boolean autoRefresh = true;
	private StringBuilder csBuilder1 = null;
	private StringBuilder csBuilder2 = null;
	private int currentLevel = 0;
	private int updateAlertLimit = 1;
	private String primaryText = "";
	private String secondaryText = "";
	private boolean holding = false;
	private int currentPage1 = 0;
	private boolean csShown = false;
	private int cardLimit = 0;
	private int cardHeight2 = 0;
	private int cardHeight3 = 0;
	
	@Override
	public void J0(Bundle savedInstanceState)
	{
		super.J0(savedInstanceState);
		
		// currentLevel holds the row layout id that CardAdapter inflates. It is set once, so every
		// recycled row shares one layout.
		if (UserInfo.genderCode == 2)
		{
			currentLevel = R.layout.item_today_some_for_female;
		}
		else
		{
			currentLevel = R.layout.item_today_some;
		}
		
		cardHeight2 = ScreenUtils.dpToPx(activity, -2);
		cardHeight3 = ScreenUtils.dpToPx(activity, -4);
		String invisibleUsers = SomeDayPrefs.getInvisibleUsers(activity);
		// Splitting an empty stored value yields one empty entry, so this list is never empty and
		// the expiry check below always runs.
		matchedUsers = new ArrayList<>(Arrays.asList(invisibleUsers.split(",")));
		
		if (matchedUsers.size() > 0)
		{
			// The hidden-user list expires five minutes after it was stored
			long addedTime = SomeDayPrefs.getInvisibleUserAddedTime(activity);
			// An added time of 0 or less skips expiry, so a list with no stored timestamp is kept.
			if (addedTime > 0 && (System.currentTimeMillis() - addedTime) > 1000 * 60 * 5) {
				SomeDayPrefs.clearInvisibleUsers(activity);
				matchedUsers.clear();
			}
		}
		SomeDayPrefs.resetTempNo(activity);
		
		colorCancel = ContextCompat.getColor(activity, R.color.text_red);
		colorSelected = ContextCompat.getColor(activity, R.color.text_red2);
		colorGray = ContextCompat.getColor(activity, R.color.someday_blue);
		
		cardItems = new ArrayList();
		bannerItems = new ArrayList();
		bannerViews = new ArrayList();
		dotViews = new ArrayList();
		
		csBuilder1 = new StringBuilder("남은 시간 ");
		csBuilder2 = new StringBuilder();
		dateBuilder = new StringBuilder();
		headerBuilder = new StringBuilder();
		countdownText = new SpannableStringBuilder();
		
		// These handlers hold the fragment through a WeakReference, so queued messages do not keep
		// a discarded fragment alive.
		autoScrollHandler = new CountdownHandler(this);
		uiHandler = new TickHandler(this);
		
		collapsedHeight = ScreenUtils.dpToPx(activity, 127);
		expandedHeight = ScreenUtils.dpToPx(activity, 165);
		
		if (ScreenUtils.getScreenWidth(activity) <= 360)
		{
			holding = true;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		if (AppState.isPaused)
		{
			view = inflater.inflate(R.layout.fragment_today_some_ps, container, false);
		}
		else
		{
			view = inflater.inflate(R.layout.fragment_today_some, container, false);
		}
		
		super.initFragment(view, inflater, container);
		this.screenName = "TodaySomeFrag";
		this.dataSource = new LoadingIndicator(this.app, 20);
		
		return view;
	}
	
	public void matchCharmRate(int i)
	{
		PurchasePrefs prefsManager = new PurchasePrefs(activity);
		retrofit2.Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getInstance().create(ApiService.class))
				.createPurchase("matchCharmRateTop", UserInfo.stepCount, "", i, prefsManager.getPrefs().getString("matched_partners_expected", ""));
		
		// Both the failure and success callbacks call resetDismissTimer, so the loading state
		// shown here is closed on either outcome.
		showLoading();
		call.enqueue(new ApiCallback(app, "matchCharmRateTop")
		{
			@Override
			public void onFailure(retrofit2.Call call, Throwable t)
			{
				super.onFailure(call, t);
				
				TodaySomeFragment.this.resetDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject res)
			{
				super.onSuccess(res);
				TodaySomeFragment.this.resetDismissTimer();
				// The expected-partners value is cleared only on success, so after a failed
				// request it is still stored and sent again next time.
				new PurchasePrefs(activity).savePref("matched_partners_expected", null);
				
				try
				{
					int matchState = res.getInt("match_status");
					
					if (matchState == 0)
					{
						MainActivity.isPurchaseDone = false;
						AppState.isPromoShown = false;
						AppState.resetSession();
						setPendingPage(TodaySomeFragment.this, 0);
						requestUpdate(TodaySomeFragment.this);
					}
					else if (matchState == 1)
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
					else if (matchState == 2)
					{
						Bundle bundle = new Bundle();
						
						bundle.putInt("from", 2);
						bundle.putString("sku", "charm_point_top");
						
						((MainActivity)TodaySomeFragment.this.C()).navigateToPage(6, bundle);
					}
					else if (matchState == 4)
					{
						Toast.makeText(app, "현재 매칭 가능한 회원이 존재하지 않습니다", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException ex)
				{
					ex.printStackTrace();
					Logger.logException(ex);
				}
			}
		});
	}
	
	public void requestSomePlusMatch(int count, int option)
	{
		ApiService service = (ApiService) ApiClient.getInstance().create(ApiService.class);
		retrofit2.Call<com.google.gson.JsonObject> call = service.sendPresent("matchSomePlus", UserInfo.stepCount, "3", count, option);
		
		// This is a static timestamp shared by every caller. A repeat within 2000 ms returns
		// before showLoading and before the call is enqueued, and a blocked repeat does not extend
		// the window.
		if (AppState.cacheTimestamp == 0)
		{
			AppState.cacheTimestamp = System.currentTimeMillis();
		}
		else
		{
			if (System.currentTimeMillis() - AppState.cacheTimestamp < 2000)
			{
				tracker.logActivity("api", "matchSomePlus in 2sec again : TodaySomeFragment");
				return;
			}
			
			AppState.cacheTimestamp = System.currentTimeMillis();
		}
		
		showLoading();
		call.enqueue(new ApiCallback(app, "matchSomePlus")
		{
			@Override
			public void onFailure(retrofit2.Call call, Throwable t)
			{
				super.onFailure(call, t);
				
				TodaySomeFragment.this.resetDismissTimer();
			}
			
			@Override
			public void onSuccess(JSONObject res)
			{
				super.onSuccess(res);
				TodaySomeFragment.this.resetDismissTimer();
				
				try
				{
					int matchState = res.getInt("match_status");
					
					Logger.logError("getPaidMatchingUsers_response = " + res.toString());
					Logger.logError("getPaidMatchingUsers_matchingState = " + matchState);
					
					if (matchState == 0)
					{
						MainActivity.isPurchaseDone = false;
						AppState.isPromoShown = false;
						AppState.resetSession();
						setPendingPage(TodaySomeFragment.this, 0);
						requestUpdate(TodaySomeFragment.this);
					}
					else if (matchState == 1)
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
					else if (matchState == 2)
					{
						Bundle bundle = new Bundle();
						
						bundle.putInt("from", 2);
						bundle.putString("sku", "today_some");
						
						((MainActivity)TodaySomeFragment.this.C()).navigateToPage(6, bundle);
					}
					else if (matchState == 4)
					{
						Toast.makeText(app, "현재 매칭 가능한 회원이 존재하지 않습니다", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(app, res.getString("match_msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException ex)
				{
					Logger.logException(ex);
					ex.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void Q0()
	{
		// Clearing headerView makes the next e1 call inflate and attach a fresh header.
		charmBannerView = null;
		bottomView = null;
		charmTitleText = null;
		charmDescText = null;
		headerView = null;
		listView = null;
		footerView = null;
		remainTimeText = null;
		prevButton = null;
		nextButton = null;
		emptyView = null;
		countdownView = null;
		remainView = null;
		
		super.Q0();
	}
	
	public void openFilter()
	{
		if (csShown)
		{
			// When csShown is set, the filter reloads the list with cardLimit 2 instead of opening
			// the filter page.
			cardLimit = 2;
			loadMatchList2();
		}
		else
		{
			Bundle bundle = new Bundle();
			bundle.putInt("from", position);
			bundle.putInt("screen_width", ScreenUtils.getScreenWidth(activity));
			bundle.putInt("some_age_min", pageCount);
			bundle.putInt("some_age_max", currentPage2);
			if (activity instanceof MainActivity)
			{
				((MainActivity)activity).navigateToPage(48, bundle);
			}
		}
		
	}
	
	@Override
	public void Z0()
	{
		super.Z0();
		
		
		// A null token removes every pending message, ending both repeating loops.
		autoScrollHandler.removeCallbacksAndMessages(null);
		uiHandler.removeCallbacksAndMessages(null);
		
		if (bannerPager != null)
		{
			bannerPager.stopAutoScroll();
		}
	}
	
	@Override
	public void e1()
	{
		super.e1();
		
		if (AppState.isPaused)
		{
			setTitle("매칭");
			if (X() != null)
			{
				((MainTabFragment)X()).hideScrollControls(false);
			}
		}
		else
		{
			super.setTitle(l0(R.string.today_some));
		}
		
		super.setLeftButton(false, 0);
		super.setRightButton(true, R.drawable.ic_bell, true, (app.noticeCount > 0) ? ("" + app.noticeCount) : "");
		
		WindowFlags.preventScreenshot(activity);
		
		// The header is inflated and added only once per view lifetime. It is added before
		// setAdapter, which older ListView versions require.
		if (headerView == null)
		{
			headerView = View.inflate(activity, R.layout.item_today_some_header, null);
			listView = rootView.findViewById(R.id.listView);
			
			listView.addHeaderView(headerView);
			
			bindViews(headerView);
			bindHeaderViews();
		}
		
		if (adapter == null)
		{
			adapter = new CardAdapter(C(), cardItems);
			listView.setAdapter(adapter);
		}
		
		activity.findViewById(R.id.LL_filter).setOnClickListener(this);
		
		if (bannerPager != null)
		{
			bannerPager.startAutoScroll();
		}
		
		// Each post starts a self-reposting chain in the handler. Z0 removing all messages is what
		// stops it.
		autoScrollHandler.sendEmptyMessageDelayed(0, delayMs);
		uiHandler.sendEmptyMessageDelayed(0, 10);
		
		Calendar calendar = Calendar.getInstance();
		// Before noon (AM_PM 0) the previous day is shown, so the displayed date rolls over at
		// noon. At 09:00 on 3/5 the text is 3/4.
		if (calendar.get(Calendar.AM_PM) == 0) calendar.add(Calendar.DATE, -1);
		
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes weekdayNames from 0 to
		// 6.
		dateText.setText(String.format("%d/%d(%s)", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE), weekdayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]));
		
		// The pending charge counters are dispatched in priority order and zeroed after use, so a
		// later e1 call does not repeat the purchase request.
		if (MainActivity.todaySomeCharge >= 1)
		{
			loadBannerList();
			requestSomePlusMatch(MainActivity.todaySomeCharge, -1);
			MainActivity.todaySomeCharge = 0;
		}
		else if (MainActivity.charmPointCharge >= 1)
		{
			matchCharmRate(MainActivity.charmPointCharge);
			MainActivity.charmPointCharge = 0;
		}
		else
		{
			if (AppState.isPromoShown)
			{
				loadBannerList();
				this.currentPage1 = 0;
				cardLimit = 1;
				loadMatchList2();
			}
			else
			{
				currentPage1 = 0;
				loadTodayCards();
			}
		}
		
		accentColor = Color.parseColor("#517DFF");
		bannerCount2 = ScreenUtils.dpToPx(activity, 124);
		
		LiveData li = viewModel.getTextRecord(60);
		li.observe(o0(), textRecord -> onDataUpdate5(this, li, (TextRecord) textRecord));
		
		viewModel.getTextRecord(74).observe(o0(), textRecord -> onDataUpdate2(this, (TextRecord) textRecord));
		
		viewModel.getTextRecord(UserInfo.genderCode == 2 ? 52 : 51).observe(o0(), textRecord -> onDataUpdate1(this, (TextRecord) textRecord));
		
		viewModel.getTextRecord(UserInfo.genderCode == 2 ? 54 : 53).observe(o0(), textRecord -> onDataUpdate4(this, (TextRecord) textRecord));
		
		LiveData li2 = viewModel.getTextRecord(66);
		li2.observe(o0(), textRecord -> onDataUpdate0(this, li2, (TextRecord) textRecord));
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		this.listView = rootView.findViewById(R.id.listView);
		this.listView.setNestedScrollingEnabled(true);
	}
	
	@Override
	public void initViews(View view)
	{
		csStub2 = view.findViewById(R.id.view_no_cards_stub);
	}
	
	@Override
	public void onClick(View view)
	{
		Bundle bundle = new Bundle();
		
		int id = view.getId();
		
		if (id == R.id.btnButton02)
		{
			Intent intent = new Intent(activity, CoupleReviewContainer.class);
			startActivity(intent);
		}
		else if (id == R.id.btnButton01)
		{
			bundle.putInt("from", position);
			
			if (activity instanceof MainActivity)
			{
				((MainActivity)activity).navigateToPage(8, bundle);
			}
		}
		else if (id == R.id.LL_filter)
		{
			openFilter();
		}
		else if (id == R.id.ib_photo_charm)
		{
			fetchNextPhotoCharmTarget();
		}
		else if (id == R.id.ib_cancel_holding)
		{
			cancelHolding();
		}
	}
	
	@Override
	public void clearNoticeBox()
	{
		Bundle bundle = new Bundle();
		bundle.putInt("from", position);
		
		if (activity != null)
		{
			// autoRefresh stays false while the notice page is open; onFragResume sets it back to
			// true.
			autoRefresh = false;
			
			((MainActivity)activity).navigateToPage(41, bundle);
		}
	}
	
	// Each step shows its popup when it applies, otherwise moves on to the next step
	public void showPopupStep(int requestCode)
	{
		if (requestCode == 1)
		{
			if (!AppState.isAdShown && AppState.currentPage == -1)
			{
				loadLimitedOffer();
			}
			else if (AppState.currentPage > 0)
			{
				bindOfferLayout(false);
			}
			else
			{
				showPopupStep(2);
			}
		}
		else if (requestCode == 2)
		{
			if (AppState.itemExpPopupLimit > SomeDayPrefs.getItemExpPopupCountToday(activity) && !AppState.expPopupShown)
			{
				loadExpPopup();
			}
			else
			{
				showPopupStep(3);
			}
		}
		else if (requestCode == 3)
		{
			boolean valid = !SomeDayPrefs.isCheckedPartnerAmountDecreaseReward(activity);
			// A regionText ordering before this literal marks the reward as checked for good, so
			// later calls skip straight to invalid.
			if (valid && UserInfo.regionText.compareTo("2019-01-01") < 0)
			{
				SomeDayPrefs.setCheckedPartnerAmountDecreaseReward(activity, true);
				valid = false;
			}
			// Only genderCode 1 can keep valid true; every other user reaches checkAvailablePopup
			// with valid false.
			if (valid && UserInfo.genderCode == 1)
			{
				valid = true;
			}
			else
			{
				valid = false;
			}
			
			int condition2 = 0;
			
			if (valid)
			{
				condition2 = SomeDayPrefs.getFirstDayMatchingAmount(activity);
				
				// When currentPage is 3 or less, the stored first-day amount must be 0 or at least
				// 4. Otherwise it must be 0 or at least 3 above currentPage: with currentPage 5,
				// an amount of 8 passes and 7 fails.
				if (currentPage <= 3)
				{
					if (condition2 == 0 || condition2 >= 4)
					{
						valid = true;
					}
					else
					{
						valid = false;
					}
				}
				else if (condition2 == 0 || condition2 - currentPage >= 3)
				{
					valid = true;
				}
				else
				{
					valid = false;
				}
			}
			
			app.checkAvailablePopup("some_list", this.position, valid, currentPage, condition2, 0);
		}
		else if (requestCode == 4)
		{
			boolean valid = (!AppState.isPaused) || (X() == null) || ((MainTabFragment)X()).currentTabIndex != 1;
			int hour = TextValidator.currentHour();
			
			int day = (int)(System.currentTimeMillis() / 1000);
			
			if (hour >= 12 && hour < 23 && valid)
			{
				int hourCount = SomeDayPrefs.getPopupOpenCountHour(K(), UserInfo.stepCount, "POPUP_TODAY_OPEN_HOUR");
				
				hourCount += 1;
				// The count is stored only while it stays below 3, so the stored value stops at 2
				// and each later call computes 3 without saving it.
				if (hourCount < 3)
				{
					SomeDayPrefs.setPopupOpenCountHour(K(), UserInfo.stepCount, "POPUP_TODAY_OPEN_HOUR", hourCount);
				}
				
				int lastTime = SomeDayPrefs.getPopupOpenCount(K(), UserInfo.stepCount, "POPUP_TODAY_OPEN_ITEM_INDUCE");
				if (lastTime < 1)
				{
					lastTime = 1540998000;
				}
				
				// The popup shows only when the counter has just reached exactly 2 and more than
				// 172800 seconds (48 hours) have passed since lastTime. For example, a stored
				// count of 1 becomes 2 and qualifies, while a stored 2 becomes 3 and never
				// qualifies.
				valid = hourCount == 2 && day - lastTime > 172800;
				
				if (valid)
				{
					loadRecommendItem(day);
					// Returning here skips the update check in step 5 whenever the recommend popup
					// is loaded.
					return;
				}
			}
			
			showPopupStep(5);
		}
		else if (requestCode == 5)
		{
			int l = SomeDayPrefs.getUpdateAlertCount(activity);
			String latestVersionName = app.noticeText;
			String versionName = AppUtils.getAppVersionName(app);
			if (!versionName.equals(latestVersionName))
			{
				// With updateAlertLimit at 1, the version alert is offered only while the stored
				// count is 0.
				if (l < updateAlertLimit)
				{
					checkAppVersion(versionName, l);
				}
			}
		}
	}
	
	@Override
	public void onFragResume()
	{
		super.onFragResume();
		
		// A null handler means J0 has not run yet, so there is nothing to restart.
		if (autoScrollHandler == null)
		{
			return;
		}
		
		this.autoRefresh = true;
		
		this.autoScrollHandler.sendEmptyMessageDelayed(0, delayMs);
		this.uiHandler.sendEmptyMessageDelayed(0, 10);
		
		if (bannerPager != null)
		{
			bannerPager.startAutoScroll();
		}
		
		WindowFlags.preventScreenshot(this.activity);
		
		if (activity != null)
		{
			super.setTitle(activity.getString(R.string.today_some));
		}
		
		
		super.setLeftButton(false, 0);
		super.setRightText(false, "");
		if (app == null)
		{
			super.setRightButton(true, R.drawable.ic_bell, true, "");
		}
		else
		{
			super.setRightButton(true, R.drawable.ic_bell, true, (app.noticeCount > 0) ? ("" + app.noticeCount) : "");
		}
		
		super.setTabBarVisible(true);
		
		// The purchase flags are consumed in order and reset, so only one reload runs per resume.
		if (MainActivity.isPurchasing)
		{
			MainActivity.isPurchasing = false;
			loadPhotoRateInfo();
		}
		else if (MainActivity.isPurchaseDone)
		{
			MainActivity.isPurchaseDone = false;
			loadMatchList();
		}
		else
		{
			if (UserInfo.genderCode == 2)
			{
				// For genderCode 2 the list reloads only when isUpdateNeeded was raised, and the
				// flag is cleared so it reloads once.
				if (AppState.isUpdateNeeded)
				{
					AppState.isUpdateNeeded = false;
					
					currentPage1 = 0;
					loadMatchList2();
				}
				else
				{
					setFilterVisible(0);
				}
			}
			else
			{
				currentPage1 = 0;
				loadMatchList2();
			}
		}
	}
	
	@Override
	public void onAction()
	{
		fetchNextPhotoCharmTarget();
	}
	
	private static class CountdownHandler extends Handler
	{
		private final WeakReference fragmentRef;
		
		CountdownHandler(TodaySomeFragment fragment)
		{
			this.fragmentRef = new WeakReference(fragment);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			TodaySomeFragment fragment = (TodaySomeFragment)this.fragmentRef.get();
			if (fragment != null)
			{
				// The remaining-time text is set only while isFirstLoad holds, but the chain keeps
				// reposting either way.
				if (isFirstLoad(fragment))
				{
					getRemainTimeText(fragment).setText(getTextBuilder(fragment));
				}
				
				getAutoScrollHandler(fragment).sendEmptyMessageDelayed(0, getMinAge(fragment));
			}
		}
	}
	
	private static class TickHandler extends Handler
	{
		private final WeakReference fragmentRef;
		
		TickHandler(TodaySomeFragment fragment)
		{
			this.fragmentRef = new WeakReference(fragment);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			TodaySomeFragment fragment = (TodaySomeFragment)this.fragmentRef.get();
			if (fragment != null)
			{
				refreshHolding(fragment);
				
				// The timer text is updated only when AppState.currentPage is 0 or more. Holding
				// state is refreshed on every one-second tick.
				if (AppState.currentPage >= 0)
				{
					updateTimerFor(fragment);
				}
				
				getUiHandler(fragment).sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
	
	public class CardAdapter extends ArrayAdapter
	{
		public CardAdapter(Context context, List objects)
		{
			// A resource id of 0 is passed because getView inflates rows itself. ArrayAdapter
			// keeps the given list, so later changes to cardItems appear after
			// notifyDataSetChanged.
			super(context, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CardViewHolder holder;
			
			if (convertView == null)
			{
				convertView = inflater.inflate(getCurrentLevel(TodaySomeFragment.this), parent, false);
				holder = new CardViewHolder(convertView, position);
				convertView.setTag(holder);
			}
			else
			{
				holder = (CardViewHolder)convertView.getTag();
			}
			
			// A recycled row keeps the holder built for its first position, so bind must rebind
			// every field for the current position.
			holder.bind(position);
			return convertView;
		}
	}
	
}
