/*
 * Shows a four-digit PIN lock screen and checks the entered PIN with the server. Digit buttons
 * fill the first empty field, each filled field moves focus to the next, and filling the fourth
 * sends the joined digits to lock/checkLockPW; a match finishes with RESULT_OK. Three mismatches
 * in a row offer to mail a new PIN via lock/setNewLockPW, and that dialog's buttons re-run the
 * same check with the markers "-2" or "-1". Exiting needs two back presses within two seconds,
 * which is why the no-lock branches call onBackPressed twice.
 */
package com.peldavio.someday.activity;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.MailHelper;
import app.util.TextValidator;
import app.util.UserInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import org.json.JSONObject;

public class LockActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * Set by the first back press and cleared by exitHandler two seconds later; while it is set,
	 * the next back press exits the app.
	 */
	private boolean exitPending = false;
	/**
	 * Counts mismatches since the last reset; reaching 3 resets it to 0 and shows the reset
	 * dialog.
	 */
	private int failCount = 0;

	/**
	 * Set only when the server reports a match, just before the activity finishes.
	 */
	public boolean verified = false;

	/**
	 * The four PIN fields in left-to-right order; they are assigned in onContentReady, so the
	 * entries stay null until then.
	 */
	private TextView[] passwordViews = new TextView[4];

	/**
	 * onBackPressed sends message 0 with a 2000 ms delay; receiving it closes the double-press
	 * window.
	 */
	Handler exitHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				exitPending = false;
			}
		}
	};
	/**
	 * Shown after the third mismatch; it asks whether to mail a new PIN to the user's masked
	 * address and, on confirm, requests it.
	 */
	private void showResetPasswordDialog() {
		app.analytics.logEvent("popup_ask_set_new_pw", null);
		
		// An empty masked address shows the mismatch alert instead of the dialog.
		final String email = TextValidator.maskEmailAddress(UserInfo.nameText);
		
		if(email.isEmpty()){
			AppUtils.showAlertRes(this, R.string.no_match_password);
			return;
		}
		
		// Not cancelable, so the dialog closes only through its buttons.
		new CustomDialog.Builder(LockActivity.this)
		.textColor(ContextCompat.getColor(LockActivity.this, R.color.text_black_4))
		.message(
				"혹시 잠금해제 암호를 잊으셨나요?" +
				"\n\n" +
				"회원님이 설정한 해당 암호를 초기화하고, 임시 암호를 메일로 보내드릴 수 있습니다." +
				"\n\n" +
				"▼ 회원님의 메일" +
				"\n"+
				email +
				"\n\n" +
				"위 메일로 임시 암호를 보내드릴까요?"
		)
		.positiveText(R.string.confirm)
		.negativeText(R.string.cancel)
		.cancelable(false)
		.onPositive(new CustomDialog.ButtonListener() {
			@Override
			public void onClick(CustomDialog dialog, DialogAction which) {
				sendPasswordByEmail(email);
			}
		})
		.show();
	}

	/**
	 * Sends the PIN with UserInfo.stepCount to lock/checkLockPW and reads matched and lock_on from
	 * the reply. The markers "-2" and "-1" come from the mail dialog, not from typing, and each
	 * takes its own branch before matched is looked at.
	 */
	private void verifyLockPassword(final String password) {
		final LockActivity activity = this;
		ApiClient.getInstance().create(ApiService.class).verifyPassword("lock/checkLockPW", UserInfo.stepCount, password)
		.enqueue(new ApiCallback(activity, "lock/checkLockPW") {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				final boolean matched = result.optBoolean("matched");
				final boolean lockOn = result.optBoolean("lock_on");

				// In the "-2" path, lock_on true opens a mail draft with a fixed subject and body;
				// otherwise the app exits.
				if(password.equals("-2") ) {
					if( lockOn ) {
						MailHelper.Companion.sendMail(activity.context,
								"썸데이 - 잠금해제 암호 초기화 문의",
								"※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");
					} else {
						// Exit application
						onBackPressed();
						// The first call only arms exitPending and shows the toast; this second
						// call finds it set and exits the app at once.
						onBackPressed();
					}
				} else if(password.equals("-1")) {
					// The "-1" path does nothing when lock_on is true, leaving the lock screen in
					// place.
					if(!lockOn) {
						// Exit application
						onBackPressed();
						onBackPressed();
					}
				} else if(matched) {
					verified = true;
					finishWithSuccess();
				} else {
					failCount++;
					// Example: the first and second mismatches show the plain mismatch dialog; the
					// third resets the count to 0 and offers the mailed PIN instead.
					if(failCount == 3) {
						failCount = 0;
						showResetPasswordDialog();
					} else{
						new CustomDialog.Builder(activity.context)
						.textColor(ContextCompat.getColor(activity.context, R.color.text_black_4))
						.message(R.string.no_match_password)
						.positiveText(R.string.confirm)
						.cancelable(false)
						.onPositive(new CustomDialog.ButtonListener() {
							@Override
							public void onClick(CustomDialog dialog, DialogAction which) {
								// Confirming the mismatch dialog exits the app only when the
								// server reported lock_on as false.
								if (!lockOn) {
									// Back twice to get out of application
									onBackPressed();
									onBackPressed();
								}
							}
						})
						.show();
					}
					
					// Clears all four fields after any mismatch. onTextChanged ignores empty text,
					// so clearing neither moves focus nor triggers a check; focus then returns to
					// the first field.
					for(int i  = 0; i < 4; i++) {
						passwordViews[i].setText("");
					}
					passwordViews[0].requestFocus();
				}
			}
		});
	}

	/**
	 * Finishes this activity with RESULT_OK.
	 */
	private void finishWithSuccess() {
		this.setResult(Activity.RESULT_OK);
		finish();
    }

	/**
	 * Concatenates the digits entered in the PIN fields.
	 * @return the entered PIN as a string
	 */
	private String buildEnteredPassword() {
		// Joins the fields in index order; for example, fields 1, 2, 3, 4 give "1234".
		String password = "";
		for(int i = 0; i < passwordViews.length; i++) {
			password += passwordViews[i].getText().toString();
		}
		return password;
    }

	/**
	 * Requests a new password (PIN) to be sent by email
	 * @param email is the email address of user
	 */
	private void sendPasswordByEmail(final String email) {
		app.analytics.logEvent("button_ok_on_ask_set_new_pw", null);

		final LockActivity activity = this;
		// The reply content is not read; only a successful call shows the follow-up dialog with
		// the address.
		ApiClient.getInstance().create(ApiService.class).getProfileCheck("lock/setNewLockPW", UserInfo.stepCount)
		.enqueue(new ApiCallback(activity, "lock/setNewLockPW") {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				new CustomDialog.Builder(activity.context)
				.textColor(ContextCompat.getColor(activity.context, R.color.text_black_4))
				.message(
						"잠금해제 암호를 메일로 보내드렸습니다." +
								"\n\n" +
								"▼ 회원님의 메일" +
								"\n"+
								email +
								"\n\n" +
								"혹시 위 메일로 수신이 되지 않나요?" +
								"\n문의메일 주시면 잠금해제 암호를 초기화 해드리겠습니다."
				)
				.neutralText("문의메일 보내기")
				.positiveText(R.string.confirm)
				.onNeutral(new CustomDialog.ButtonListener() {
					@Override
					public void onClick(CustomDialog dialog, DialogAction which) {
						// The neutral button re-runs the check with "-2", which opens the mail
						// draft when lock_on is true.
						verifyLockPassword("-2");
					}})
				.onPositive(new CustomDialog.ButtonListener() {
					@Override
					public void onClick(CustomDialog dialog, DialogAction which) {
						// The confirm button re-runs the check with "-1", which exits when lock_on
						// is false and otherwise leaves the lock screen up.
						verifyLockPassword("-1");
					}})
				.cancelable(false)
				.show();
			}
		});
	}

	/**
	 * Handle delete (backspace) button event
	 */
	private void deleteLastDigit() {
		// assumes that it is always sorted display from left to right
		for(int i = 0; i < passwordViews.length; i++) {
			// Clears the field just before the first empty one. If field 0 is empty, nothing is
			// cleared; if no field is empty, the last field is cleared below.
			if("".equals(passwordViews[i].getText().toString()) && i != 0) {
				// Clear the field before the first empty one (after the first field)
				passwordViews[i - 1].setText("");
				// Example: with fields "1", "2", "", "" the loop stops at index 2 and clears index
				// 1, leaving "1".
				return;
			}
		}
		passwordViews[passwordViews.length - 1].setText("");
    }

	/**
	 * Append digit to current pin pad
	 * @param digit to be appended
	 */
	private void appendDigit(final int digit) {
		/**
		 * If any pin pad are empty, put the digit there.
		 */
		if("".equals(passwordViews[0].getText().toString()) || passwordViews[0] == null) {
			// Setting the text fires this field's TextWatcher, which moves focus onward or starts
			// the check.
			passwordViews[0].setText(String.valueOf(digit));
		} else if("".equals(passwordViews[1].getText().toString()) || passwordViews[1] == null) {
			passwordViews[1].setText(String.valueOf(digit));
		} else if("".equals(passwordViews[2].getText().toString()) || passwordViews[2] == null) {
			passwordViews[2].setText(String.valueOf(digit));
		} else if("".equals(passwordViews[3].getText().toString()) || passwordViews[3] == null) {
			passwordViews[3].setText(String.valueOf(digit));
		} else {
			/**
			 * Otherwise, ignore append.
			 */
			return;
		}
	}

	@Override
	public void onContentReady() {
		// Events on digits
		findViewById(R.id.number_0).setOnClickListener(this);
		findViewById(R.id.number_1).setOnClickListener(this);
		findViewById(R.id.number_2).setOnClickListener(this);
		findViewById(R.id.number_3).setOnClickListener(this);
		findViewById(R.id.number_4).setOnClickListener(this);
		findViewById(R.id.number_5).setOnClickListener(this);
		findViewById(R.id.number_6).setOnClickListener(this);
		findViewById(R.id.number_7).setOnClickListener(this);
		findViewById(R.id.number_8).setOnClickListener(this);
		findViewById(R.id.number_9).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);

		// The array order sets both the PIN digit order and the focus sequence the watchers
		// follow.
		passwordViews[0] = (TextView) findViewById(R.id.et_password1);
		passwordViews[1] = (TextView) findViewById(R.id.et_password2);
		passwordViews[2] = (TextView) findViewById(R.id.et_password3);
		passwordViews[3] = (TextView) findViewById(R.id.et_password4);

		for(int i = 0; i < passwordViews.length; i++) {
			final TextView passwordView = passwordViews[i];
			// Each watcher captures its own field, so it can find that field's index in the loop
			// below.
			passwordView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only a single character counts as an entry; a cleared field (length 0) is
					// ignored.
					if(s.length() != 1) {
						return;
					}

					// gotoIndex is the index of the next field. Example: a digit in field 2 gives
					// 3 and focuses field 3; a digit in field 3 gives 4, meaning the last field
					// was just filled.
					int gotoIndex = 0;
					for(int j = 0; j < passwordViews.length; j++) {
						if(passwordView == passwordViews[j]) {
							gotoIndex = j + 1;
							break;
						}
					}

					if(gotoIndex == 4) {
						verifyLockPassword(buildEnteredPassword());
					} else {
						passwordViews[gotoIndex].requestFocus();
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		// Kept so the API callbacks can build their dialogs on activity.context.
		context = this;
	}
	@Override
	protected void onResume() {
		super.onResume();
		app.analytics.logEvent("screen_lock", null);
	}

	@Override
	public void onBackPressed() {
		// Example: back at time 0 shows the toast; back again before 2000 ms exits, while after
		// that the cycle starts over.
		if(!exitPending) {
			exitPending = true;
			Toast.makeText(this, getResources().getString(R.string.app_finish_message), Toast.LENGTH_SHORT).show();
			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Exit application
			AppUtils.exitApp(this);
		}
	}

	/**
	 * Handlers when user press any number button or the back button
	 * @param v view component
	 */
	@Override
	public void onClick(View v) {
		// The back button deletes a digit and each number button appends its own digit; other ids
		// have no effect.
		switch(v.getId()) {
			case R.id.backBtn:
				deleteLastDigit();
				break;
			case R.id.number_0:
				appendDigit(0);
				break;
			case R.id.number_1:
				appendDigit(1);
				break;
			case R.id.number_2:
				appendDigit(2);
				break;
			case R.id.number_3:
				appendDigit(3);
				break;
			case R.id.number_4:
				appendDigit(4);
				break;
			case R.id.number_5:
				appendDigit(5);
				break;
			case R.id.number_6:
				appendDigit(6);
				break;
			case R.id.number_7:
				appendDigit(7);
				break;
			case R.id.number_8:
				appendDigit(8);
				break;
			case R.id.number_9:
				appendDigit(9);
				break;
		}
	}
}
