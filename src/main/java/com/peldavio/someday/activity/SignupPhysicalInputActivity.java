/*
 * Collects a signing-up member's height, weight, body type, blood type, smoking and drinking
 * answers on one screen, restoring earlier answers from static UserSession fields and writing them
 * back there. Height and weight are typed into two input fields whose focus listeners strip the
 * unit while editing, validate the number on focus loss, and re-append "cm" or "kg". onNext
 * repeats the range checks before anything is sent. Body type comes back from a separate selection
 * activity, while the other four answers come from list dialogs that open one another while later
 * answers are still empty. When every check passes, the answers are copied into UserSession and
 * posted through Retrofit, and success opens the next signup screen.
 */
package com.peldavio.someday.activity;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.UserSession;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import retrofit2.Call;

import ui.dialog.DialogClickListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.ExtensionEditText;
import com.google.gson.JsonObject;

import org.json.JSONObject;

public class SignupPhysicalInputActivity extends BaseActivity implements View.OnClickListener {

	private ExtensionEditText m_etHeightInfo;
	private ExtensionEditText m_etWeightInfo;
	private ImageView m_ivClosed;
	private TextView m_tvBodyType;
	private TextView m_tvBloodType;
	private TextView m_tvSmoke;
	private TextView m_tvDrinkingCount;
	private TextView m_tvDrinkingAmount;
	/**
	 * Picker indexes copied to and from UserSession; onCreate treats -1 as not chosen yet and
	 * leaves the matching label empty, which onNext then reports.
	 */
	private int m_nBodyType;
	private int m_nBloodType;
	private int m_nSmoke;
	private int m_nDrinkingCount;
	private int m_nDrinkingAmount;
	/**
	 * Request code matched in onActivityResult to pick up the result of
	 * SignupBodyTypeSelectActivity.
	 */
	private final int REQUEST_BODY_TYPE = 1000;
	/**
	 * Optional body-type flags, one per item index passed to app.getBodyTypeItem. onActivityResult
	 * replaces this array with the returned one, and its length then drives every copy into
	 * UserSession.enabledItems, so that array must be at least as long.
	 */
	private boolean[] m_arrbBodyType = new boolean[]{ false, false, false };
	/**
	 * Stays null until the first weight typo prompt is built and is never reset, so the focus-loss
	 * check offers the prompt only once per screen, while onNext reuses it on every tap.
	 */
	private DialogHelper m_weightConfirmDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_physical_input);
		// Without a saved height nothing is restored, and the popup check at the end of this
		// method is skipped as well.
		if(UserSession.summaryText == null) {
			return;
		}
		
		// The edit fields used here are assigned in onContentReady, so they must already be bound
		// when these lines run. Saved values are stored without units, as onNext and onBackPressed
		// strip them, so "172" is shown as "172cm".
		if(UserSession.summaryText.length() > 0) {
			m_etHeightInfo.setText(UserSession.summaryText + "cm");
		}
		if(UserSession.summaryDetail.length() > 0) {
			m_etWeightInfo.setText(UserSession.summaryDetail + "kg");
		}
		
		Log.i("SomeDay", "UserInfoBox.isWeightPublic = " + UserSession.ready);
		
		// The selected state is the real toggle value that onNext and onBackPressed read back; the
		// background drawable only mirrors it.
		m_ivClosed.setSelected(UserSession.ready);
		if( UserSession.ready ) {
			m_ivClosed.setBackgroundResource(R.drawable.ic_check_on);
		} else {
			m_ivClosed.setBackgroundResource(R.drawable.ic_check_off);
		}

		m_nBodyType = UserSession.selectedIndex;
		// Rebuilds the label as the compulsory item followed by ", " and each enabled optional
		// item, e.g. flags {true, false, true} add items 0 and 2 after the compulsory text. Only
		// the first m_arrbBodyType.length entries of enabledItems are copied.
		if(m_nBodyType > -1) {
			for (int i = 0; i < m_arrbBodyType.length; i++) {
				m_arrbBodyType[i] = UserSession.enabledItems[i];
			}
			
			
			String strTypes = app.getBodyTypeCompulsoryItem(m_nBodyType);
			
			for(int i = 0; i < m_arrbBodyType.length; i++) {
				if(m_arrbBodyType[i]) {
					strTypes += ", " + app.getBodyTypeItem(UserSession.genderCode, i);
				}
			}
			m_tvBodyType.setText(strTypes);
		}
		
		m_nBloodType = UserSession.minValue;
		Log.i("SomeDay", "m_nBloodType = " + m_nBloodType);
		if(m_nBloodType > -1) {
			// getBloodType is called with the stored 0-based picker position plus one.
			m_tvBloodType.setText(app.getBloodType(m_nBloodType + 1));
		}
		m_nSmoke = UserSession.maxValue;
		if(m_nSmoke > -1) {
			m_tvSmoke.setText(app.getSmokeType(m_nSmoke));
		}
		m_nDrinkingCount = UserSession.preferredValue;
		if(m_nDrinkingCount > -1) {
			m_tvDrinkingCount.setText(app.getDrinkingCountType(m_nDrinkingCount));
		}
		m_nDrinkingAmount = UserSession.preferredOption;
		if(m_nDrinkingAmount > -1) {
			m_tvDrinkingAmount.setText(app.getDrinkingAmountType(m_nDrinkingAmount));
		}
		
		// Passes the "signup_physical" key to the app's popup check; only reached when
		// UserSession.summaryText is non-null.
		app.checkAvailablePopup("signup_physical", 0, false, 0, 0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so coming back from the body type picker logs the screen again.
		app.analytics.logEvent("screen_signup_physical", null);
	}
		
	@Override
	public void onContentReady() {
		super.onContentReady();

		{
			// Binds the views and wires the height and weight listeners; onCreate's restore code
			// dereferences the fields assigned in this block.
			TextView tvTitle = (TextView) findViewById(R.id.tv_ab_title);
			tvTitle.setText(R.string.signup);
			
			// The action bar back, right and report buttons are hidden, so leaving goes through
			// the system back key and onBackPressed.
			View left = findViewById(R.id.ib_ab_left);
			left.setVisibility(View.GONE);
			findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
			findViewById(R.id.ATV_report).setVisibility(View.GONE);
						
			m_etHeightInfo = (ExtensionEditText) findViewById(R.id.et_height);
			m_etWeightInfo = (ExtensionEditText) findViewById(R.id.et_weight);
			m_ivClosed = (ImageView) findViewById(R.id.iv_closed);
			m_tvBodyType = (TextView) findViewById(R.id.tv_body_type);
			m_tvBloodType = (TextView) findViewById(R.id.tv_blood_type);
			m_tvSmoke = (TextView) findViewById(R.id.tv_smoke);
			m_tvDrinkingCount = (TextView) findViewById(R.id.tv_drinking_count);
			m_tvDrinkingAmount = (TextView) findViewById(R.id.tv_drinking_amount);
			
			// Height is edited as bare digits and shown with "cm" otherwise; this listener
			// switches between the two forms on focus gain and loss.
			m_etHeightInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, final boolean hasFocus) {
					
					// The limit is set before any setText in this listener because TextView
					// applies its filters to setText as well as to typing.
					InputFilter[] heightInputLenthFilter = new InputFilter[1]; 
					// 3자리만
					heightInputLenthFilter[0] = new InputFilter.LengthFilter(3); 
					m_etHeightInfo.setFilters(heightInputLenthFilter);
					
					// 포커스를 얻을 경우 단위 없애기(cm 삭제)
					if (hasFocus == true) {
						formatAndShowKeyboard(m_etHeightInfo);
						
					// 포커스를 잃을 경우
					} else {
						// Empty text counts as 0 and is reported by the first branch. On focus
						// loss the text is normally the bare digits left by formatAndShowKeyboard,
						// which parseInt reads directly.
						int nHeightinfo = 0; 
						if (m_etHeightInfo.getText().toString().length() == 0) {
							
						} else {
							nHeightinfo = Integer.parseInt(m_etHeightInfo.getText().toString());
						}
						
						// The close listener on this helper empties the field, so its branches
						// discard the entry, whereas the AlertDialog branches below keep it and
						// return the cursor and focus for correction.
						DialogHelper inputCheckAlert = new DialogHelper();
						inputCheckAlert.setCloseListener(new DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 확인 누를 경우 있던 값 전부 삭제
								m_etHeightInfo.setText("");
							}
						});
						
						// 0인 경우
						if (nHeightinfo == 0) {
							// Branches run in order, so the first match wins: 95 hits the
							// under-100 alert, 130 the minimum-height alert, 215 with genderCode 1
							// the maximum alert, and 205 is rejected with genderCode 2 but
							// accepted as "205cm" with genderCode 1.
							inputCheckAlert.showAlert(SignupPhysicalInputActivity.this, "키를 입력해 주세요.");
							
						// 3자리를 초과하는 경우
						} else if (nHeightinfo>999) {
							inputCheckAlert.showAlert(SignupPhysicalInputActivity.this, "키는 3자리 숫자까지 입력하실 수 있습니다.");
							
						// 모자랄 경우(3자리를 기준으로) 잘못 입력된 것으로 판단
						} else if (nHeightinfo<100) {
							inputCheckAlert.showAlert(SignupPhysicalInputActivity.this, "키는 3자리로 입력해 주세요.");
							
						} else if (nHeightinfo>=300) {
							new AlertDialog.Builder(SignupPhysicalInputActivity.this)
							.setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Requesting focus again fires the focus-gain path,
											// which strips the unit so the number can be edited in
											// place.
											m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
											m_etHeightInfo.requestFocus();
										}
									}).setCancelable(false).show();
							
						// 139 이하일 경우 나갈 수 없다
						} else if (nHeightinfo<=139) {
							// Heights from 100 to 139 land here.
							new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
							.setMessage(R.string.min_height)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
											m_etHeightInfo.requestFocus();
										}
									}).setCancelable(false).show();
							
						// 성별 코드 1이고 211 이상일 경우
						} else if (UserSession.genderCode == 1 && nHeightinfo >= 211) {
									new AlertDialog.Builder(
											SignupPhysicalInputActivity.this
													.getContext())
											.setMessage(R.string.max_height)
											.setPositiveButton(
													R.string.confirm,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
															m_etHeightInfo.requestFocus();
														}
													}).setCancelable(false)
											.show();

						// 성별 코드 2이고 200 이상일 경우
						} else if (UserSession.genderCode == 2 && nHeightinfo >= 200) {
							// genderCode 2 therefore accepts up to 199 and genderCode 1 up to 210;
							// any other code is only bounded by the under-300 check.
							new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
							.setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
											m_etHeightInfo.requestFocus();
										}
									}).setCancelable(false).show();
							
						} else {
							
							// 자릿수 3자리 + 단위 2자리이므로 길이가 5이어야 한다(위에서 3으로 바꼈으므로 원래 대로 돌려놓는다)
							InputFilter[] weightInputLenthFilter = new InputFilter[1]; 
							// With the 3-character limit still active, setText would cut "175cm"
							// down to "175", so the limit is raised to 5 before the unit is
							// appended.
							weightInputLenthFilter[0] = new InputFilter.LengthFilter(5); 
							m_etHeightInfo.setFilters(weightInputLenthFilter);
							
							// cm를 붙여준다
							m_etHeightInfo.setText(nHeightinfo + "cm");
						}
					}
				}
			});
			
			// 뒤로 가기로 키패드가 내려갈 경우 처리
			m_etHeightInfo.setHiddenKeyboardOnBackPressed(true);
			// Clearing focus fires the focus listener with hasFocus false, so closing the keypad
			// with back runs the same validation as moving to another field.
			m_etHeightInfo.setOnBackPressedHandler(new Handler(Looper.getMainLooper()){
	            @Override
	            public void handleMessage(Message msg) {
	            	clearFocusAndHideKeyboard(m_etHeightInfo);
	            }
	        });
			
			// 키패드 done을 눌렀을 때
			m_etHeightInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            	// 6: IME_ACTION_DONE
	            	if(actionId == 6) {
	                    clearFocusAndHideKeyboard(m_etHeightInfo);
	            	}
                	// Returning false leaves the action unconsumed, so the default Done handling
                	// still runs after focus is cleared.
                	return false;
	            }
	        });
			
			
			// Weight follows the same digits-while-editing, unit-when-idle scheme as height, with
			// its own ranges and a one-time typo prompt for values that look like an extra leading
			// 1.
			m_etWeightInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View v, final boolean hasFocus) {
					
					// 3자리만
					InputFilter[] weightInputLenthFilter = new InputFilter[1]; 
					weightInputLenthFilter[0] = new InputFilter.LengthFilter(3); 
					m_etWeightInfo.setFilters(weightInputLenthFilter);
					
					if (hasFocus == true) {
						formatAndShowKeyboard(m_etWeightInfo);
					} else {
						
						// Closing this helper alert empties the field; it is built before parsing
						// but shown only by the zero, over-999 and under-10 branches.
						DialogHelper inputCheckAlert = new DialogHelper();
						inputCheckAlert.setCloseListener(new DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 확인 누를 경우 있던 값 전부 삭제
								m_etWeightInfo.setText("");
							}
						});
						
						int nWeightinfo = 0; 
						if (m_etWeightInfo.getText().toString().length() == 0) {
							
						} else {
							try {
								// Any leftover "kg" is removed before parsing; text that is still
								// not an integer is cleared and treated as 0, so it falls into the
								// first branch below.
								nWeightinfo = Integer.parseInt(m_etWeightInfo.getText().toString().replace("kg", ""));
							// 정수가 아닌 다른 값들이 들어온 경우는 에러가 되므로
							} catch (NumberFormatException e) {
								m_etWeightInfo.setText("");
								nWeightinfo = 0;
							} 
						} 
						// weight 값이 0일경우
						if (nWeightinfo == 0) {
							// Branch order decides the outcome: 25 or 210 hit the out-of-range
							// alert, 35 with genderCode 1 hits the minimum alert, 160 with
							// genderCode 1 hits the maximum alert before the typo prompt is tried,
							// and 160 with another genderCode reaches the prompt.
							inputCheckAlert.showAlert(SignupPhysicalInputActivity.this,
									SignupPhysicalInputActivity.this.getString(R.string.please_select_weight));
							
							// 3자리를 초과하는 경우
						} else if (nWeightinfo>999) {
							inputCheckAlert.showAlert(SignupPhysicalInputActivity.this, "체중은 3자리 숫자까지 입력하실 수 있습니다.");
						// 30보다 작게 들어오거나 200 이상일 경우
						} else if (nWeightinfo < 30 || nWeightinfo >= 200) {
							// Only values from 30 to 199 get past this test.
							new AlertDialog.Builder(SignupPhysicalInputActivity.this)
							.setMessage("인간의 체중이 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.")
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											m_etWeightInfo.setSelection(m_etWeightInfo.getText().toString().length());		
											m_etWeightInfo.requestFocus();
										}
									}).setCancelable(false).show();
						// 성별 코드 1이면 39 이하, 151 이상일 경우 나갈 수 없다
						} else if (UserSession.genderCode == 1 && nWeightinfo <= 39) {
							// With genderCode 1 the accepted range on focus loss narrows to 40
							// through 150.
							new AlertDialog.Builder(
									SignupPhysicalInputActivity.this.getContext())
									.setMessage(R.string.min_weight)
									.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													m_etWeightInfo.setSelection(m_etWeightInfo.getText().toString().length());		
													m_etWeightInfo.requestFocus();
												}
											}).setCancelable(false)
									.show();
						} else if (UserSession.genderCode == 1 && nWeightinfo >= 151) {
							new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
									.setMessage(R.string.max_weight)
									.setPositiveButton(
											R.string.confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													m_etWeightInfo.setSelection(m_etWeightInfo.getText().toString().length());		
													m_etWeightInfo.requestFocus();
												}
											}).setCancelable(false).show();
							// 140 이상이면 앞자리 1을 잘못 입력한 것인지 한 번만 확인한다
						} else if (nWeightinfo >= 140 && nWeightinfo < 200 && m_weightConfirmDialog == null) {
							
							// The suggestion drops the leading hundreds digit, e.g. 165 gives 65,
							// and the message shows both numbers.
							final int remainder = nWeightinfo % 100;
							final String strMessage = String.format("혹시 %dkg인데 %dkg으로 잘못 입력하셨나요?\n오타라면 바로 수정해 드릴게요.", remainder, nWeightinfo);
							
							// The field is assigned before the prompt is shown, so on a later
							// focus loss a value from 140 to 199 skips this branch and is accepted
							// with "kg" appended.
							m_weightConfirmDialog = new DialogHelper();
							m_weightConfirmDialog.setCloseListener(new DialogClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only a which of 1 applies the correction, raising the limit
									// to 5 first so "65kg" survives the 3-character filter. Any
									// other answer leaves the digits in the field without a unit;
									// onNext strips "kg" before parsing anyway.
									if(which == 1) {
										InputFilter[] weightInputLengthFilter = new InputFilter[1]; 
										weightInputLengthFilter[0] = new InputFilter.LengthFilter(5);
										m_etWeightInfo.setFilters(weightInputLengthFilter);
										m_etWeightInfo.setText(String.valueOf(remainder) + "kg");
									}
								}
							});
							m_weightConfirmDialog.showButtonAlert(SignupPhysicalInputActivity.this, strMessage, false, "예", "아니오");
						// 10 미만일 경우
						} else if (nWeightinfo < 10) {
							inputCheckAlert.showAlert(SignupPhysicalInputActivity.this, "체중은 2자리 이상으로 입력해 주세요.");
							
						// 아닌 경우는 정상적인 타이밍으로 본다
						} else {
							// 30~200(정상적인 숫자)
							
							// 자릿수 3자리 + 단위 2자리이므로 길이가 5이어야 한다(위에서 3으로 바꼈으므로 원래 대로 돌려놓는다)
							weightInputLenthFilter = new InputFilter[1]; 
							// Same reason as the height field: the 5-character limit must be in
							// place before "72kg" or "120kg" is written.
							weightInputLenthFilter[0] = new InputFilter.LengthFilter(5); 
							m_etWeightInfo.setFilters(weightInputLenthFilter);
							
							// kg를 붙여준다
							m_etWeightInfo.setText(nWeightinfo + "kg");
						}						
					}
				}
			});
			
			
			// Done on the weight keypad clears focus, which triggers the weight validation above.
			m_etWeightInfo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            	// 6: IME_ACTION_DONE
	            	if(actionId == 6) {
	                    clearFocusAndHideKeyboard(m_etWeightInfo);
	            	}
                	return false;
	            }
	        });
			
			// 뒤로 가기로 키패드가 내려갈 경우 처리
			m_etWeightInfo.setHiddenKeyboardOnBackPressed(true);
			// Closing the keypad with back clears focus and so runs the weight focus-loss
			// validation.
			m_etWeightInfo.setOnBackPressedHandler(new Handler(Looper.getMainLooper()){
	            @Override
	            public void handleMessage(Message msg) {
	            	clearFocusAndHideKeyboard(m_etWeightInfo);
	            }
	        });
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the body type request is handled; other request codes and non-OK results leave the
		// current selection as it was.
		switch(requestCode) {
		case REQUEST_BODY_TYPE:
			if(resultCode == RESULT_OK) {
				// A missing "body_type" extra reads as 0, and the returned flags array replaces
				// the current one outright, so its length bounds every later loop over body types.
				m_nBodyType = data.getIntExtra("body_type", 0);
				m_arrbBodyType = data.getBooleanArrayExtra("body_type2");
				
				
				// Label built the same way as in onCreate: the compulsory item, then ", " plus
				// each flagged optional item.
				String strTypes = app.getBodyTypeCompulsoryItem(m_nBodyType);
				
				for(int i = 0; i < m_arrbBodyType.length; i++) {
					if(m_arrbBodyType[i]) {
						strTypes += ", " + app.getBodyTypeItem(UserSession.genderCode, i);
					}
				}
				m_tvBodyType.setText(strTypes);
			}
			break;
		}
	}

	/**
	 * Goes through onBackPressed, so the current answers are saved to UserSession before leaving.
	 */
	public void onPrev(View v) {
		onBackPressed();
	}

	public void onNext(View v) {
		// If the height field had focus, clearing it runs its focus-loss validation and re-appends
		// "cm" before the text is read below.
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		String strHeightInfo = m_etHeightInfo.getText().toString();
		String strWeightInfo = m_etWeightInfo.getText().toString();
		String strBodyType = m_tvBodyType.getText().toString();
		String strBloodType = m_tvBloodType.getText().toString();
		String strSmoke = m_tvSmoke.getText().toString();
		String strDrinkingCount = m_tvDrinkingCount.getText().toString();
		String strDrinkingAmount = m_tvDrinkingAmount.getText().toString();

		// Blank checks ignore the unit, so a field holding only "cm" or "kg" counts as empty.
		if(AppUtils.isBlank(strHeightInfo.replace("cm", ""))) {
			AppUtils.showAlertRes(this, R.string.please_select_height);
			return;
		}
		
		if(AppUtils.isBlank(strWeightInfo.replace("kg", ""))) {
			AppUtils.showAlertRes(this, R.string.please_select_weight);
			return;
		}
		
		// 키 입력 가능한 수치 최대 최소 계산
		// 입력하지 않을 경우 경고
		if (m_etHeightInfo.getText().toString().replace("cm", "").length() == 0) {
			// The height is validated by digit count first (none, more than 3, fewer than 3), each
			// failure clearing the field on confirm, and only a 3-digit string is parsed.
			new AlertDialog.Builder(SignupPhysicalInputActivity.this)
					.setMessage("키를 입력해 주세요.")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									m_etHeightInfo.setText("");
								}
							}).setCancelable(false).show();
			return;
		// 3자리 넘어갈 경우
		} else if (m_etHeightInfo.getText().toString().replace("cm", "").length() > 3) {
			new AlertDialog.Builder(SignupPhysicalInputActivity.this)
					.setMessage("키는 3자리 숫자까지 입력하실 수 있습니다.")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									m_etHeightInfo.setText("");
								}
							}).setCancelable(false).show();
			return;

		// 3자리가 안될 경우(100 미만일 경우 등)
		} else if (m_etHeightInfo.getText().toString().replace("cm", "").length() < 3) {
			new AlertDialog.Builder(SignupPhysicalInputActivity.this)
					.setMessage("키는 3자리로 입력해 주세요.")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									m_etHeightInfo.setText("");
								}
							}).setCancelable(false).show();
			return;
			
		// 정상 문자열 일 경우
		} else {
			// Exactly three characters remain here, e.g. "175cm" gives 175; the range checks then
			// match the focus-loss path, except that each failure also returns from onNext.
			int nHeightInfo = Integer.parseInt(m_etHeightInfo.getText().toString().replace("cm", ""));
			
			// 키가 300 이상이면 정상키 아님
			if(nHeightInfo >= 300) {
				new AlertDialog.Builder(SignupPhysicalInputActivity.this)
				.setMessage("인간의 키가 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
								m_etHeightInfo.requestFocus();
							}
						}).setCancelable(false).show();
				return;
				
			// 최저 길이 이하일 경우 에러	
			} else if (nHeightInfo <= 139) {
				new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
				.setMessage(R.string.min_height)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
								m_etHeightInfo.requestFocus();
							}
						}).setCancelable(false).show();
				return;
				
			// 성별 코드 1이고 211 이상일 경우 처리	
			} else if (UserSession.genderCode == 1 && nHeightInfo >= 211) {
				new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
						.setMessage(R.string.max_height)
						.setPositiveButton(
								R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
										m_etHeightInfo.requestFocus();
									}
								}).setCancelable(false).show();
				return;
				
			// 성별 코드 2이고 200 이상일 경우 처리	
			} else if (UserSession.genderCode == 2 && nHeightInfo >= 200) {
				new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
				.setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								m_etHeightInfo.setSelection(m_etHeightInfo.getText().toString().length());		
								m_etHeightInfo.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			}
		}
		
		
		// 체중 입력 가능한 수치 최대 최소 계산
		// 입력하지 않을 경우 에러
		if (m_etWeightInfo.getText().toString().replace("kg", "").length() == 0) {
			// Weight accepts 2 or 3 digits, so both "72kg" and "120kg" reach the parse below.
			new AlertDialog.Builder(SignupPhysicalInputActivity.this)
					.setMessage(getString(R.string.please_select_weight))
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									m_etWeightInfo.setText("");
								}
							}).setCancelable(false).show();
			return;
		// 3자리 넘어갈 경우
		} else if (m_etWeightInfo.getText().toString().replace("kg", "").length() > 3) {
			new AlertDialog.Builder(SignupPhysicalInputActivity.this)
					.setMessage("체중은 3자리 숫자까지 입력하실 수 있습니다.")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									m_etWeightInfo.setText("");
								}
							}).setCancelable(false).show();
			return;

		// 2자리가 안될 경우(10 미만일 경우 등)
		} else if (m_etWeightInfo.getText().toString().replace("kg", "").length() < 2) {
			new AlertDialog.Builder(SignupPhysicalInputActivity.this)
					.setMessage("체중은 2자리 이상으로 입력해 주세요.")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									m_etWeightInfo.setText("");
								}
							}).setCancelable(false).show();
			return;
			
		// 정상 문자열 일 경우
		} else {
			// After the out-of-range test, any value from 140 to 199 always stops at the typo
			// prompt, so it cannot be submitted in this pass; accepting the correction rewrites
			// the field, e.g. 145 becomes "45kg", and next must be tapped again.
			int nWeightInfo = Integer.parseInt(m_etWeightInfo.getText().toString().replace("kg", ""));
			// 30 미만이거나 200 이상이면 정상 체중 아님
			if(nWeightInfo < 30 || nWeightInfo >= 200) {
				new AlertDialog.Builder(SignupPhysicalInputActivity.this)
				.setMessage("인간의 체중이 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.")
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								m_etWeightInfo.setSelection(m_etWeightInfo.getText().toString().length());		
								m_etWeightInfo.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			} else if (nWeightInfo >= 140 && nWeightInfo < 200) {
				// 140 이상이면 앞자리 1을 잘못 입력한 것인지 확인한다
				final int remainder = nWeightInfo % 100;
				final String strMessage = String.format("혹시 %dkg인데 %dkg으로 잘못 입력하셨나요?\n오타라면 바로 수정해 드릴게요.", remainder, nWeightInfo);
				
				// A prompt created on focus loss is reused here and given a fresh listener that
				// captures this value's remainder.
				if(m_weightConfirmDialog == null) {
					m_weightConfirmDialog = new DialogHelper();
				}
				m_weightConfirmDialog.setCloseListener(new DialogClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 1) {
							InputFilter[] weightInputLengthFilter = new InputFilter[1]; 
							weightInputLengthFilter[0] = new InputFilter.LengthFilter(5);
							m_etWeightInfo.setFilters(weightInputLengthFilter);
							m_etWeightInfo.setText(String.valueOf(remainder) + "kg");
						}
					}
				});
				m_weightConfirmDialog.showButtonAlert(SignupPhysicalInputActivity.this, strMessage, false, "예", "아니오");
				return;
			// 성별 코드 1이고 39 이하일 경우 처리	
			} else if (UserSession.genderCode == 1 && nWeightInfo <= 39) {
				// With genderCode 1, values from 30 to 39 still fail the minimum check here.
				new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
						.setMessage(R.string.min_weight)
						.setPositiveButton(
								R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										m_etWeightInfo.setSelection(m_etWeightInfo.getText().toString().length());		
										m_etWeightInfo.requestFocus();
									}
								}).setCancelable(false).show();
				return;
				
			// 성별 코드 1이고 151 이상일 경우 처리	
			} else if (UserSession.genderCode == 1 && nWeightInfo >= 151) {
				new AlertDialog.Builder(SignupPhysicalInputActivity.this.getContext())
						.setMessage(R.string.max_weight)
						.setPositiveButton(
								R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										m_etWeightInfo.setSelection(m_etWeightInfo.getText().toString().length());		
										m_etWeightInfo.requestFocus();
									}
								}).setCancelable(false).show();
				return;
			}

		}
		
		// The remaining answers are checked through their labels, which stay empty until onCreate,
		// onActivityResult or a picker fills them.
		if(strBodyType.equals("")) {
			AppUtils.showAlertRes(this, R.string.please_select_body_type);
			return;
		}
		
		if(strBloodType.equals("")) {
			AppUtils.showAlertRes(this, R.string.please_select_blood_type);
			return;
		}
		
		if(strSmoke.equals("")) {
			AppUtils.showAlertRes(this, R.string.please_select_smoke);
			return;
		}

		if(strDrinkingCount.equals("")) {
			AppUtils.showAlertRes(this, R.string.please_select_drinking_count);
			return;
		}
		
		if(strDrinkingAmount.equals("")) {
			AppUtils.showAlertRes(this, R.string.please_select_drinking_amount);
			return;
		}

		// Height and weight are saved as bare digits, the form onCreate expects when it re-appends
		// the units.
		UserSession.summaryText = strHeightInfo.replace("cm", "");
		UserSession.dirty = true;
		UserSession.summaryDetail = strWeightInfo.replace("kg", "");
		UserSession.ready = m_ivClosed.isSelected();
		UserSession.selectedIndex = m_nBodyType;
		// Copied flag by flag, so UserSession.enabledItems must be at least as long as
		// m_arrbBodyType.
		for(int i = 0; i < m_arrbBodyType.length; i++) {
			UserSession.enabledItems[i] = m_arrbBodyType[i];
		}
		
		UserSession.minValue = m_nBloodType;
		UserSession.maxValue = m_nSmoke;
		UserSession.preferredValue = m_nDrinkingCount;
		UserSession.preferredOption = m_nDrinkingAmount;

		// requestSubmitSignup reads these UserSession fields, so they have to be written first.
		requestSubmitSignup();
	}
	
	public void onClosed(View v) {
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		// Flips the selected state, which is saved as UserSession.ready and later sent as "1" or
		// "0"; the background only mirrors it.
		m_ivClosed.setSelected(!m_ivClosed.isSelected());
		Log.i("SomeDay", "m_ivClosed.isSelected() = " + m_ivClosed.isSelected());
		
		if( m_ivClosed.isSelected() ) {
			m_ivClosed.setBackgroundResource( R.drawable.ic_check_on );
		} else {
			m_ivClosed.setBackgroundResource( R.drawable.ic_check_off );
		}
	}
	
	public void onBodyType(View v) {
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		// Sends the current selection so the picker can start from it; the answer returns through
		// onActivityResult under REQUEST_BODY_TYPE.
		Intent intent = new Intent(this, SignupBodyTypeSelectActivity.class);
		intent.putExtra("body_type", m_nBodyType);
		intent.putExtra("body_type2", m_arrbBodyType);
		startActivityForResult(intent, REQUEST_BODY_TYPE);
	}
	
	public void onBloodType(View v) {
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		final String[] bloodTypes = this.getResources().getStringArray(R.array.blood_type);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("혈액형 선택");
		// Stores the tapped 0-based position alongside its label. If the smoke label is still
		// empty, the smoke picker opens next, which in turn opens drinking count and then drinking
		// amount, so a first pass walks through all four answers.
		builder.setItems(bloodTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_tvBloodType.setText(bloodTypes[which]);
				m_nBloodType = which;
				
				// Passing null works because the picker methods never read their View argument.
				if(DateUtils.isEmpty(m_tvSmoke.getText().toString())) {
					onSmoke(null);
				}
			}
		});
		
		builder.show();
	}
	
	public void onSmoke(View v) {
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		final String[] smokeTypes = this.getResources().getStringArray(R.array.smoke_type);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("담배 선택");
		builder.setItems(smokeTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_tvSmoke.setText(smokeTypes[which]);
				m_nSmoke = which;
				
				// The drinking count picker opens only while its label is still empty, so changing
				// an answer later does not reopen the rest of the chain.
				if(DateUtils.isEmpty(m_tvDrinkingCount.getText().toString())) {
					onDrinkingCount(null);
				}
			}
		});
		
		builder.show();
	}
	
	public void onDrinkingCount(View v) {
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		final String[] drinkingCountTypes = this.getResources().getStringArray(R.array.drinking_count_type);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("음주횟수 선택");
		builder.setItems(drinkingCountTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_tvDrinkingCount.setText(drinkingCountTypes[which]);
				m_nDrinkingCount = which;
				
				if(DateUtils.isEmpty(m_tvDrinkingAmount.getText().toString())) {
					onDrinkingAmount(null);
				}
			}
		});
		
		builder.show();
	}
	
	public void onDrinkingAmount(View v) {
		clearFocusAndHideKeyboard(m_etHeightInfo);
		
		final String[] drinkingAmountTypes = this.getResources().getStringArray(R.array.drinking_amount_type_v2);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("음주량 선택");
		// Last picker in the chain; selecting an item opens nothing further.
		builder.setItems(drinkingAmountTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				m_tvDrinkingAmount.setText(drinkingAmountTypes[which]);
				m_nDrinkingAmount = which;
			}
		});
		
		builder.show();
	}
	
	@Override
	public void onBackPressed() {

		// Saves whatever the fields hold, valid or not, with units stripped, so onCreate can
		// restore it when this screen is shown again.
		UserSession.summaryText = m_etHeightInfo.getText().toString().replace("cm", "");
		UserSession.dirty = true;
		UserSession.summaryDetail = m_etWeightInfo.getText().toString().replace("kg", "");
		UserSession.ready = m_ivClosed.isSelected();
		UserSession.selectedIndex = m_nBodyType;
		for (int i = 0; i < m_arrbBodyType.length; i++) {
			UserSession.enabledItems[i] = m_arrbBodyType[i];
		}

		UserSession.minValue = m_nBloodType;
		UserSession.maxValue = m_nSmoke;
		UserSession.preferredValue = m_nDrinkingCount;
		UserSession.preferredOption = m_nDrinkingAmount;

		// With a pending sync, back opens SignupLifeActivity instead of leaving; otherwise the
		// default back behaviour applies.
		if (AppState.hasPendingSync) {
			Intent intent = new Intent(this, SignupLifeActivity.class);
			startActivity(intent);
    	} else {
			super.onBackPressed();
		}
	}
	
	private void requestSubmitSignup() {
		// 체형 선택 여부를 "1,0,1" 형태로 만든다
		String strEnabledItems = "";
		// A comma follows every entry but the last, e.g. {false, true, false} gives "0,1,0"; an
		// empty array gives an empty string.
		for (int i = 0; i < UserSession.enabledItems.length; i++) {
			if (i != UserSession.enabledItems.length - 1) {
				if (UserSession.enabledItems[i] == true) {
					strEnabledItems += "1" + ",";
				} else {
					strEnabledItems += "0" + ",";
				}
			} else {
				if (UserSession.enabledItems[i] == true) {
					strEnabledItems += "1";
				} else {
					strEnabledItems += "0";
				}
			}
		}
		
		// The toggle goes out as "1" or "0" and the body type flags as the comma string; the other
		// values are sent as stored in UserSession.
		Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
				.updateBodyInfo(
						"signup_step1_v2",
						UserSession.stepCount,
						UserSession.summaryText,
						UserSession.summaryDetail,
						UserSession.ready ? "1" : "0",
						UserSession.selectedIndex,
						strEnabledItems,
						UserSession.minValue,
						UserSession.maxValue,
						UserSession.preferredValue,
						UserSession.preferredOption,
						3);
				
		
		// The progress dialog is shown before the asynchronous call is queued, and each callback
		// calls resetDismissTimer before anything else of its own.
		showProgressDialog();
		call.enqueue(new ApiCallback(this, "signup_step1_v2") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject jo) {
				super.onSuccess(jo);
				resetDismissTimer();
				// Only success moves on; after a failure the user stays here with the answers
				// already saved in UserSession.
				toSignupLifeActivity();
			}
		});
	}
	
	private void toSignupLifeActivity() {
		// The screen started here is SignupPersonalDetailsInputActivity; this activity is not
		// finished, so back returns to it.
		Intent i = new Intent(this, SignupPersonalDetailsInputActivity.class);
		startActivity(i);
	}
	
	private void clearFocusAndHideKeyboard(ExtensionEditText editText) {
		// Clearing focus first fires the field's focus-loss validation; moving focus to lly_parent
		// afterwards keeps it off both input fields.
		editText.clearFocus();
		AppUtils.hideKeyboard(this, editText);
		findViewById(R.id.lly_parent).requestFocus();
	}
	
	private void formatAndShowKeyboard(ExtensionEditText editText) {
		// The focus listeners set the 3-character limit before calling this, so the stripped
		// digits, e.g. "172" from "172cm", must fit it.
		String strOnFocused = null;
		
		// 포커스를 얻을 경우 단위 없애기
		// 키 입력
		if (editText == m_etHeightInfo) {
			strOnFocused = m_etHeightInfo.getText().toString().replace("cm", "");
		// 체중 입력
		} else {
			strOnFocused = m_etWeightInfo.getText().toString().replace("kg", "");
		}
		
		// The cursor goes after the last digit so typing continues from there, e.g. position 3 for
		// "172".
		editText.setText( strOnFocused );
		// 커서 끝으로
		editText.setSelection(strOnFocused.length());
		// 키보드 표시
		AppUtils.showKeyboard(this, editText);
	}
	
}
