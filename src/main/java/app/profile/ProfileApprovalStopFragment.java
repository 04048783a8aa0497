/*
 * Shows the screen for a halted or dormant profile, taking its title, texts, button label and
 * button action from the "user_detail" response. The response's "type" sets what the main button
 * does: 3 asks for confirmation and lifts dormancy through unsuspend(0), 1 opens page 39, and
 * other values do nothing. Separately, fetchUserStatus applies the screenshot setting and then
 * calls checkAvailablePopup, which may offer a reactivation dialog whose button runs claimReward;
 * that call then requests unsuspend(19). After unsuspend responds, UserInfo.scoreValue becomes 2,
 * a dialog names the restart date, and its button navigates to a page chosen by the item number.
 */
package app.profile;

import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.UserInfo;
import app.util.WindowFlags;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileApprovalStopFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Copied from the "type" field of the user_detail response; it stays 0 until that response
	 * arrives, so an earlier tap on the button does nothing.
	 */
	private int joinState = 0;
	private AnyTextView dateText;
	private AnyTextView contentText;
	private AnyTextView titleText;
	private AnyTextView infoText;
	private ImageButton actionButton;
	private AnyTextView buttonTitleText;
	/**
	 * Hidden in initViews and shown only when the response sets "show_couple_review"; nothing
	 * hides it again.
	 */
	private LinearLayout coupleReviewLayout;

	public static ProfileApprovalStopFragment newInstance(int from, Bundle bundle) {
		ProfileApprovalStopFragment fragment = new ProfileApprovalStopFragment();
		fragment.setArguments(bundle);
		// position is set on the instance directly rather than passed through the arguments
		// bundle.
		fragment.position = from;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile_approval_stop, container, false);
		initFragment(view, inflater, container);
		setTitle(getString(R.string.today_some));
		setLeftButton(false, 0);
		app.setPendingMessage("");
		setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
		setTabBarVisible(true);
		screenName = "ProfileApprovalStopFragment";

		if(AppState.isPaused) {
			View LL_root = view.findViewById(R.id.LL_root);
			LL_root.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
		}

		// Started here rather than in initViews; its callback chains into checkAvailablePopup.
		fetchUserStatus();

		return view;
	}

	@Override
	public void initViews(View rootView) {

		dateText = rootView.findViewById(R.id.ATV_date);
		contentText = rootView.findViewById(R.id.ATV_content);
		titleText = rootView.findViewById(R.id.ATV_title);
		infoText = rootView.findViewById(R.id.ATV_info);
		actionButton = rootView.findViewById(R.id.IB_button);
		actionButton.setOnClickListener(this);
		buttonTitleText = rootView.findViewById(R.id.ATV_button_title);

		coupleReviewLayout = rootView.findViewById(R.id.LL_couple_review);
		TextView actionView = rootView.findViewById(R.id.ATV_see_couple_review);
		actionView.setOnClickListener(this);
		coupleReviewLayout.setVisibility(View.GONE);

		// UserInfo.stepCount is passed as loadUserDetail's userNo argument.
		loadUserDetail(UserInfo.stepCount);

		Logger.logDebug("UserInfoBox.joinState : " + UserInfo.scoreValue);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.IB_button) {
			if (joinState == 3) {
				// Back presses and outside taps cannot dismiss the dialog; cancel does nothing and
				// confirm calls unsuspend with item 0.
				new AlertDialog.Builder(getActivity())
						.setMessage("정말 휴면을 해제하시겠습니까?")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								unsuspend(0);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setCancelable(false)
						.create()
						.show();
			} else if (joinState == 1) {
				// Type 1 opens page 39 with this screen's position as "from".
				Bundle args = new Bundle();
				args.putInt("from", position);
				((MainActivity)activity).navigateToPage(39, args);
			}
		} else if (v.getId() == R.id.ATV_see_couple_review) {
			final Intent intent = new Intent(activity, CoupleReviewContainer.class);
			startActivity(intent);
		}
	}

	@Override
	public void clearNoticeBox() {
		Bundle args = new Bundle();
		// The bell button opens page 41 with this screen's position as "from".
		args.putInt("from", position);
		((MainActivity)activity).navigateToPage(41, args);
	}

	@Override
	public void onFragResume() {
		super.onFragResume();
		setTitle(getString(R.string.today_some));
		setLeftButton(false, 0);
		setRightButton(true, R.drawable.ic_bell, true, app.noticeCount > 0 ? "" + app.noticeCount : "");
		setTabBarVisible(true);
	}

	public void claimReward() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		// Requests reward item 19 for the stored user number; the same 19 is then passed to
		// unsuspend, so its dialog routes to page 5.
		Call<JsonObject> call = service.getTypeInfo("store/get_reward", SomeDayPrefs.getUserNo(activity), 19);
		showLoading();
		call.enqueue(new ApiCallback(activity, "store/get_reward") {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable e) {
				super.onFailure(call, e);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				resetDismissTimer();
				// User info is refreshed before the unsuspend request is sent.
				app.refreshUserInfo(activity);
				unsuspend(19);
			}
		});
	}

	private void loadUserDetail(int userNo) {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> call = service.getScreenData("user_detail", userNo, 50);
		showLoading();
		call.enqueue(new ApiCallback(activity, "user_detail") {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable e) {
				super.onFailure(call, e);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				resetDismissTimer();
				String title = json.optString("title", "");
				titleText.setText(title);
				String dateMsg = json.optString("date_msg", "");
				// An empty or missing "date_msg" (both give "") hides the date line instead of
				// leaving a blank gap.
				if(dateMsg.equals("")) {
					dateText.setVisibility(View.GONE);
				} else {
					dateText.setText(dateMsg);
					dateText.setVisibility(View.VISIBLE);
				}

				String content = json.optString("content", "");
				contentText.setText(content);
				String info = json.optString("info", "");
				infoText.setText(info);
				String buttonTitle = json.optString("btn_title", "");
				buttonTitleText.setText(buttonTitle);
				if(json.optBoolean("show_couple_review", false))
					coupleReviewLayout.setVisibility(View.VISIBLE);
				// joinState is assigned last, so the button action changes only after all the
				// texts are set.
				joinState = json.optInt("type", 0);
			}
		});
	}

	private void unsuspend(int itemNo) {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		Call<JsonObject> call = service.unsuspend("unsuspend", UserInfo.stepCount, itemNo);
		showLoading();
		call.enqueue(new ApiCallback(activity, "unsuspend") {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable e) {
				super.onFailure(call, e);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				resetDismissTimer();
				// The state is set before the detachment check, so it changes even when no dialog
				// can be shown.
				UserInfo.scoreValue = 2;

				// The callback can arrive after the fragment is detached, and without an activity
				// the dialog cannot be built.
				if (getActivity() == null) {
					return;
				}

				new AlertDialog.Builder(getActivity())
						.setMessage("새로운 오늘의 썸은 " + formatNextDay() + " 낮 12시부터 다시 시작됩니다.\n썸데이에서 회원님의 원하시는 인연을 꼭 찾으시면 좋겠습니다. 화이팅!!")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Item 19 (the reward path) goes to page 5 with tab 1, but only
								// when the host is a MainActivity; any other item goes to page 2.
								if(itemNo == 19) {
									Bundle args = new Bundle();
									args.putInt("tab", 1);
									if(activity instanceof MainActivity) {
										((MainActivity)activity).navigateToPage(5, args);
									}
								} else {
									Bundle args = new Bundle();
									((MainActivity)getActivity()).navigateToPage(2, args);
								}
							}
						})
						.setCancelable(false)
						.create()
						.show();
			}
		});
	}

	// Tomorrow's date as "M/d(day)", unless it is still before 00:30 today
	private String formatNextDay() {

		// From 00:00 to 00:29 the current date is kept, and from 00:30 onward one day is added.
		// For example, at 00:20 the message names today, and at 00:30 it names tomorrow.
		Calendar calendar = Calendar.getInstance();
		int nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int nMin = calendar.get(Calendar.MINUTE);
		if(nHour == 0 && nMin <= 29) {
		}
		else
			calendar.add(Calendar.DATE, +1);

		// Calendar.MONTH is zero-based, hence the +1.
		int nMonth = calendar.get(Calendar.MONTH) + 1;
		int nDay = calendar.get(Calendar.DAY_OF_MONTH);
		// The weekday name follows the device's default locale.
		String dayOfWeek = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
		String strdate = "" + nMonth + "/" + nDay + "(" + dayOfWeek + ")";

		return strdate;
	}

	private void checkAvailablePopup() {
		ApiService service = ApiClient.getInstance().create(ApiService.class);
		int preverse = -1;
		// preverse becomes 1 only when scoreValue is 4 and genderCode is 1; every other case sends
		// -1.
		if(UserInfo.scoreValue == 4) {
			preverse = UserInfo.genderCode == 1 ? 1 : preverse;
		}
		Logger.logError("joinjoin : " + UserInfo.scoreValue + " - " + UserInfo.genderCode);
		service.completeMatch("check_available_popup_v9", SomeDayPrefs.getUserNo(activity), 0, "user_sleep", 0, 0, 0, 0, 0, false, 0, preverse, -1)
				.enqueue(new ApiCallback(activity, "check_available_popup_v9") {

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						try {
							// getBoolean throws when "available" is missing or cannot be read as a
							// boolean; that lands in the catch and nothing is shown.
							boolean available = json.getBoolean("available");
							if(available) {
								String title = json.optString("title");
								String message = json.optString("message");
								String btn1Title = json.optString("btn1_title", "확인");
								boolean reactivate = json.optBoolean("reactivate", false);
								boolean cancellable = json.optBoolean("cancellable", true);
								// The dialog appears only when both "available" and "reactivate"
								// are true; otherwise the popup fields are read but ignored.
								if (reactivate) {
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);

									// An empty title leaves the dialog without a title.
									if (title.length() > 0) {
										builder.setTitle(title);
									}

									builder.setMessage(message);

									builder.setPositiveButton(btn1Title, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											claimReward();
										}
									});

									// "cancellable" defaults to true, so the user can dismiss the
									// offer unless the response says otherwise.
									builder.setCancelable(cancellable);

									builder.show();
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void fetchUserStatus() {
		int userNo = SomeDayPrefs.getUserNo(activity);
		// A stored user number of 0 skips both the status request and the popup check.
		if (userNo == 0) {
			return;
		}

		ApiService service = ApiClient.getInstance().create(ApiService.class);
		service.getPartnerMatch("user/user_status_v2", userNo, 0)
				.enqueue(new ApiCallback(app, "user/user_status_v2") {

					@Override
					public void onSuccess(JSONObject json) {
						super.onSuccess(json);
						boolean captureOn = json.optBoolean("capture_on", false);
						AppState.isAllowScreenshot = captureOn;
						// Only the true case touches the window; a false value is recorded in
						// AppState.isAllowScreenshot, but nothing is cleared here.
						if(captureOn) {
							WindowFlags.allowScreenshot(activity);
						}


						// The popup check runs from inside the status handler, so it always
						// follows the screenshot setting.
						checkAvailablePopup();

					}
				});
	}
}
