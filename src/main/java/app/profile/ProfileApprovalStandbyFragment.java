/*
 * Shows the waiting screen for a profile awaiting approval, with a live countdown of the time left
 * in a 24-hour approval window. initViews styles the static tip and link text, then fetchProfile
 * requests photo_reg_date, and its success callback starts remainTimeHandler. The handler calls
 * updateRemainTime and reposts itself every refreshIntervalMs until onDestroy clears it, and
 * onResume2 also reposts a tick while the handler exists. When the "open_couple_review" argument
 * is "Y", the couple review screen opens as soon as the views are set up.
 */
package app.profile;

import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.util.AppState;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SpanTouchMovement;
import app.util.ToggleSpan;
import app.util.UserInfo;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class ProfileApprovalStandbyFragment extends BaseFragment {

	/**
	 * Holds "Y" or "N", copied from the "open_couple_review" argument in initViews; only "Y"
	 * launches the couple review screen automatically.
	 */
	private String openCoupleReview = "N";
	private TextView joinStateText = null;
	private TextView timerDescText = null;
	private TextView tipPreviewText = null;
	private TextView remainTimeText = null;
	private Handler remainTimeHandler;
	/**
	 * Delay between countdown ticks, in milliseconds; every repost of the handler uses it.
	 */
	private int refreshIntervalMs = 1000;

	/**
	 * Registration time in "yyyy-MM-dd HH:mm:ss" form, filled in by fetchProfile; the countdown
	 * has nothing to count from until it arrives.
	 */
	private String photoRegDate = "";

	public static ProfileApprovalStandbyFragment newInstance(int from, Bundle bundle) {
		ProfileApprovalStandbyFragment fragment = new ProfileApprovalStandbyFragment();
		fragment.setArguments(bundle);
		// position is set on the instance directly rather than passed through the arguments
		// bundle.
		fragment.position = from;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_approval_standby, container, false);
		initFragment(view, inflater, container);

		setTitle(getString(R.string.today_some));

		Log.i("SomeDay", "m_app.noticeCount = " + app.noticeCount);

		app.setPendingMessage("");
		// The bell badge shows the notice count, or no text when the count is zero.
		setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
		screenName = "ProfileApprovalStandbyFragment";

		// Adds 50dp of bottom padding when AppState.isPaused is set.
		if(AppState.isPaused) {
			View LL_root = view.findViewById(R.id.LL_root);
			LL_root.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing pending messages stops the self-reposting tick, and nulling the field makes the
		// null checks in onResume2 and in fetchProfile's callback skip rescheduling.
		if(remainTimeHandler != null)
			remainTimeHandler.removeCallbacksAndMessages(null);
		remainTimeHandler = null;
	}

	@Override
	public void onResume2() {
		super.onResume2();
		if(remainTimeHandler != null)
			remainTimeHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
	}

	@Override
	public void initViews(View rootView) {

		if(getArguments() != null) {
			openCoupleReview = getArguments().getString("open_couple_review", "N");
		}

		joinStateText = rootView.findViewById(R.id.tv_join_state);
		timerDescText = rootView.findViewById(R.id.txt_desc_timer);
		remainTimeText = rootView.findViewById(R.id.tv_remain_time);
		tipPreviewText = rootView.findViewById(R.id.tv_tip_preview);

		Typeface fontNanumPenScript = Typeface.createFromAsset(getContext().getAssets(), "font/NanumPen.ttf");
		joinStateText.setTypeface(fontNanumPenScript);
		joinStateText.setText("프로필 승인 대기중!");
		remainTimeText.setVisibility(View.INVISIBLE);
		tipPreviewText.setText(getString(R.string.someday_tooltip_intro));

		TextView tv_tip = rootView.findViewById(R.id.tv_tip);
		ImageButton BTFriendRecomend = rootView.findViewById(R.id.btnButton01);
		ImageButton BTCoupleReview = rootView.findViewById(R.id.btnButton02);
		Typeface fontNotoSansLight = Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Light-Hestia.otf");
		Typeface fontNotoSansRegular = Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
		Typeface fontNotoSansBold = Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
		String[] styleArray = new String[] {"빠르면 ", "단 10분!\n", "늦어도 ", "24시간 ", "내 승인됩니다."};
		// The spans below index into tv_tip's layout text, so that text must start with the five
		// styleArray pieces joined together (28 characters) or setSpan throws.
		SpannableStringBuilder builder2 = new SpannableStringBuilder(tv_tip.getText().toString());
		int start = 0;
		int end = 0;
		// Offsets accumulate, so the pieces cover 0-4, 4-11, 11-15, 15-20 and 20-28; pieces 1 and
		// 3 are bold and pieces 0, 2 and 4 are light.
		for (int i = 0; i < styleArray.length; i++) {
			Typeface selectedFont = fontNotoSansRegular;
			if(i == 1 || i == 3) {
				selectedFont = fontNotoSansBold;
			} else if(i == 0 || i == 2 || i == 4) {
				selectedFont = fontNotoSansLight;
			}

			start = end;
			end += styleArray[i].length();
			builder2.setSpan(new CustomTypefaceSpan("", selectedFont), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		tv_tip.setText(builder2);

		BTFriendRecomend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putInt("from", position);
				((MainActivity)getActivity()).navigateToPage(8, args);
			}
		});

		BTCoupleReview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(activity, CoupleReviewContainer.class);
				startActivity(intent);
			}
		});

		// Opens the couple review screen immediately when the caller asked for it, independent of
		// the button.
		if("Y".equals(openCoupleReview)) {
			final Intent intent = new Intent(activity, CoupleReviewContainer.class);
			startActivity(intent);
		}

		timerDescText.setMovementMethod(new SpanTouchMovement());
		// The visible text is built in three parts: this plain prefix (the first 19 characters of
		// strContent), a clickable link, then the tail.
		timerDescText.setText("타이머가 0시간이 되도\n대기중이면 ");

		ToggleSpan clickableSpan1 = new ToggleSpan(-15552769, -15552769, 0) {
			@Override
			public void onClick(View view) {

				Logger.logDebug("TouchableSpan click[1]");

				Bundle args = new Bundle();
				args.putInt("from", position);
				// Tapping the link opens page 39 and passes this screen's position as "from".
				showPage(39, args);
			}
		};

		SpannableStringBuilder linkText  = new SpannableStringBuilder();
		String strContent = "타이머가 0시간이 되도\n대기중이면 1:1 문의/제안\n메뉴로 말씀해주세요.";
		// Characters 19 to 28 of strContent are the nine characters "1:1 문의/제안", so the span
		// covers 0-9 of linkText. Editing strContent means moving these indices and the 28-40 tail
		// to match.
		linkText.append(strContent.substring(19, 28));
		linkText.setSpan(clickableSpan1, 0, 9, 0);

		timerDescText.append(linkText);
		timerDescText.append(strContent.substring(28, 40));

		// The request is enqueued before remainTimeHandler exists; ticking begins from the
		// response callback, which checks the handler for null.
		fetchProfile();

		remainTimeHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each tick redraws and then schedules the next one, so a single message keeps the
				// countdown running about once a second until onDestroy.
				updateRemainTime();
				//반복해서 1초에 한번 씩 동작
				remainTimeHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
			}
		};
	}

	@Override
	public void clearNoticeBox() {
		Bundle args = new Bundle();
		// The bell button opens page 41 with this screen's position as "from".
		args.putInt("from", position);
		((MainActivity)getActivity()).navigateToPage(41, args);
	}

	@Override
	public void onFragResume() {
		// Any exception raised while refreshing the title bar is swallowed.
		try {
			super.onFragResume();
			setTitle(getString(R.string.today_some));
			setLeftButton(false, 0);
			setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
			setTabBarVisible(true);

		} catch(Exception e) {
		}
	}

	private void fetchProfile() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> call = service.checkSku("getMyProfile", UserInfo.stepCount, "");
		showLoading();
		call.enqueue(new ApiCallback(activity, "getMyProfile") {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable e) {
				super.onFailure(call, e);
				// On failure no tick is scheduled, so remainTimeText stays invisible.
				resetDismissTimer();

			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				resetDismissTimer();
				// The first tick is scheduled here, once photoRegDate holds the server value.
				photoRegDate = JsonUtils.getString(json, "photo_reg_date");
				Logger.logDebug("photo_reg_date : " + photoRegDate);
				if(remainTimeHandler != null)
					remainTimeHandler.sendEmptyMessageDelayed(0, refreshIntervalMs);
			}
		});

	}

	private void updateRemainTime() {
		Logger.logDebug("updateRemainTime, photo_reg_date : " + photoRegDate);
		// Parsing uses the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date date = dateFormat.parse(photoRegDate);
			long timestamp = date.getTime() / 1000;
			// The deadline is the registration time plus 86400 seconds, and subtracting the
			// current time leaves the seconds remaining. For example, a registration 1h 30m 15s
			// ago gives 86400 - 5415 = 80985 s, shown as 22:29:45.
			timestamp += 24 * 60 * 60; //승인대기 시간 1일 더 적용
			timestamp -= System.currentTimeMillis() / 1000;

			timestamp = (int)(timestamp);
			// Clamping at zero makes an expired window show "00:00:00" instead of a negative time.
			timestamp = timestamp > 0 ? timestamp : 0;
			int nHour = (int)(timestamp / 3600);
			// Minutes and seconds wrap at 60, but hours do not wrap; hours exceed 24 only if the
			// registration time lies in the future.
			int nMinute = (int)(timestamp / 60) % 60;
			int nSecond = (int)(timestamp) % 60;

			String s = timestamp > 0 ?
					String.format("%02d:%02d:%02d", nHour, nMinute, nSecond) :
					"00:00:00";
			remainTimeText.setText(s);
			remainTimeText.setVisibility(View.VISIBLE);

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Logger.logException(e);
			e.printStackTrace();
		}

	}

}
