/*
 * Lets a user edit the physical and background part of their profile (height, weight, body type,
 * blood type, smoking, drinking, schooling, job, income, religion, marriage, siblings) and choose
 * whether some of these are public. bindProfile fills the controls and the int code fields from
 * the profile JSON held by the parent ProfileModifyFragment, and loadBodyHistory separately
 * fetches the school, work and company names plus the certification and away flags. Picker dialogs
 * write straight into those fields and restyle their labels, while the height and weight boxes
 * validate themselves when they lose focus. saveProfile checks isModified, re-validates every
 * field, asks before an academic or job certification is reset, and hands off to submitPhysical,
 * which filters the free text with validateInputs, sends a modifyPhysical request and copies the
 * saved values into UserInfo. handleBackPress uses the same isModified comparison against
 * m_Profile and workHistory to offer saving before the user leaves.
 */
package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import retrofit2.Call;

import app.text.TextRecord;

import ui.dialog.DialogClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.activity.SignupBodyTypeSelectActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ExtensionEditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every picker row and public-check button registered in initViews routes to onClick here, and
 * bindProfile and the dialogs dereference the views initViews finds, so that lookup has to run
 * before any of them.
 */
public class PhysicalModifyFragment extends BaseFragment implements View.OnClickListener {

	private ExtensionEditText heightEdit;
	private ImageView heightPublicCheck;
	private ExtensionEditText weightEdit;
	private ImageView weightPublicCheck;
	private TextView bodyTypeText;
	private TextView bloodTypeText;
	private TextView smokeText;
	private TextView drinkingCountText;
	private TextView drinkingAmountText;
	private TextView academicAbilityText;
	private EditText schoolNameEdit;
	private TextView jobText;
	private EditText workEdit;
	private EditText companyNameEdit;
	private ImageView companyPublicCheck;
	private TextView annualIncomeText;
	private ImageView annualIncomePublicCheck;
	private TextView religionText;
	private TextView marriageText;
	/**
	 * Labels for the first, second and third sibling values, in the same order as
	 * brotherhoodIndices, which submitPhysical joins and sends.
	 */
	private TextView[] brotherhoodTexts = new TextView[3];
	private ImageView brotherhoodPublicCheck;

	private TextView academicCertText = null;
	private TextView jobCertText = null;
	private TextView singleCertText = null;

	/**
	 * Profile JSON last passed to bindProfile; isModified compares most controls against it,
	 * saveProfile reads is_job_cert from it, and while it is null handleBackPress lets the user
	 * leave without any check.
	 */
	private JSONObject m_Profile = null;

	/**
	 * Body type code sent as body_type; set by bindProfile, reset from UserInfo.selectedIndex in
	 * onResume, and replaced by the picker result in onActivityResult.
	 */
	private int bodyType;
	/**
	 * Three extra body type flags, sent by submitPhysical as a string such as "1,0,1"; the array
	 * itself is swapped for UserInfo.enabledItems in onResume or for the picker's result array.
	 */
	private boolean bodyTypeFlags[] = {false, false, false};
	/**
	 * The int fields from here down hold each picker's chosen position and are sent unchanged in
	 * submitPhysical; blood type is kept 0-based while bindProfile labels it with
	 * getBloodType(bloodType + 1).
	 */
	private int bloodType;
	private int smoke;
	private int drinkingCount;
	private int drinkingAmount;
	private int academicAbility;
	private int job;
	private int annualIncome;
	private int religion;
	private int marriage;
	/**
	 * Positions into the sibling option arrays for the first, second and third value; the third is
	 * a 0-based birth order, so index 0 is shown as the first entry of thirdOptions.
	 */
	private int brotherhoodIndices[] = {0, 0, 0};

	/**
	 * For each sex the list of the user's own sex starts at 1 and the other starts at 0, so one
	 * index shows a different count by sex: index 0 is the 1 entry in maleFirstOptions but the 0
	 * entry in femaleFirstOptions.
	 */
	private final String femaleFirstOptions[] = {"0남", "1남", "2남", "3남", "4남", "5남", "6남", "7남", "8남", "9남", "10남"};
	private final String maleFirstOptions[] = {"1남", "2남", "3남", "4남", "5남", "6남", "7남", "8남", "9남", "10남"};
	private final String maleSecondOptions[] = {"0녀", "1녀", "2녀", "3녀", "4녀", "5녀", "6녀", "7녀", "8녀", "9녀", "10녀"};
	private final String femaleSecondOptions[] = {"1녀", "2녀", "3녀", "4녀", "5녀", "6녀", "7녀", "8녀", "9녀", "10녀"};
	/**
	 * Twenty birth-order labels; showBrotherhood3Dialog offers only the leading entries up to the
	 * sum of the first two indices plus one, and updateBrotherhoodLabel clamps the saved index to
	 * the same bound.
	 */
	private final String thirdOptions[] = {"1째", "2째", "3째", "4째", "5째", "6째", "7째", "8째", "9째", "10째", "11째", "12째", "13째", "14째", "15째", "16째", "17째", "18째", "19째", "20째"};

	/**
	 * Set by saveProfile when nothing changed, so the back press it then triggers passes
	 * handleBackPress without the apply prompt.
	 */
	private boolean exitWithoutCheck = false;
	/**
	 * Becomes true once a modifyPhysical request succeeds; nothing in this class reads it.
	 */
	public boolean saved = false;

	/**
	 * Set by onApplyModifyDeclined so the back press it fires makes handleBackPress return false
	 * at once instead of prompting again.
	 */
	public boolean leaving = false;

	/**
	 * Full getMyBodyHistory response; isModified compares the school, work and company text
	 * against it, and it stays null until that request succeeds.
	 */
	private JSONObject workHistory = null;

	/**
	 * Text from record 18, appended to the validateInputs warning only when the school or company
	 * name was flagged; stays empty until a non-null record arrives.
	 */
	private String extraNote = "";

	/**
	 * True when the profile's sex is 1; picks which pair of sibling option arrays the first and
	 * second sibling dialogs show.
	 */
	private boolean male = false;

	private ProfileModifyFragment profileFragment;

	/**
	 * Created the first time the 140 kg typo question is asked and never cleared here, so that
	 * question appears at most once per fragment, whether from the focus listener or from
	 * saveProfile.
	 */
	private DialogHelper weightConfirmDialog = null;

	/**
	 * School, work and company edits in that order; the set value stored in changedFilteredText is
	 * an index into this list.
	 */
	private ArrayList invalidViews;

	/**
	 * Read from getMyBodyHistory; when it is 1 and marriage is 1, showMarriageDialog refuses a
	 * switch to the first marriage option.
	 */
	private int awayFrom5Flag = 0;
	/**
	 * Stays -1 until loadBodyHistory succeeds; showPublicPrompt treats -1 as not loaded yet and
	 * defers, shows the prompt on 0, and does nothing on any other value.
	 */
	private int awayFrom1Flag = -1;
	/**
	 * Records that showPublicPrompt was called before the away flags arrived, so loadBodyHistory
	 * can show the prompt once awayFrom1Flag is 0.
	 */
	private boolean pendingPublicPrompt = false;

	/**
	 * Rebuilt by each validateInputs call with one {text, set} entry per flagged edit; the warning
	 * dialog's confirm button clears the edits these entries point to.
	 */
	private JSONArray changedFilteredText;
	private final int REQUEST_CODE_BODY_TYPE = 1000;
	/** A body type just picked: resumes keep it instead of resetting from UserInfo until it is saved. */
	private boolean bodyTypePicked = false;

	/**
	 * Forwards a record 18 update to loadExtraNote; onCreateView's observer calls it.
	 */
	public static void lambda$made$0(PhysicalModifyFragment fragment, TextRecord obj) {
        fragment.loadExtraNote(obj);
    }

    /**
     * Forwards a record 66 update, together with its LiveData and the root view, to
     * onVisibilityLoaded so that method can drop its observer.
     */
    public static void lambda$made$3(PhysicalModifyFragment fragment, LiveData ld, View v, TextRecord obj) {
        fragment.onVisibilityLoaded(ld, v, obj);
    }

	/**
	 * Picks the job list by age and schooling, then maps the tapped row back to a job code, so the
	 * code sent for a row depends on which list was shown.
	 */
	private void showJobDialog() {
		String[] items;
		boolean isJobType2 = false;
		boolean isJobType3 = false;
		// 나이, 학력, 성별에 따라 보여줄 직업 목록을 고른다.
		if (UserInfo.statusText.length() >= 4) {
			String statusTextNum = UserInfo.statusText.substring(0, 4);
			// Age comes from app.getAgeFromBirthYear of the first four characters of
			// UserInfo.statusText read as a year, e.g. a status starting with a four-digit year.
			// Under 30 gives job_type; 30 to 39 gives job_type2 unless academicAbility is 0 and
			// genderCode is 1, which gives job_type3; 40 and over gives job_type3; a status
			// shorter than four characters gives job_type.
			int age = app.getAgeFromBirthYear(Integer.parseInt(statusTextNum));

			isJobType3 = true;
			if (age < 40) {
				if (age >= 30) {
					if (academicAbility != 0 || UserInfo.genderCode != 1) {
						isJobType2 = true;
						isJobType3 = false;
					}
				} else {
					isJobType3 = false;
				}
			}
		}

		int jobStringArryId = isJobType2 ? R.array.job_type2 : (isJobType3 ? R.array.job_type3 : R.array.job_type);
		items = getResources().getStringArray(jobStringArryId);

		final String[] jobTypeStrings = items;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final boolean jobType2 = isJobType2;
		final boolean jobType3 = isJobType3;
		builder
			.setItems(jobTypeStrings, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					// In the two age-based lists row 5 stands for job 0 and every other row is
					// shifted by one, e.g. row 0 becomes job 1 and row 4 becomes job 5; in the
					// plain list the row is the code.
					if (jobType2 || jobType3) {
						if (pos == 5) {
							job = 0;
						} else {
							job = pos + 1;
						}
					} else {
						job = pos;
					}

					// Jobs 2 and 3 are drawn in blue at 20 dp and the others in grey at 15 dp, the
					// same rule bindProfile applies.
					if (job == 2 || job == 3) {
						jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
					} else {
						jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
					}

			 		// Job 0 hides the work and company rows and empties both boxes, so saveProfile
			 		// skips their checks and submitPhysical sends empty strings for them.
			 		if(job < 1) {
			 			setWorkRowsVisible(false);
						workEdit.setText("");
						companyNameEdit.setText("");
					} else {
			 			setWorkRowsVisible(true);
					}

					// Warns and reopens the schooling picker if both schooling and job are now 0.
					checkAcademicAbilityJobRequired();
				}
			});
		builder.show();
	}

	/**
	 * Public entry point for the income picker; onCreateView calls it when the parent arguments
	 * carry open_salary_option.
	 */
	public void openAnnualIncomeDialog() {
		showAnnualIncomeDialog();
	}

	/**
	* 첫째, 둘째 항목의 합보다 셋째 값이 크면 셋째 라벨과 값을 가능한 최댓값으로 맞추는 메서드.
	*/
	void updateBrotherhoodLabel() {
		// The third value may not exceed the first two plus one. With indices {2, 1, 5} total is
		// 4, 4 <= 5, so the label becomes thirdOptions[3] and the index 3; with {2, 1, 3} nothing
		// changes. The fallback to 1 applies only when the first two indices sum below zero.
		int total = brotherhoodIndices[0] + brotherhoodIndices[1] + 1;
		if (total <= brotherhoodIndices[2]) {
			int new3OptionListIndex = total > 0 ? total : 1;
			brotherhoodTexts[2].setText(thirdOptions[new3OptionListIndex - 1]);
			brotherhoodIndices[2] = new3OptionListIndex - 1;
		}
	}

	/**
	 * Needs the views from initViews and rootView; only JSONException is caught, so a missing key
	 * stops binding at that field and leaves the later controls as they were, while a non-numeric
	 * height or sibling part throws out of the method.
	 */
	public void bindProfile(final JSONObject jsObj) {

		try {
			// Kept as the baseline for isModified even if binding fails part way below.
			m_Profile = jsObj;
			
			if (jsObj.getInt("sex") == 1) {
				male = true;
			} else {
				male = false;
			}

			if (heightPublicCheck != null) {
				heightPublicCheck.setSelected(jsObj.getBoolean("is_height_public"));
			}

			Log.i("SomeDay", "jsObj.getString(height) = " + jsObj.getString("height"));
			// Height arrives as a string; for sex 1 and 180 or more it is shown in blue, e.g. 182
			// becomes a blue "182cm", otherwise as plain text with the cm suffix.
			int height = Integer.valueOf(jsObj.getString("height"));
			if (height >= 180 && jsObj.getInt("sex") == 1) {
				heightEdit.setText(AppUtils.createStyledText((height + "cm"), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				heightEdit.setText((height + "cm"));
			}

			weightPublicCheck.setSelected(jsObj.getBoolean("is_weight_public"));
			weightEdit.setText((jsObj.getString("weight") + "kg"));

			// getString here runs before the optString below, so a missing body_type2 throws at
			// this line and the "0,0,0" default below is never used.
			String[] strArryBodyType2 = jsObj.getString("body_type2").split(",");

			Log.i("SomeDay", "m_nBodyType1 = " + bodyType);
			bodyType = jsObj.getInt("body_type");

			// With exactly three parts each flag is set from whether its part equals "1"; any
			// other part count leaves the flags as they were.
			String[] items = jsObj.optString("body_type2", "0,0,0").split(",");
			if (items.length == 3) {
				bodyTypeFlags[0] = items[0].equals("1");
				bodyTypeFlags[1] = items[1].equals("1");
				bodyTypeFlags[2] = items[2].equals("1");
			}

			// Body type 1 is highlighted here only when UserInfo.genderCode is 2, whereas
			// onActivityResult highlights it for everyone.
			if (bodyType == 1 && UserInfo.genderCode == 2) {
				bodyTypeText.setText(AppUtils.createStyledText(app.getBodyTypeCompulsoryItem(bodyType), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				bodyTypeText.setText(AppUtils.createStyledText(app.getBodyTypeCompulsoryItem(bodyType), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			}

			// Re-reads the flags in order and stops after the first 0, so the entries after it
			// keep the values set above; for "0,1,1" the flags stay false, true, true.
			for (int i = 0; i < strArryBodyType2.length; i++) {
				bodyTypeFlags[i] = Integer.parseInt(strArryBodyType2[i]) == 1;
				if (!bodyTypeFlags[i]) break;
			}

			// Each set flag adds a comma and then a blue label from getBodyTypeUserItem for the
			// profile's sex and the flag's position.
			for (int i = 0; i < bodyTypeFlags.length; i++) {
				if (bodyTypeFlags[i]) {
					bodyTypeText.append(",");
					bodyTypeText.append(AppUtils.createStyledText(" " + app.getBodyTypeUserItem(jsObj.getInt("sex"), i), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
				}
			}

			bloodType = jsObj.getInt("blood_type");
			// The stored code is 0-based while the label lookup is given code + 1; the blood
			// picker stores the row position directly.
			bloodTypeText.setText(app.getBloodType(bloodType + 1));

			smoke = jsObj.getInt("smoke");
			// Smoke code 0 is the highlighted choice, in blue at 20 dp.
			if (smoke == 0) {
				smokeText.setText(AppUtils.createStyledText("" + app.getSmokeType(smoke), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				smokeText.setText(AppUtils.createStyledText("" + app.getSmokeType(smoke), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			}

			drinkingCount = jsObj.getInt("drinking_count");
			drinkingCountText.setText(app.getDrinkingCountType(drinkingCount));

			drinkingAmount = jsObj.getInt("drinking_amount");
			drinkingAmountText.setText(app.getDrinkingAmountType(drinkingAmount));

			academicAbility = jsObj.getInt("academic_ability");
			// Schooling codes 3 and 4 are highlighted; any code below 1 also hides the school name
			// row and the divider above it.
			if (academicAbility == 3 || academicAbility == 4) {
				academicAbilityText.setText(AppUtils.createStyledText(app.getAcademicAbilityType(academicAbility), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				academicAbilityText.setText(AppUtils.createStyledText(app.getAcademicAbilityType(academicAbility), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			}

			if(academicAbility < 1) {
				rootView.findViewById(R.id.LL_school).setVisibility(View.GONE);
				rootView.findViewById(R.id.IV_line_above_school).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.LL_school).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.IV_line_above_school).setVisibility(View.VISIBLE);
			}

			job = jsObj.getInt("job");
			if (job == 2 || job == 3) {
				jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			}

			// Unlike the job picker, this only shows or hides the work rows and leaves their text
			// alone, since loadBodyHistory fills that text.
			if(job < 1) {
				setWorkRowsVisible(false);
			} else {
				setWorkRowsVisible(true);
			}

			// Starts a second request that fills the school, work and company boxes and the away
			// flags; until it succeeds workHistory is null and isModified reports a change.
			loadBodyHistory();

			companyPublicCheck.setSelected(jsObj.getBoolean("is_company_name_public"));

			annualIncome = jsObj.getInt("annual_income");
			annualIncomePublicCheck.setSelected(jsObj.getBoolean("is_annual_income_public"));
			// Income is highlighted by age band: 20 to 29 from code 3, 30 to 39 from code 5, 40
			// and over from code 7. Age 32 with code 5 is blue, age 25 with code 2 is grey, and an
			// age under 20 is never highlighted.
			int nAge = app.getAgeFromBirthYear(Integer.parseInt(UserInfo.statusText.substring(0, 4)));
			if ((nAge >= 20 && nAge < 30 && annualIncome >= 3) || (nAge >= 30 && nAge < 40 && annualIncome >= 5) || (nAge >= 40 && annualIncome >= 7)) {
				annualIncomeText.setText(AppUtils.createStyledText(app.getAnnualIncomeType(annualIncome), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				annualIncomeText.setText(AppUtils.createStyledText(app.getAnnualIncomeType(annualIncome), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			}

			// The single certificate label is shown only when certified and hidden otherwise.
			if (jsObj.optBoolean("is_single_cert")) {
				singleCertText.setVisibility(View.VISIBLE);
				singleCertText.setText("미혼인증");
				singleCertText.setBackgroundColor(getResources().getColor(R.color.cert_single));
			} else {
				singleCertText.setVisibility(View.GONE);
			}

			// A certified job shows the certified label; otherwise the label becomes a certify
			// button, hidden only when UserInfo.companyName is empty, with its visibility left as
			// it was in any other case.
			if (jsObj.optBoolean("is_job_cert")) {
				jobCertText.setVisibility(View.VISIBLE);
				jobCertText.setText("직업인증");
				jobCertText.setBackgroundColor(getResources().getColor(R.color.cert_job));
			} else {
				jobCertText.setText("인증하기");
				jobCertText.setBackgroundColor(getResources().getColor(R.color.someday_blue));
				// Uses UserInfo.companyName, not the company box, which loadBodyHistory fills
				// later.
				if (TextValidator.isEmpty(UserInfo.companyName)) {
					jobCertText.setVisibility(View.GONE);
				}
			}

			// As with the job label, but an uncertified academic label is shown or hidden by
			// whether UserInfo.titleText is empty.
			if (jsObj.optBoolean("is_academic_cert")) {
				academicCertText.setVisibility(View.VISIBLE);
				academicCertText.setText("학력인증");
				academicCertText.setBackgroundColor(getResources().getColor(R.color.cert_academic));
			} else {
				academicCertText.setText("인증하기");
				academicCertText.setBackgroundColor(getResources().getColor(R.color.someday_blue));
				if (TextValidator.isEmpty(UserInfo.titleText)) {
					academicCertText.setVisibility(View.GONE);
				} else {
					academicCertText.setVisibility(View.VISIBLE);
				}
			}

			religion = jsObj.getInt("religion");
			religionText.setText(app.getReligionType(religion));

			// Marriage is read from marriage2, the same key isModified compares against.
			marriage = jsObj.getInt("marriage2");
			marriageText.setText(app.getMarriageTypeAfterFirst(marriage));

			brotherhoodPublicCheck.setSelected(jsObj.getBoolean("is_brotherhood_public"));

			// Expects at least three comma parts such as "2,0,1"; each part is an index into the
			// list for the profile's sex, a negative index leaves its label untouched, and fewer
			// parts throw ArrayIndexOutOfBoundsException.
			String[] strArryBrotherhood = jsObj.getString("brotherhood").split(",");
			for(int i = 0 ; i < brotherhoodIndices.length ; i++) {
				if(jsObj.getInt("sex") == 1) {
					if(i == 0) {
						brotherhoodIndices[0] 	= Integer.parseInt(strArryBrotherhood[0]);
						if (brotherhoodIndices[0] >= 0) {
							brotherhoodTexts[0].setText(maleFirstOptions[brotherhoodIndices[0]]);
						}
					} else if(i == 1) {
						brotherhoodIndices[1] 	= Integer.parseInt(strArryBrotherhood[1]);
						if (brotherhoodIndices[1] >= 0) {
							brotherhoodTexts[1].setText(maleSecondOptions[brotherhoodIndices[1]]);
						}
					} else {
						brotherhoodIndices[2] 	= Integer.parseInt(strArryBrotherhood[2]);
						if (brotherhoodIndices[2] >= 0) {
							// The third label is built as index + 1 with the birth-order suffix,
							// the same text thirdOptions holds at that index.
							brotherhoodTexts[2].setText((brotherhoodIndices[2]+1) + "째");
						}
					}
				} else {
					if(i == 0) {
						brotherhoodIndices[0] 	= Integer.parseInt(strArryBrotherhood[0]);
						if (brotherhoodIndices[0] >= 0) {
							brotherhoodTexts[0].setText(femaleFirstOptions[brotherhoodIndices[0]]);
						}
					} else if(i == 1) {
						brotherhoodIndices[1] 	= Integer.parseInt(strArryBrotherhood[1]);
						if (brotherhoodIndices[1] >= 0) {
							brotherhoodTexts[1].setText(femaleSecondOptions[brotherhoodIndices[1]]);
						}
					} else {
						brotherhoodIndices[2] 	= Integer.parseInt(strArryBrotherhood[2]);
						if (brotherhoodIndices[2] >= 0) {
							brotherhoodTexts[2].setText((brotherhoodIndices[2]+1) + "째");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the certification banner from AppState.settingsJson: text_cs1 with each listed phrase
	 * made bold and coloured, text_cs2 with its phrases made bold, and the button title. With no
	 * settings the section is hidden instead.
	 */
	private void bindCertificateSection(View certificateSection) {
		JSONObject jLoadSettings = AppState.settingsJson;
		if (jLoadSettings != null) {
			String str_Cert_Text_1 = jLoadSettings.optString("text_cs1");
			String str_Cert_Text_2 = jLoadSettings.optString("text_cs2");
			String str_Cert_Btn_Title = jLoadSettings.optString("cs_btn_title");
			String str_Cert_Text_1_Color = jLoadSettings.optString("text_cs1_bold_color");

			JSONArray jArry_Cert_Text_1_Bold_Arry = jLoadSettings.optJSONArray("text_cs1_bold_arr");
			JSONArray jArry_Cert_Text_2_Bold_Arry = jLoadSettings.optJSONArray("text_cs2_bold_arr");

			// Each phrase in text_cs1_bold_arr gets both a bold font span and the
			// text_cs1_bold_color colour span; an absent array leaves the text plain.
			SpannableStringBuilder ssb = new SpannableStringBuilder(str_Cert_Text_1);
			String str_Bold_Text = "";
			if (jArry_Cert_Text_1_Bold_Arry != null) {
				for (int i = 0; i < jArry_Cert_Text_1_Bold_Arry.length(); i++) {
					str_Bold_Text = jArry_Cert_Text_1_Bold_Arry.optString(i);

					AppUtils.setFontSpan(activity, ssb, str_Cert_Text_1, str_Bold_Text, AppUtils.fontStyleBold);
					AppUtils.setColorSpanByHex(ssb, str_Cert_Text_1, str_Bold_Text, str_Cert_Text_1_Color);
				}
			}

			AnyTextView atvCs1 = certificateSection.findViewById(R.id.ATV_cs_1);
			AnyTextView atvCs2 = certificateSection.findViewById(R.id.ATV_cs_2);
			AnyTextView atvCsBtn = certificateSection.findViewById(R.id.ATV_cs_btn);
			RelativeLayout rllBottomCs = certificateSection.findViewById(R.id.RL_bottom_cs);

			atvCs1.setText(ssb);


			// The second text takes only bold spans, with no colour.
			SpannableStringBuilder ssb2 = new SpannableStringBuilder(str_Cert_Text_2);
			String str_Bold_Text_2 = "";
			if (jArry_Cert_Text_2_Bold_Arry != null) {
				for (int i = 0; i < jArry_Cert_Text_2_Bold_Arry.length(); i++) {
					str_Bold_Text_2 = jArry_Cert_Text_2_Bold_Arry.optString(i);

					AppUtils.setFontSpan(activity, ssb2, str_Cert_Text_2, str_Bold_Text_2, AppUtils.fontStyleBold);

				}
			}

			atvCs2.setText(ssb2);
			atvCsBtn.setText(str_Cert_Btn_Title);
			// Tapping the bottom row opens page 39 with from 15 and complete_btn true, only when
			// the host is a MainActivity.
			rllBottomCs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putInt("from", 15);
					b.putBoolean("complete_btn", true);

					if(activity instanceof MainActivity) {
						((MainActivity) activity).navigateToPage(39, b);
					}
				}
			});

			certificateSection.setVisibility(View.VISIBLE);

		} else {
			// The null check covers only this branch; the branch above calls findViewById on the
			// section directly.
			if(certificateSection != null) certificateSection.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the current body type and flag array to the picker activity; the result comes back
	 * through onActivityResult under REQUEST_CODE_BODY_TYPE.
	 */
	private void showBodyTypeDialog() {
		Intent intent = new Intent(getActivity(), SignupBodyTypeSelectActivity.class);
		intent.putExtra("body_type", bodyType);
		intent.putExtra("body_type2", bodyTypeFlags);
		startActivityForResult(intent, REQUEST_CODE_BODY_TYPE);
	}

	private void showBloodTypeDialog() {
		final String[] b = getResources().getStringArray(R.array.blood_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(b, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				bloodTypeText.setText(b[pos]);
				// Stores the row position as the blood code, 0-based, which is the form
				// bindProfile expects.
				bloodType = pos;
			}
		});
		builder.show();
	}

	/**
	 * Smoke picker; the dialog cannot be cancelled, so a row has to be chosen to close it.
	 */
	private void showSmokeDialog() {
		final String[] b = getResources().getStringArray(R.array.smoke_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
			.setItems(b, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {

					smoke = pos;

					try {
						if (smoke == 0) {
							smokeText.setText(AppUtils.createStyledText("" + app.getSmokeType(smoke), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
						} else {
							smokeText.setText(AppUtils.createStyledText("" + app.getSmokeType(smoke), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
						}
					} catch (Exception e) {
						Logger.logException(e);
						e.printStackTrace();
					}
				}
			});
		// An exception while building the label is logged and swallowed after smoke is already
		// assigned, so the code can change while the label keeps its old text.
		builder.setCancelable(false);
		builder.show();
	}

	private void showDrinkingCountDialog() {
		final String[] b = getResources().getStringArray(R.array.drinking_count_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
			.setItems(b, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					drinkingCountText.setText(b[pos]);
					drinkingCount = pos;
				}
			});
		builder.show();
	}

	private void showDrinkingAmountDialog() {
		// Uses the drinking_amount_type_v2 array; the row position is stored as the code.
		final String[] b = getResources().getStringArray(R.array.drinking_amount_type_v2);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
			.setItems(b, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					drinkingAmountText.setText(b[pos]);
					drinkingAmount = pos;
				}
			});
		builder.show();
	}

	/**
	 * Users aged 20 to 24 get academic_ability_type_age_limit instead of the full list; a null or
	 * short statusText keeps the full list. The tapped position is stored as the code whichever
	 * list was shown.
	 */
	private void showAcademicAbilityDialog() {
		String[] strArrayAcademicAbilityType = getResources().getStringArray(R.array.academic_ability_type);

		if (UserInfo.statusText != null && UserInfo.statusText.length() >= 4) {
			String statusTextNum = UserInfo.statusText.substring(0, 4);
			int age = app.getAgeFromBirthYear(Integer.parseInt(statusTextNum));

			if (age >= 20 && age <= 24) {
				strArrayAcademicAbilityType = getResources().getStringArray(R.array.academic_ability_type_age_limit);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(strArrayAcademicAbilityType, (dialog, which) -> onAcademicAbilitySelected(dialog, which));
		builder.show();
	}

	private void showReligionDialog() {
		final String[] b = getResources().getStringArray(R.array.religion_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(b, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				religionText.setText(b[pos]);
				religion = pos;
			}
		});
		builder.show();
	}

	/**
	 * Marriage picker built on DialogHelper.showSelectMarryDialog; only two codes, 0 and 1, can
	 * come out of it.
	 */
	private void showMarriageDialog() {
		final String[] strArrayMarryType = getResources().getStringArray(R.array.marriage_type);
		// Sized one shorter than marriage_type but only the first two slots are filled, from items
		// 1 and 2; the listener only ever reads slot 0 or 1.
		final String[] b = new String[strArrayMarryType.length - 1];

		b[0] = strArrayMarryType[1];
		b[1] = strArrayMarryType[2];

		final DialogHelper dialogHelper = new DialogHelper();
		dialogHelper.setCloseListener(new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Position 1 maps to code 0 and position 2 to code 1; any other position falls
				// back to 0.
				int pos = (position == 1) ? 0 : ((position == 2) ? 1 : 0);

				if (pos == 0) {
					// Moving from code 1 to code 0 is refused when awayFrom5Flag is 1: a
					// reported_not_a_single notice offers an inquiry page (page 39, from 15) and
					// the method returns without changing the code or label.
					if (marriage == 1 && awayFrom5Flag == 1) {
						new CustomDialog.Builder(activity)
							.cancelable(false).contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
							.content(R.string.reported_not_a_single)
							.positiveText("1:1 문의/제안")

							.onPositive(new CustomDialog.ButtonListener() {
								@Override
								public void onClick(CustomDialog dialog, DialogAction which) {
									Bundle b = new Bundle();
									b.putInt("from", 15);
									b.putBoolean("complete_btn", true);

									if(activity instanceof MainActivity) {
										((MainActivity) activity).navigateToPage(39, b);
									}

								}
							})
							.negativeText("확인").show();
						return;
					}
				}

				// Reached for every other choice, including reselecting the current code.
				marriageText.setText(b[pos]);
				marriage = pos;
			}
		});

		dialogHelper.showSelectMarryDialog(getContext(), false);
	}

	/**
	 * Income picker; the row position is the income code, highlighted by the same age bands as
	 * bindProfile.
	 */
	private void showAnnualIncomeDialog() {
		final String[] b = getResources().getStringArray(R.array.annual_income_type);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
			.setItems(b, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {

					annualIncome = pos;
					int nAge = app.getAgeFromBirthYear(Integer.valueOf(UserInfo.statusText.substring(0, 4)));
					// Reads UserInfo.statusText without a length check, so a status shorter than
					// four characters throws here after annualIncome was already set.
					if ((nAge >= 20 && nAge < 30 && annualIncome >= 3) || (nAge >= 30 && nAge < 40 && annualIncome >= 5) || (nAge >= 40 && annualIncome >= 7)) {
						annualIncomeText.setText(AppUtils.createStyledText(app.getAnnualIncomeType(annualIncome), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
					} else {
						annualIncomeText.setText(AppUtils.createStyledText(app.getAnnualIncomeType(annualIncome), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
					}

				}
			});
		builder.show();
	}

	/**
	 * First sibling picker over the sex-specific list; after a pick updateBrotherhoodLabel lowers
	 * the third value if it is now out of range.
	 */
	private void showBrotherhood1Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(male) {
			builder
				.setItems(maleFirstOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						brotherhoodTexts[0].setText(maleFirstOptions[pos]);
						brotherhoodIndices[0] = pos;
						updateBrotherhoodLabel();
					}
				});
		} else {
			builder
				.setItems(femaleFirstOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {

						brotherhoodTexts[0].setText(femaleFirstOptions[pos]);
						brotherhoodIndices[0] = pos;
						updateBrotherhoodLabel();
					}
				});
		}

		builder.show();
	}

	private void showBrotherhood2Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(male) {
			builder
				.setItems(maleSecondOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						brotherhoodTexts[1].setText(maleSecondOptions[pos]);
						brotherhoodIndices[1] = pos;
						updateBrotherhoodLabel();
					}
				});
		} else {
			builder
				.setItems(femaleSecondOptions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						brotherhoodTexts[1].setText(femaleSecondOptions[pos]);
						brotherhoodIndices[1] = pos;
						updateBrotherhoodLabel();
					}
				});
		}
		builder.show();
	}

	/**
	 * Offers only the birth orders that fit the first two values, e.g. indices {1, 2} give 1 + 2 +
	 * 1 = 4 rows, the first four labels.
	 */
	private void showBrotherhood3Dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		int pos = brotherhoodIndices[0] + brotherhoodIndices[1] + 1;
		builder.setItems(Arrays.copyOfRange(thirdOptions, 0, pos), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				// The list shown is a prefix of thirdOptions, so the tapped position indexes the
				// full array directly.
				brotherhoodTexts[2].setText(thirdOptions[pos]);
				brotherhoodIndices[2] = pos;
			}
		});
		
		builder.show();
	}

	private void toggleWeightPublic() {
		weightPublicCheck.setSelected(!weightPublicCheck.isSelected());
	}

	private void toggleCompanyPublic() {
		// Switching company publicity on needs a company name; switching it off is always allowed.
		if (companyNameEdit.getText().toString().equals("") && !companyPublicCheck.isSelected()) {
			new DialogHelper().showAlert(getContext(), getString(R.string.write_company_name_first));
			return;
		}
		companyPublicCheck.setSelected(!companyPublicCheck.isSelected());
	}

	private void toggleAnnualIncomePublic() {
		annualIncomePublicCheck.setSelected(!annualIncomePublicCheck.isSelected());
	}

	private void toggleBrotherhoodPublic() {
		brotherhoodPublicCheck.setSelected(!brotherhoodPublicCheck.isSelected());
	}

	/**
	 * Height publicity is not a plain toggle: it asks the server whether the user holds the
	 * my_secret_30_day item, and only then changes the setting through app.setSecretPublic.
	 */
	private void requestHeightPublic() {
		ApiService apiService = ApiClient.getInstance().create(ApiService.class);
		// The same sku string is passed on to the store page if the item is missing.
		Call<com.google.gson.JsonObject> apiCall = apiService.consumeItem("checkIfUserHasItems", UserInfo.stepCount, "my_secret_30_day");

		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject jsObj) {
				super.onSuccess(jsObj);
				resetDismissTimer();

				// A missing available flag counts as false and leads to the purchase prompt.
				boolean available = jsObj.optBoolean("available", false);
				jsObj.optString("message");

				if (available) {
					// Sends the current selected state; the check is flipped only after the
					// handler reports back, not before.
					app.setSecretPublic(getActivity(), "height", heightPublicCheck.isSelected(), new Handler(Looper.getMainLooper()) {
						@Override
						public void handleMessage(Message message) {
							// Only message what 0 flips the check and shows a result; any other
							// message leaves the check unchanged.
							if (message.what == 0) {
								heightPublicCheck.setSelected(!heightPublicCheck.isSelected());

								// The new selected state is also written to UserInfo.dirty, the
								// field submitPhysical later writes from this check.
								UserInfo.dirty = heightPublicCheck.isSelected();

								new AlertDialog.Builder(getActivity())
										.setMessage(heightPublicCheck.isSelected() ? R.string.height_un_public_success : R.string.height_public_success)
										.setPositiveButton(R.string.confirm, null)
										.setCancelable(false)
										.show();
							}
						}
					});
				} else {
					// Without the item, confirming either explains why the store is unavailable or
					// opens it.
					new AlertDialog.Builder(getActivity()).setMessage(R.string.please_buy_my_secret_item)
							.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int pos) {
									// UserInfo.scoreValue 0, 1 or 6 gets the profile-approval
									// alert, 3 and 4 get fixed messages, and any other value opens
									// page 6 with from set to this fragment's position and the
									// item's sku.
									if (UserInfo.scoreValue == 0 || UserInfo.scoreValue == 1 || UserInfo.scoreValue == 6) {
										AppUtils.showAlertRes(getActivity(), R.string.can_use_store_after_profile_approval);
									} else if (UserInfo.scoreValue == 3) {
										AppUtils.showAlert(getActivity(), "홀딩 상태에서는 이용하실 수 없습니다.");
									} else if (UserInfo.scoreValue == 4) {
										AppUtils.showAlert(getActivity(), "이용정지 상태에서는 이용하실 수 없습니다.");
									} else {
										Bundle b = new Bundle();
										b.putInt("from", position);
										b.putString("sku", "my_secret_30_day");

										((MainActivity) getActivity()).navigateToPage(6, b);
									}
								}
							}).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
				}
			}
		});
	}

	/**
	 * A null record keeps the previous extra note.
	 */
	private void loadExtraNote(TextRecord tr) {

		if (tr != null) {
			extraNote = tr.getValueText();
		}
	}

	/**
	 * Binds the certification banner at most once: the first non-null record removes the
	 * observers, then the banner is bound only when visibility.modify_physical_cs is 1.
	 */
	private void onVisibilityLoaded(LiveData ld, View v, TextRecord tr) {

		if (tr != null) {
			ld.removeObservers(getViewLifecycleOwner());

			try {
				// Malformed JSON is ignored and the banner keeps its layout state; a record
				// without a visibility object also leaves it alone.
				JSONObject jObj_Visibility = new JSONObject(tr.getValueText()).optJSONObject("visibility");
				if (jObj_Visibility != null) {
					if (jObj_Visibility.optInt("modify_physical_cs", 0) == 1 ) {
						LinearLayout layoutBottomCs = v.findViewById(R.id.include_cs_below);
						bindCertificateSection(layoutBottomCs);
					}
				}
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Assumes the layout contains a ScrollView with id scrollView.
	 */
	private static void scrollToBottom(View view) {
		((ScrollView) view.findViewById(R.id.scrollView)).fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * Builds the view, binds the profile from the parent fragment, applies parent arguments, and
	 * starts observing records 18 and 66.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_profile_physical_modify, container, false);
		// bindProfile below dereferences the fields initViews fills and uses rootView, so the
		// views must be found by this point.
		super.initFragment(rootView, inflater, container);

		super.setTitle(getString(R.string.profile_modify2));
		super.setTabBarVisible(true);
		super.setLeftButton(true, R.drawable.ic_left_arrow);

		// Overwritten further down, so the later name is the one left in screenName.
		screenName = "ProfilePhysicalModifyFrag";


		// The parent ProfileModifyFragment supplies the profile. If it has not loaded yet, it is loaded
		// first and bound in the callback.
		if (getParentFragment() != null) {
			if (getParentFragment() instanceof ProfileModifyFragment) {
				this.profileFragment = (ProfileModifyFragment) getParentFragment();

				if (this.profileFragment != null) {
					if (this.profileFragment.profileJson == null) {
						// If the parent has no profile yet it is loaded first; the callback binds
						// the parent's profileJson field rather than the argument it receives.
						this.profileFragment.loadProfile(new ProfileModifyFragment.ProfileLoadListener() {
							public void onLoaded(JSONObject profileJson) {
								resetDismissTimer();
								bindProfile(PhysicalModifyFragment.this.profileFragment.profileJson);
							}
						});
					} else {
						bindProfile(this.profileFragment.profileJson);
					}
				}
			}
		}

		// Pan mode keeps the focused height or weight box in view without resizing the layout;
		// onFragResume sets it again.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		screenName = "ProfileModifyFragment";

		if (getParentFragment() != null) {
			Bundle b1 = getParentFragment().getArguments();
			if (b1 != null) {
				// scroll_to_bottom scrolls the page after a 150 ms delay instead of immediately.
				if (b1.getBoolean("scroll_to_bottom")) {
					final View view = rootView;
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						public void run() {
							scrollToBottom(view);
						}
					}, 150L);
				}
				// open_salary_option opens the income picker straight away, before the profile may
				// have been bound.
				if (b1.getBoolean("open_salary_option", false)) {
					openAnnualIncomeDialog();// 급여 옵션 오픈
				}
			}
		}

		// Every later update of record 18 replaces extraNote as well.
		viewModel.getTextRecord(18).observe(getViewLifecycleOwner(), record -> lambda$made$0(this, (TextRecord) record));

		// If observe throws IllegalStateException here, the certification banner is simply never
		// bound.
		LiveData ld = viewModel.getTextRecord(66);
		try {
			ld.observe(getViewLifecycleOwner(), record -> lambda$made$3(this, ld, rootView, (TextRecord) record));
		} catch (IllegalStateException ise) {
		}

		return rootView;
	}

	/**
	 * Finds every control, wires the certificate labels, the validation focus listeners on height
	 * and weight, the 30-character limits on the name boxes, and routes all picker and check
	 * buttons to onClick.
	 */
	@Override
	public void initViews(View rootView) {
		
		heightEdit = rootView.findViewById(R.id.et_height);
		heightPublicCheck = rootView.findViewById(R.id.iv_check1);

		weightEdit = rootView.findViewById(R.id.et_weight);
		weightPublicCheck = rootView.findViewById(R.id.iv_check2);

		bodyTypeText = rootView.findViewById(R.id.tv_body_type);
		bloodTypeText = rootView.findViewById(R.id.tv_blood_type);
		smokeText = rootView.findViewById(R.id.tv_smoke);
		drinkingCountText = rootView.findViewById(R.id.tv_drinking_count);
		drinkingAmountText = rootView.findViewById(R.id.tv_drinking_amount);

		academicCertText = rootView.findViewById(R.id.txt_academic_cert);
		jobCertText = rootView.findViewById(R.id.txt_job_cert);
		singleCertText = rootView.findViewById(R.id.txt_single_cert);

        // All three certificate labels open page 19 with from set to this fragment's position;
        // each casts activity to MainActivity.
        academicCertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("from", position);

                ((MainActivity) activity).navigateToPage(19, b);
            }
        });
        jobCertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("from", position);

                ((MainActivity) activity).navigateToPage(19, b);
            }
        });
        singleCertText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("from", position);

                ((MainActivity) activity).navigateToPage(19, b);
            }
        });

		// Height box focus handling: entering strips "cm" so only digits are edited, leaving
		// validates the number and puts the unit back.
		final View.OnFocusChangeListener finalOnFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The 3-character limit is set on every focus change, so only three digits can be
				// typed; the valid branches below raise it to 5 before adding "cm", since setText
				// is filtered too and "182cm" would otherwise be cut to "182".
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(3);
				heightEdit.setFilters(FilterArray);
				if (hasFocus) {
				    stripUnitAndShowKeyboard(heightEdit);
				} else {
					// Text that does not parse is logged and counts as 0, which gets the
					// enter-height prompt.
					int height = 0;

					try {
						height = Integer.parseInt(heightEdit.getText().toString());
					} catch (Exception e) {
						Logger.logException(e);
						e.printStackTrace();
					}

					Logger.logDebug("setOnFocusChangeListener, height : " + height);

					final DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.setCloseListener(new DialogClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							heightEdit.setText("");
						}
					});

					// Checks run in order: 0, over 999 and under 100 clear the box; 300 or more,
					// 139 or less, 211 or more for genderCode 1, and 200 or more for genderCode 2
					// keep the text and refocus it. E.g. 95 clears the box, 305 refocuses, 185 for
					// genderCode 1 shows a blue "185cm".
					if (height == 0) {
						new AlertDialog.Builder(getActivity()).setMessage("키를 입력해 주세요.")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setText("");
									}
								}).setCancelable(false).show();
					}else if (height > 999) {
						new AlertDialog.Builder(getActivity()).setMessage("키는 3자리 숫자까지 입력하실 수 있습니다.")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setText("");
									}
								}).setCancelable(false).show();
					} else if (height < 100) {
						new AlertDialog.Builder(getActivity()).setMessage("키는 3자리로 입력해 주세요.")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setText("");
									}
								}).setCancelable(false).show();
					} else if (height >= 300) {
						// The rejected digits are kept without the unit and the box is refocused,
						// so the user corrects them rather than retyping.
						new AlertDialog.Builder(getActivity()).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setSelection(heightEdit.getText().toString().length());
										heightEdit.requestFocus();
									}
								}).setCancelable(false).show();

					} else if (height <= 139) {
						new AlertDialog.Builder(getActivity()).setMessage(R.string.min_height)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setSelection(heightEdit.getText().toString().length());
										heightEdit.requestFocus();
									}
								}).setCancelable(false).show();

					} else if (UserInfo.genderCode == 1 && height >= 211) {
						new AlertDialog.Builder(getActivity()).setMessage(R.string.max_height)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setSelection(heightEdit.getText().toString().length());
										heightEdit.requestFocus();
									}
								}).setCancelable(false).show();

					} else if (UserInfo.genderCode == 2 && height >= 200) {
						new AlertDialog.Builder(getActivity()).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										heightEdit.setSelection(heightEdit.getText().toString().length());
										heightEdit.requestFocus();
									}
								}).setCancelable(false).show();
					} else if (height >= 180 && UserInfo.genderCode == 1){
						InputFilter[] FilterArray3 = new InputFilter[1];
						FilterArray3[0] = new InputFilter.LengthFilter(5);
						heightEdit.setFilters(FilterArray3);
						heightEdit.setText(AppUtils.createStyledText((height + "cm"), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
					} else {
						InputFilter[] FilterArray2 = new InputFilter[1];
						FilterArray2[0] = new InputFilter.LengthFilter(5);
						heightEdit.setFilters(FilterArray2);
						heightEdit.setText((height + "cm"));
					}
				}
			}
		};
		
		// The validation runs on focus loss, which releaseTextFocus triggers from the back key and
		// the Done action.
		heightEdit.setOnFocusChangeListener(finalOnFocusChangeListener);
        // The back key hides the keyboard and releases focus, so leaving the box by back still
        // validates it.
        heightEdit.setHiddenKeyboardOnBackPressed(true);
        heightEdit.setOnBackPressedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                releaseTextFocus(heightEdit);
            }
        });

		heightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					releaseTextFocus(heightEdit);
				}
				// Returning false lets the default Done handling continue after focus is released.
				return false;
			}
		});

		// Weight box focus handling, the same pattern as height with a 3-character limit while
		// editing and "kg" added back on a valid value.
		final View.OnFocusChangeListener onFocusChangeListener2 = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// The limit is set before the focus branch, so a later setText while it applies is
				// cut to three characters.
				InputFilter[] FilterArray = new InputFilter[1];
				FilterArray[0] = new InputFilter.LengthFilter(3);
				weightEdit.setFilters(FilterArray);

				if (hasFocus) {
                    stripUnitAndShowKeyboard(weightEdit);

				} else {
					final DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.setCloseListener(new DialogClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int position) {
							weightEdit.setText("");
						}
					});
					// An empty box gets the select-weight alert and no further checks.
					if (TextValidator.isEmpty(weightEdit.getText().toString())) {
						dialogHelper.showAlert(getContext(), getString(R.string.please_select_weight));
						return;
					}
					int weight = 0;
					try {
						weight = Integer.parseInt(weightEdit.getText().toString().replace("kg", ""));
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Order: 0, over 999, under 30 or 200 and over, then for genderCode 1 39 or
					// less and 151 or more, then the 140 typo question, under 10, else accept. A
					// genderCode 1 weight of 165 therefore gets the maximum-weight message here,
					// and the typo question only reaches genderCode 1 from 140 to 150 and other
					// users from 140 to 199.
					if (weight == 0){
						dialogHelper.showAlert(getContext(), getString(R.string.please_select_weight));
					} else if (weight > 999) {
						dialogHelper.showAlert(getContext(), "체중은 3자리 숫자까지 입력하실 수 있습니다.");
					} else if ((weight < 30) || (weight >= 200)) {
						new AlertDialog.Builder(getActivity()).setMessage("인간의 체중이 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.")
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										weightEdit.setSelection(weightEdit.getText().toString().length());
										weightEdit.requestFocus();
									}
								}).setCancelable(false).show();
					} else if ((UserInfo.genderCode == 1) && (weight <= 39)) {
						new AlertDialog.Builder(getActivity()).setMessage(R.string.min_weight)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										weightEdit.setSelection(weightEdit.getText().toString().length());
										weightEdit.requestFocus();
									}
								}).setCancelable(false).show();
					} else if ((UserInfo.genderCode == 1) && (weight >= 151)) {
						new AlertDialog.Builder(getActivity()).setMessage(R.string.max_weight)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										weightEdit.setSelection(weightEdit.getText().toString().length());
										weightEdit.requestFocus();
									}
								}).setCancelable(false).show();

					} else if ((weight >= 140) && (weight < 200) && (weightConfirmDialog == null)){ // 140 이상이면 100을 뺀 값으로 오타인지 묻는다
						// The suggested value drops the hundreds digit, e.g. 165 suggests 65;
						// answering with position 1 raises the limit and writes "65kg", while any
						// other answer leaves the digits unchanged and without a unit.
						final int _weight = weight % 100;
						final String message = String.format("혹시 %dkg인데 %dkg으로 잘못 입력하셨나요?\n오타라면 바로 수정해 드릴게요.", _weight, weight);
						weightConfirmDialog = new DialogHelper();
						weightConfirmDialog.setCloseListener(new DialogClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int position) {
								// Position 1 is taken as the first button of showButtonAlert.
								if (position == 1) {
									InputFilter[] FilterArray = new InputFilter[1];
									FilterArray[0] = new InputFilter.LengthFilter(5);
									weightEdit.setFilters(FilterArray);
									weightEdit.setText(String.valueOf(_weight) + "kg");
								}
							}
						});

						weightConfirmDialog.showButtonAlert(getContext(), message, false, "예", "아니오");
					} else if (weight < 10) {
						dialogHelper.showAlert(getContext(), "체중은 2자리 이상으로 입력해 주세요.");
					} else {
						// Accepted weights, such as 72, are written back as "72kg" after the limit
						// is raised to 5.
						InputFilter[] FilterArray2 = new InputFilter[1];
						FilterArray2[0] = new InputFilter.LengthFilter(5);
						weightEdit.setFilters(FilterArray2);
						weightEdit.setText((weight + "kg"));
					}



				}
			}
		};

		weightEdit.setOnFocusChangeListener(onFocusChangeListener2);

		weightEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					releaseTextFocus(weightEdit);
				}
				return false;
			}
		});

        weightEdit.setHiddenKeyboardOnBackPressed(true);
        weightEdit.setOnBackPressedHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                releaseTextFocus(weightEdit);
            }
        });
		
		academicAbilityText = rootView.findViewById(R.id.tv_academic_ability);
		schoolNameEdit = rootView.findViewById(R.id.et_school_name);
		// setFilters replaces any filters already on the box, leaving emojiFilter as its only one.
		schoolNameEdit.setFilters(new InputFilter[]{emojiFilter});

		schoolNameEdit.addTextChangedListener(new TextWatcher() {

            String m_strText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                m_strText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 30 characters is cut back to 30. The setText re-enters this watcher with
                // 30 characters, so it does not loop.
                if (s.length() > 30) {
                    String strSchoolName = s.toString().substring(0, 30);
                    schoolNameEdit.setText(strSchoolName);
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.you_can_input_max_30_character)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    schoolNameEdit.setSelection(schoolNameEdit.getText().toString().trim().length());
                                }
                            }).setCancelable(false).show();

                }
            }
        });
		jobText = rootView.findViewById(R.id.tv_job);
		workEdit = rootView.findViewById(R.id.et_work);
		workEdit.setFilters(new InputFilter[]{emojiFilter});

		workEdit.addTextChangedListener(new TextWatcher() {

            String m_strText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                m_strText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 30-character cut as the school box; after the notice the cursor moves to
                // the end of the trimmed text.
                if (s.length() > 30) {
                    String _workEdit = s.toString().substring(0, 30);
                    workEdit.setText(_workEdit);
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.you_can_input_max_30_character)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    workEdit.setSelection(workEdit.getText().toString().trim().length());
                                }
                            }).setCancelable(false).show();

                }
            }
        });
		companyNameEdit = rootView.findViewById(R.id.et_company_name);
		companyNameEdit.setFilters(new InputFilter[]{emojiFilter});

		companyNameEdit.addTextChangedListener(new TextWatcher() {

            String m_strText;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                m_strText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 30-character cut for the company name, but its notice leaves the cursor
                // where it is.
                if (s.length() > 30) {
                    String _companyNameEdit = s.toString().substring(0, 30);
                    companyNameEdit.setText(_companyNameEdit);

                    new AlertDialog.Builder(getActivity()).setMessage(R.string.you_can_input_max_30_character)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show();

                }
            }
        });
		companyPublicCheck = rootView.findViewById(R.id.iv_check3);

		annualIncomeText = rootView.findViewById(R.id.tv_annual_income);
		annualIncomePublicCheck = rootView.findViewById(R.id.iv_check4);

		religionText = rootView.findViewById(R.id.tv_religion);
		marriageText = rootView.findViewById(R.id.tv_marriage);
		brotherhoodTexts[0] = rootView.findViewById(R.id.tv_brotherhood1);
		brotherhoodTexts[1] = rootView.findViewById(R.id.tv_brotherhood2);
		brotherhoodTexts[2] = rootView.findViewById(R.id.tv_brotherhood3);
		brotherhoodPublicCheck = rootView.findViewById(R.id.iv_check5);

		// These picker rows and buttons use this fragment as their listener, so onClick below
		// decides what each one opens.
		rootView.findViewById(R.id.ib_body_type).setOnClickListener(this);
		rootView.findViewById(R.id.ib_blood_type).setOnClickListener(this);
		rootView.findViewById(R.id.ib_smoke).setOnClickListener(this);
		rootView.findViewById(R.id.ib_drinking_count).setOnClickListener(this);
		rootView.findViewById(R.id.ib_drinking_amount).setOnClickListener(this);
		
		rootView.findViewById(R.id.rly_academicability).setOnClickListener(this);
		rootView.findViewById(R.id.rly_job).setOnClickListener(this);
		rootView.findViewById(R.id.rly_annualincome).setOnClickListener(this);
		rootView.findViewById(R.id.rly_religion).setOnClickListener(this);
		rootView.findViewById(R.id.rly_marriage).setOnClickListener(this);
		rootView.findViewById(R.id.ib_brotherhood1).setOnClickListener(this);
		rootView.findViewById(R.id.ib_brotherhood2).setOnClickListener(this);
		rootView.findViewById(R.id.ib_brotherhood3).setOnClickListener(this);

		// The five public checks; check 1 goes through a server item check while checks 2 to 5
		// toggle locally.
		rootView.findViewById(R.id.ib_check1).setOnClickListener(this);
		rootView.findViewById(R.id.ib_check2).setOnClickListener(this);
		rootView.findViewById(R.id.ib_check3).setOnClickListener(this);
		rootView.findViewById(R.id.ib_check4).setOnClickListener(this);
		rootView.findViewById(R.id.ib_check5).setOnClickListener(this);
	}

    /**
     * Clearing focus fires the box's focus listener, so this is what triggers height or weight
     * validation; focus then moves to lly_parent so it does not jump to another box.
     */
    private void releaseTextFocus(ExtensionEditText et) {
        et.clearFocus();
        AppUtils.hideKeyboard(getActivity(), et);
        rootView.findViewById(R.id.lly_parent).requestFocus();
    }

	@Override
	public void onClick(View v) {

		// Dispatches by view id to the matching picker or public toggle; unknown ids do nothing.
		switch (v.getId()) {

			case R.id.ib_body_type:
				showBodyTypeDialog();
				break;
			case R.id.ib_blood_type:
				showBloodTypeDialog();
				break;
			case R.id.ib_smoke:
				showSmokeDialog();
				break;
			case R.id.ib_drinking_count:
				showDrinkingCountDialog();
				break;
			case R.id.ib_drinking_amount:
				showDrinkingAmountDialog();
				break;
			case R.id.rly_academicability:
				showAcademicAbilityDialog();
				break;
			case R.id.rly_religion:
				showReligionDialog();
				break;
			case R.id.rly_marriage:
				showMarriageDialog();
				break;
			case R.id.rly_job:
				showJobDialog();
				break;
			case R.id.rly_annualincome:
				showAnnualIncomeDialog();
				break;
			case R.id.ib_brotherhood1:
				showBrotherhood1Dialog();
				break;
			case R.id.ib_brotherhood2:
				showBrotherhood2Dialog();
				break;
			case R.id.ib_brotherhood3:
				showBrotherhood3Dialog();
				break;
			case R.id.ib_check1:
				requestHeightPublic();
				break;
			case R.id.ib_check2:
				toggleWeightPublic();
				break;
			case R.id.ib_check3:
				toggleCompanyPublic();
				break;
			case R.id.ib_check4:
				toggleAnnualIncomePublic();
				break;
			case R.id.ib_check5:
				toggleBrotherhoodPublic();
				break;
			default:
				break;
		}
	}

	/**
	 * Restores the title, tab bar, back button and pan input mode each time this fragment becomes
	 * the current page.
	 */
	@Override
	public void onFragResume() {
		super.onFragResume();

		super.setTitle(getString(R.string.profile_modify2));
		super.setTabBarVisible(true);
		super.setLeftButton(true, R.drawable.ic_left_arrow);

		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * Each time this runs, bodyType and the flags are reset from UserInfo and the label is rebuilt
	 * from UserInfo.bodyContent, except after an unsaved pick in SignupBodyTypeSelectActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		super.setRightButton(false, 0, false, "");
		super.setTitle(getString(R.string.profile_modify2));
		super.setTabBarVisible(true);
		super.setLeftButton(true, R.drawable.ic_left_arrow);
		
		// An unsaved picker result is kept; without this early return the lines below would
		// overwrite it from UserInfo.
		if (bodyTypePicked) {
			return;
		}
		bodyType = UserInfo.selectedIndex;
		// This assigns the same array object, so the fragment and UserInfo.enabledItems share it
		// until E0 replaces it with the picker's result array.
		bodyTypeFlags = UserInfo.enabledItems;
		Log.i("SomeDay", "UserInfoBox.bodyContent = " + UserInfo.bodyContent);

		// Rebuilds the body type label from UserInfo.bodyContent; a null value leaves the label as
		// it was.
		if (UserInfo.bodyContent != null) {
			bodyTypeText.setText("");

			// Without a comma the whole text is one grey item.
			if (!UserInfo.bodyContent.contains(",")) {
				bodyTypeText.append(AppUtils.createStyledText(UserInfo.bodyContent, 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			} else {
				// Assumes at least three characters when a comma is present; the first three are
				// the main type with its comma, and the rest are the extra items shown in blue.
				String bType1_1 = UserInfo.bodyContent.substring(0, 3);
				String bType1_2 = "";

				Log.i("SomeDay", "bType1_1 = " + bType1_1);
				// The main type given in this literal is highlighted only when UserInfo.genderCode
				// is 2, matching the bindProfile rule for body type 1.
				if ("날씬,".equals(bType1_1) && UserInfo.genderCode == 2) {
					bodyTypeText.append(AppUtils.createStyledText(bType1_1, 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
				} else if ("조금 ".equals(bType1_1)){
					bodyTypeText.append(AppUtils.createStyledText("조금 통통,", 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
					bType1_2 = "조금 통통,";
				} else {
					Log.i("SomeDay", "bType1_2 = " + bType1_1);
					bodyTypeText.append(AppUtils.createStyledText(bType1_1, 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
				}

				// The blue tail is drawn only when text follows the main type, e.g. a plain
				// three-character value with a trailing comma adds nothing.
				if (UserInfo.bodyContent.length() > ("조금 통통,".equals(bType1_2) ? 6 : 3)) {
					if("조금 통통,".equals(bType1_2)) {
						String bType2_1 = UserInfo.bodyContent.substring(6, UserInfo.bodyContent.length());
						Log.i("SomeDay", "bType2_1 = " + bType2_1);
						bodyTypeText.append(AppUtils.createStyledText(bType2_1, 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
					} else {
						String bType2_2 = UserInfo.bodyContent.substring(3, UserInfo.bodyContent.length());
						Log.i("SomeDay", "bType2_2 = " + bType2_2);
						bodyTypeText.append(AppUtils.createStyledText(bType2_2, 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
					}
				}
			}
		}
	}

	/**
	* 입력칸에서 단위(cm/kg)를 떼어 숫자만 남기고, 커서를 끝에 둔 뒤 키보드를 올린다.
	* @param str 키 또는 체중 입력칸.
	*/
	private void stripUnitAndShowKeyboard(ExtensionEditText str) {
		String text = null;
		// Only heightEdit is told apart; any other box is treated as the weight box and its text
		// taken from weightEdit.
		if (str == heightEdit) {
			text = heightEdit.getText().toString().replace("cm", "");
		} else {
			text = weightEdit.getText().toString().replace("kg", "");
		}
		
		str.setText(text);
		// The 3-character filter the focus listener sets just before this call can cut the text
		// shorter than text.length(), e.g. a four-digit value, and setSelection then throws; the
		// catch leaves the cursor where it is.
		try {
			str.setSelection(text.length());
		} catch (IndexOutOfBoundsException e) {}
		AppUtils.showKeyboard(getActivity(), str);
	}

	/**
	 * Each step can stop the save with a dialog: the company publicity prompt, the no-change exit,
	 * height and weight checks, job and name checks, then the certification-reset questions before
	 * submitPhysical.
	 */
	public void saveProfile() {
		resetDismissTimer();

		// A job-certified profile with the company marked public diverts the first save to
		// showPublicPrompt and sets AppState.isTrial, so the next save skips this; when
		// awayFrom1Flag is 1 the prompt shows nothing and this save just ends.
		if (m_Profile != null && m_Profile.optBoolean("is_job_cert") && companyPublicCheck.isSelected()) {
			if (!AppState.isTrial) {
				AppState.isTrial = true;
				showPublicPrompt();
				return;
			}
		}
	
		// Nothing changed, so the page closes through onBackPressed, and exitWithoutCheck makes
		// handleBackPress let it through.
		if(!isModified()) {
			exitWithoutCheck = true;
			((MainActivity)getActivity()).onBackPressed();
			return;
		}

		// Digit counts are checked before the value: 0 asks for a height, more than 3 or fewer
		// than 3 clear the box, e.g. "95" has 2 digits and is cleared.
		if (heightEdit.getText().toString().replace("cm", "").length() == 0) {
			new AlertDialog.Builder(getActivity()).setMessage("키를 입력해 주세요.")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							heightEdit.setText("");
						}
					}).setCancelable(false).show();
			return;
		} else if (heightEdit.getText().toString().replace("cm", "").length() > 3) {
			new AlertDialog.Builder(getActivity()).setMessage("키는 3자리 숫자까지 입력하실 수 있습니다.")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							heightEdit.setText("");
						}
					}).setCancelable(false).show();
			return;
		} else if (heightEdit.getText().toString().replace("cm", "").length() < 3) {
			new AlertDialog.Builder(getActivity()).setMessage("키는 3자리로 입력해 주세요.")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							heightEdit.setText("");
						}
					}).setCancelable(false).show();
			return;
		} else {
			// The range checks repeat those of the focus listener, minus the 180 highlight, for a
			// value typed without leaving the box.
			int height = Integer.parseInt(heightEdit.getText().toString().replace("cm", ""));
			if (height >= 300) {
				new AlertDialog.Builder(getActivity()).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								heightEdit.setSelection(heightEdit.getText().toString().length());
								heightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			} else if (height <= 139) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.min_height)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								heightEdit.setSelection(heightEdit.getText().toString().length());
								heightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			} else if (UserInfo.genderCode == 1 && height >= 211) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.max_height)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								heightEdit.setSelection(heightEdit.getText().toString().length());
								heightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			} else if (UserInfo.genderCode == 2 && height >= 200) {
				new AlertDialog.Builder(getActivity()).setMessage("인간의 키가 아닙니다.\n정상적인 숫자로 다시 입력해 주세요.")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								heightEdit.setSelection(heightEdit.getText().toString().length());
								heightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			}
		}

		// Weight digits must number 2 or 3; an empty or over-long value clears the box.
		if (weightEdit.getText().toString().replace("kg", "").length() == 0) {
			new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.please_select_weight))
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							weightEdit.setText("");
						}
					}).setCancelable(false).show();
			return;
		} else if (weightEdit.getText().toString().replace("kg", "").length() > 3) {
			new AlertDialog.Builder(getActivity()).setMessage("체중은 3자리 숫자까지 입력하실 수 있습니다.")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							weightEdit.setText("");
						}
					}).setCancelable(false).show();
			return;
		} else if (weightEdit.getText().toString().replace("kg", "").length() < 2) {
			new AlertDialog.Builder(getActivity()).setMessage("체중은 2자리 이상으로 입력해 주세요.")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							weightEdit.setText("");
						}
					}).setCancelable(false).show();
			return;
		} else {
			// Text that does not parse stays at -1 and so fails the range check below.
			int weight = -1;
			try {
				weight = Integer.parseInt(weightEdit.getText().toString().replace("kg", ""));
			} catch (Exception e) {
				Logger.logException(e);
				e.printStackTrace();
			}
			// Weights from 30 to 199 pass; anything else keeps its text and refocuses the box.
			if (weight >= 30 && weight < 200) {

			} else {
				new AlertDialog.Builder(getActivity()).setMessage("인간의 체중이 아닙니다. \n정상적인 숫자로 다시 입력해 주세요.")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								weightEdit.setSelection(weightEdit.getText().toString().length());
								weightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			}
			// Here the typo question comes before the genderCode 1 bounds, the reverse of the
			// focus listener. A genderCode 1 weight of 165 gets the question on the first save
			// and, since weightConfirmDialog is then set, the maximum-weight message on the next;
			// the save always stops here.
			if ((weight >= 140) && (weight < 200) && (weightConfirmDialog == null)){
				final int _weight = weight % 100;
				final String message = String.format("혹시 %dkg인데 %dkg으로 잘못 입력하셨나요?\n오타라면 바로 수정해 드릴게요.", _weight, weight);
				weightConfirmDialog = new DialogHelper();
				weightConfirmDialog.setCloseListener(new DialogClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						if (position == 1) {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(5);
							weightEdit.setFilters(FilterArray);
							weightEdit.setText(String.valueOf(_weight) + "kg");
						}
					}
				});
				weightConfirmDialog.showButtonAlert(getContext(), message, false, "예", "아니오");
				return;
			} else if ((UserInfo.genderCode == 1) && (weight <= 39)) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.min_weight)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								weightEdit.setSelection(weightEdit.getText().toString().length());
								weightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			} else if ((UserInfo.genderCode == 1) && (weight >= 151)) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.max_weight)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								weightEdit.setSelection(weightEdit.getText().toString().length());
								weightEdit.requestFocus();
							}
						}).setCancelable(false).show();
				return;
			}
		}

		// Clears focus and the keyboard before the remaining checks and dialogs.
		releaseTextFocus(heightEdit);
		// Schooling code 0 empties the school name, so it passes the length check below and is
		// sent empty.
		if (academicAbility == 0) {
			schoolNameEdit.setText("");
		}

		// Any job other than 0 needs a work description; job 0 skips the work and company checks.
		if (job > 0) {
			if(workEdit.getText().toString().trim().equals("")) {
				AppUtils.showAlertRes(getActivity(), R.string.please_input_work);
				return;
			}

			// A work description equal to the word for student switches the job to 0 on confirm
			// and hides the work rows, but does not save; the user has to save again.
			if(workEdit.getText().toString().trim().equals("학생")) {
				new AlertDialog.Builder(activity).setMessage("현재 학생이시군요?\n\n★ 직업을 학생으로 변경해 드리겠습니다.\n\n참고로 학생은 하는 일을 작성하지 않으셔도 됩니다.")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								job = 0;
								jobText.setText(AppUtils.createStyledText(app.getJobType(job), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
								setWorkRowsVisible(false);
								checkAcademicAbilityJobRequired();
							}
						}).setCancelable(false).show();
				return;
			}
		}

		String schoolName = schoolNameEdit.getText().toString();
		String companyName = companyNameEdit.getText().toString();


		// A name of exactly one non-blank character is refused; empty names pass. The school is
		// checked for every job, work and company only when job is above 0.
		if (schoolName.trim().length() == 1) {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.minimum_length_2)
					.setCancelable(false)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							schoolNameEdit.requestFocus();
						}
					}).show();
			return;
		}
		if (workEdit.getText().toString().trim().length() == 1 && job > 0) {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.minimum_length_2)
					.setCancelable(false)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							workEdit.requestFocus();
						}
					}).show();
			return;
		}
		if (companyName.trim().length() == 1 && job > 0) {
			new AlertDialog.Builder(getActivity()).setMessage(R.string.minimum_length_2)
					.setCancelable(false)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							companyNameEdit.requestFocus();
						}
					}).show();
			return;
		}

		Logger.logDebug("schoolName : " + schoolName + ", UserInfoBox.isAcademicCert : " + UserInfo.hasWeight);
		Logger.logDebug("companyName : " + companyName +  ", UserInfoBox.isJobCert : " + UserInfo.hasHeight);

		// Final step of the company question: confirming submits, anything else puts back
		// UserInfo.companyName and does not save.
		DialogClickListener saveProfileInfo = new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					submitPhysical();
				}else {
					companyNameEdit.setText(UserInfo.companyName);
				}
			}
		};

		// First step when both names changed: confirming the school question goes on to the
		// company question, anything else puts back UserInfo.titleText and does not save.
		DialogClickListener savePhysicalInfo = new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					String companyNamePopupMessage = TextValidator.isEmpty(companyName) ? "회사명을 수정하시면 직업인증이 초기화됩니다.\n정말 수정하시겠습니까?".replace("수정", "삭제") : "회사명을 수정하시면 직업인증이 초기화됩니다.\n정말 수정하시겠습니까?";
					final DialogHelper dialogHelper = new DialogHelper();
					dialogHelper.setCloseListener(saveProfileInfo);
					dialogHelper.showButtonAlert(getContext(), companyNamePopupMessage, false, "확인", "취소");
				} else {
					schoolNameEdit.setText(UserInfo.titleText);
				}
			}
		};

		// School question alone: confirming submits, anything else puts back UserInfo.titleText.
		DialogClickListener saveSchoolInfo = new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					submitPhysical();
				} else {
					schoolNameEdit.setText(UserInfo.titleText);
				}
			}
		};

		// 인증된 학교명/회사명이 바뀌면 인증 초기화를 확인받는다.
		boolean schoolNameKept = (!TextValidator.isEmpty(schoolName) && schoolName.equals(UserInfo.titleText)) || !UserInfo.hasWeight;
		// A name counts as kept when it is non-empty and equal to the saved value, or when that
		// certification is not held; UserInfo.hasWeight and UserInfo.hasHeight are set from
		// is_academic_cert and is_job_cert in loadBodyHistory.
		boolean companyNameKept = (!TextValidator.isEmpty(companyName) && companyName.equals(UserInfo.companyName)) || !UserInfo.hasHeight;
		// For an empty name the message swaps its edit verb for the delete verb; the company
		// message is built the same way.
		String schoolNamePopupMessage = TextValidator.isEmpty(schoolName) ? "최종학교명을 수정하시면 학력인증이 초기화됩니다.\n정말 수정하시겠습니까?".replace("수정", "삭제") : "최종학교명을 수정하시면 학력인증이 초기화됩니다.\n정말 수정하시겠습니까?";

		// Both kept submits directly; only the school kept asks the company question; only the
		// company kept asks the school question; neither asks the school question and then the
		// company question.
		if (schoolNameKept && companyNameKept) {
			submitPhysical();
			return;
		}
		if (schoolNameKept) {
			String companyNamePopupMessage = TextValidator.isEmpty(companyName) ? "회사명을 수정하시면 직업인증이 초기화됩니다.\n정말 수정하시겠습니까?".replace("수정", "삭제") : "회사명을 수정하시면 직업인증이 초기화됩니다.\n정말 수정하시겠습니까?";
			final DialogHelper dialogHelper = new DialogHelper();
			dialogHelper.setCloseListener(saveProfileInfo);
			dialogHelper.showButtonAlert(getContext(), companyNamePopupMessage, false, "확인", "취소");
			return;
		}
		if (companyNameKept) {
			final DialogHelper dialogHelper = new DialogHelper();
			dialogHelper.setCloseListener(saveSchoolInfo);
			dialogHelper.showButtonAlert(getContext(), schoolNamePopupMessage, false, "확인", "취소");
			return;
		}

		final DialogHelper dialogHelper = new DialogHelper();
		dialogHelper.setCloseListener(savePhysicalInfo);
		dialogHelper.showButtonAlert(getContext(), schoolNamePopupMessage, false, "확인", "취소");
	}

	/**
	 * Serializes the flags and sibling indices, runs the content filter on the three free-text
	 * boxes, then sends every value in one modifyPhysical request.
	 */
	private void submitPhysical() {
		String body_type2 = "";
		// Joins the flags as 1 or 0 with commas and no trailing comma, e.g. true, false, true
		// gives "1,0,1".
		for (int i = 0; i < bodyTypeFlags.length; i++) {
			body_type2 += (bodyTypeFlags[i] ? "1" : "0");
			if (i == bodyTypeFlags.length - 1) {
				break;
			}
			body_type2 += ",";
		}

		// Joins the indices the same way, e.g. {2, 0, 3} gives "2,0,3".
		String brotherhood = "";// 1,3,2
		for(int i = 0 ; i < brotherhoodIndices.length ; i++) {
			brotherhood += brotherhoodIndices[i];
			if(i == brotherhoodIndices.length - 1) {
				break;
			}
			brotherhood += ",";
		}

		// The list order fixes the set numbers validateInputs records: 0 school, 1 work, 2
		// company.
		invalidViews = new ArrayList<>();
		invalidViews.add(schoolNameEdit);
		invalidViews.add(workEdit);
		invalidViews.add(companyNameEdit);

		// Any flagged text stops the request; the warning dialog clears the flagged boxes and the
		// user has to save again.
		if (!validateInputs(invalidViews)) {
			return;
		}

		ApiService apiService = ApiClient.getInstance().create(ApiService.class);
		// Height and weight are sent without their units, each public check as 1 or 0, and the
		// three names trimmed.
		Call<com.google.gson.JsonObject> apiCall = apiService.updateFullProfile(
			"modifyPhysical", UserInfo.stepCount, heightEdit.getText().toString().replace("cm", ""), heightPublicCheck.isSelected() ? 1 : 0,
			weightEdit.getText().toString().replace("kg", ""), weightPublicCheck.isSelected() ? 1 : 0, bodyType,
			body_type2, bloodType, smoke, drinkingCount, drinkingAmount, academicAbility, schoolNameEdit.getText().toString().trim(),
			job, workEdit.getText().toString().trim(), companyNameEdit.getText().toString().trim(),
			companyPublicCheck.isSelected() ? 1 : 0, annualIncome, annualIncomePublicCheck.isSelected() ? 1 : 0, religion,
			marriage, brotherhood, brotherhoodPublicCheck.isSelected() ? 1 : 0
		);

		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "modifyPhysical") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}
			@Override
			public void onSuccess(JSONObject jsObj) {
				super.onSuccess(jsObj);
				resetDismissTimer();
				// On success UserInfo takes the saved values, so the next onResume reading
				// UserInfo shows them.
				saved = true;
				// Height and weight are stored without their units. Each public flag is stored as
				// its check's selected state (is_*_public), as the login load and the toggles store it.
				UserInfo.summaryText = heightEdit.getText().toString().replace("cm", "");
				UserInfo.dirty = heightPublicCheck.isSelected();
				UserInfo.summaryDetail = weightEdit.getText().toString().replace("kg", "");
				UserInfo.ready = weightPublicCheck.isSelected();
				UserInfo.selectedIndex = bodyType;
				// Clearing the flag lets onResume reload body type from UserInfo again, which now
				// holds the picked values.
				bodyTypePicked = false;
				// Copies element by element into the existing UserInfo.enabledItems, which must be
				// at least as long as bodyTypeFlags; if onResume made them the same array this
				// copy changes nothing.
				for (int i = 0; i < bodyTypeFlags.length; i++) {
					UserInfo.enabledItems[i] = bodyTypeFlags[i];
				}
				UserInfo.minValue = bloodType;
				UserInfo.maxValue = smoke;
				UserInfo.preferredValue = drinkingCount;
				UserInfo.preferredOption = drinkingAmount;
				UserInfo.lastTypeChosen = academicAbility;
				UserInfo.titleText = schoolNameEdit.getText().toString();
				UserInfo.lastSelectedId = job;
				UserInfo.noteText = workEdit.getText().toString();
				UserInfo.companyName = companyNameEdit.getText().toString();
				UserInfo.completed = companyPublicCheck.isSelected();
				UserInfo.selectedCode = annualIncome;
				UserInfo.confirmed = annualIncomePublicCheck.isSelected();
				UserInfo.optionCode = religion;
				UserInfo.weightCode = marriage;
				UserInfo.levelRanges[0] = brotherhoodIndices[0];
				UserInfo.levelRanges[1] = brotherhoodIndices[1];
				UserInfo.levelRanges[2] = brotherhoodIndices[2];
				UserInfo.locked = brotherhoodPublicCheck.isSelected();
				// Confirming the completion notice closes the page through onBackPressed when the
				// activity is still attached.
				new AlertDialog.Builder(getActivity()).setMessage(R.string.physical_modification_completed)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (((MainActivity) getActivity()) != null) {
									((MainActivity) getActivity()).onBackPressed();
								}
							}
						}).show();
			}
		});
	}

	/**
	 * Runs TextValidator.parseInputWithContacts on each box; an empty result means nothing was
	 * flagged, otherwise element 0 is a category number 0 to 2, element 1 the removed text shown
	 * to the user, and element 2 the changed text kept in changedFilteredText.
	 */
	private boolean validateInputs(ArrayList editTextList) {
		changedFilteredText = new JSONArray();
		ArrayList<ArrayList<String>> warningMessages = new ArrayList<>();
		ArrayList<String> warningMessage0 = new ArrayList<>();
		ArrayList<String> warningMessage1 = new ArrayList<>();
		ArrayList<String> warningMessage2 = new ArrayList<>();

		warningMessages.add(warningMessage0);
		warningMessages.add(warningMessage1);
		warningMessages.add(warningMessage2);

		// i counts every box, flagged or not, so it always matches the box's position in the list,
		// which is what set stores.
		int i = 0;
		boolean schoolOrCompanyChanged = false;
		for (Object obj : editTextList) {
			EditText et = (EditText)obj;
			ArrayList<String> retVal = TextValidator.parseInputWithContacts(activity, et);

			if (retVal.size() == 0) {
	            i++;
	            continue;
	        }

	        // A category outside 0 to 2 would throw when warningMessages.get runs below.
	        int nSet = Integer.parseInt(retVal.get(0));

	        JSONObject json = new JSONObject();
			try {
				json.put("text", retVal.get(2));// changed
				json.put("set", i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			changedFilteredText.put(json);

	        // School and company flags also mark schoolOrCompanyChanged, which adds extraNote to
	        // the warning; a work flag does not.
	        if (i == 0) {
	        	warningMessages.get(nSet).add("최종학교명 : " + retVal.get(1).replaceAll("\n", ""));
	        	schoolOrCompanyChanged = true;
	        } else if (i == 1) {
	        	warningMessages.get(nSet).add("하는 일 : " + retVal.get(1).replaceAll("\n", ""));
	        } else if (i == 2) {
	        	warningMessages.get(nSet).add("회사명 : " + retVal.get(1).replaceAll("\n", ""));
	        	schoolOrCompanyChanged = true;
	        }
			i++;
		}

		// Builds one message with a section per non-empty category, each with its header, a
		// deleted-phrase heading and one "- " line per flagged box.
		StringBuilder warningMessagesTotal = new StringBuilder();
		int currIndex = -1;
		int i_ = 0;
		for (ArrayList<String> warningMessage : warningMessages) {
			String warningMessageItem = "";
			int j = 0;
			for (String s : warningMessage) {
				warningMessageItem += "- " + s;
				// Lines within a category are joined by newlines with none after the last, e.g.
				// work and company both in category 1 give two lines under one header.
				if (warningMessage.size() > ++j) {
					warningMessageItem += "\n";
				}
			}
			if (!warningMessageItem.isEmpty()) {
				// Category 0 opens with please_input_sincerely, category 1 with
				// text_contains_personal_contact_info, category 2 with please_input_text_healthy.
				if (i_ == 0) {
	        		warningMessagesTotal.append(getString(R.string.please_input_sincerely));
	        		currIndex = 0;
	        	} else if (i_ == 1) {
	        		if (currIndex == 0)
	        			warningMessagesTotal.append("\n\n\n");
	        		warningMessagesTotal.append(getString(R.string.text_contains_personal_contact_info));
	        		currIndex = 1;
	        	} else if (i_ == 2) {
	        		// Sections are split by three newlines: category 1 adds them only after
	        		// category 0, category 2 after either earlier one.
	        		if (currIndex >= 0)
	        			warningMessagesTotal.append("\n\n\n");
	        		warningMessagesTotal.append(getString(R.string.please_input_text_healthy));
	        	}

	        	warningMessagesTotal.append("\n\n※ 삭제 문구\n");
				warningMessagesTotal.append(warningMessageItem);
			}
			i_++;
		}

		// The extra note is added only when there is already a school or company section above it.
		if (schoolOrCompanyChanged && !extraNote.equals("")) {
			warningMessagesTotal.append(extraNote);
		}

		String resultText = warningMessagesTotal.toString();

		// An empty message means nothing was flagged and the method returns true.
		if (!resultText.isEmpty()) {

			new AlertDialog.Builder(activity).setMessage(resultText)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < changedFilteredText.length(); i++) {
								JSONObject jsonObject = changedFilteredText.optJSONObject(i);
								jsonObject.optString("text");
								// Each confirmed entry clears the box at its set index in
								// invalidViews; entries without set are skipped.
								int set = jsonObject.optInt("set", -1);
								if (set >= 0) {
									((EditText) invalidViews.get(set)).setText("");
								}
							}
						}
					}).setCancelable(false).show();

			return false;

		}

		return true;

	}

    /**
     * Runs the public prompt once, guarded by AppState.isPremium, for a job-certified profile
     * whose company name is public.
     */
    void checkCertificationPrompt(JSONObject jsObj) {
        if (jsObj.optBoolean("is_job_cert") && jsObj.optBoolean("is_company_name_public", false) && !AppState.isPremium) {
            AppState.isPremium = true;
            showPublicPrompt();
        }
    }

    /**
     * Shows the company-name publicity dialog only when awayFrom1Flag is 0; before the history
     * loads it only records the request.
     */
    private void showPublicPrompt() {
		// The deferred request is shown by loadBodyHistory once awayFrom1Flag arrives as 0.
		if (awayFrom1Flag == -1) {
			pendingPublicPrompt = true;
		} else if (awayFrom1Flag == 0) {

			// The positive button opens the job certificate page; the negative one turns company
			// publicity off and restarts the save.
			new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).cancelable(false)
				.content(R.string.will_you_make_public_your_company_name)
				.positiveTextRes(R.string.look_pros_of_job_certificate)
				.negativeTextRes(R.string.make_public_company_name).onPositive((dialog, which) -> openCompanyCertPage(dialog, which))
				.onNegative((dialog, which) -> onCompanyPublicDeclined(dialog, which)).show();
		}
	}

	/**
	 * Shows or hides together the work and company rows and their dividers.
	 */
	private void setWorkRowsVisible(boolean visible) {
    	if(visible) {
			rootView.findViewById(R.id.layout_work).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.line_work).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_close).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.line_company).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.layout_company).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.layout_work).setVisibility(View.GONE);
			rootView.findViewById(R.id.line_work).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_close).setVisibility(View.GONE);
			rootView.findViewById(R.id.line_company).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_company).setVisibility(View.GONE);
		}
	}

	/**
	 * With no cached word filter this starts loading it and does not save. saveProfile only runs
	 * from here when AppState.matchList is already set.
	 */
	public void checkCertificateStatus() {
        if (AppState.matchList == null) {
            showLoading();
            // With no cached word filter this starts loading it, passing this fragment and 7 to
            // TextValidator.loadWordFilter.
            TextValidator.loadWordFilter(app, null, this, 7);
        } else {
            saveProfile();
        }
    }

	/**
	 * Opens page 38 with from and id_need_to_open 52.
	 */
	private void openCompanyCertPage(CustomDialog dialog, DialogAction which) {
		Bundle b = new Bundle();
		b.putInt("from", position);
		b.putInt("id_need_to_open", 52);

		((MainActivity) activity).navigateToPage(38, b);
	}

	/**
	 * AppState.isTrial is already true by now, so the restarted save passes the publicity check
	 * with the company now private.
	 */
	private void onCompanyPublicDeclined(CustomDialog dialog, DialogAction which) {
		companyPublicCheck.setSelected(false);
		checkCertificateStatus();
	}

	/**
	 * Fetches the school, work and company names and the certification and away flags, and shows
	 * any deferred public prompt.
	 */
	public void loadBodyHistory() {
		ApiService apiService = ApiClient.getInstance().create(ApiService.class);
		// The same UserInfo.stepCount goes in both id arguments.
		Call<com.google.gson.JsonObject> apiCall = apiService.getMyBodyHistory("getMyBodyHistory", UserInfo.stepCount, UserInfo.stepCount);

		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "getMyBodyHistory") {
			@Override
			public void onFailure(Call call, Throwable t) {
				super.onFailure(call, t);
				resetDismissTimer();
			}
			@Override
			public void onSuccess(JSONObject jsObj) {
				super.onSuccess(jsObj);
				resetDismissTimer();
				try {
					// Stored before the reads below, so even a partial failure leaves workHistory
					// set for isModified.
					workHistory = jsObj;
					
					// A missing key throws and skips the remaining steps, leaving the later boxes,
					// the UserInfo certification flags and awayFrom1Flag at their previous values.
					schoolNameEdit.setText(workHistory.getString("school_name"));
					workEdit.setText(workHistory.getString("work"));
					companyNameEdit.setText(workHistory.getString("company_name"));

					// Single, job and academic certification go to UserInfo.showHint, hasHeight
					// and hasWeight; saveProfile reads the last two.
					UserInfo.showHint = workHistory.getBoolean("is_single_cert");
					UserInfo.hasHeight = workHistory.getBoolean("is_job_cert");
					UserInfo.hasWeight = workHistory.getBoolean("is_academic_cert");

					// Both away flags default to 0 when absent, so after a successful load
					// awayFrom1Flag is -1 only if the server sends -1.
					awayFrom5Flag = jsObj.optInt("away_from_5", 0);
					awayFrom1Flag = jsObj.optInt("away_from_1", 0);

					// A deferred prompt is shown only on 0; on any other value it stays pending.
					if (pendingPublicPrompt) {
						if (awayFrom1Flag == 0) {
							pendingPublicPrompt = false;
							showPublicPrompt();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.logException(e);
				}
			}
		});
    }

    /**
     * Called after a job or schooling pick and after the student switch in saveProfile.
     */
    public void checkAcademicAbilityJobRequired() {
            Logger.logDebug("checkAcademicAbilityJob, m_nAcademicAbility : " + academicAbility);
            Logger.logDebug("checkAcademicAbilityJob, m_nJob : " + job);
            // When both schooling and job are 0, closing the alert reopens the schooling picker,
            // so one of them is chosen again.
            if (academicAbility == 0 && job == 0){

                final DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        showAcademicAbilityDialog();
                    }
                });
                dialogHelper.showAlert(getContext(), getString(R.string.please_select_academic_ability_job));
            }
    }
	
	/**
	 * Takes the body type picker's result, marks it picked so onResume keeps it, and redraws the
	 * label.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request leaves body type unchanged.
		if (requestCode == REQUEST_CODE_BODY_TYPE && resultCode == Activity.RESULT_OK) {
			bodyType = data.getIntExtra("body_type", 0);
			// Replaces the array reference, so later changes no longer touch UserInfo.enabledItems.
			bodyTypeFlags = data.getBooleanArrayExtra("body_type2");
			bodyTypePicked = true;
			Log.i("SomeDay", "m_nBodyType2 = " + bodyType);

			// Body type 1 is highlighted here for every user, unlike bindProfile, which needs
			// genderCode 2.
			if (bodyType == 1) {
				bodyTypeText.setText(AppUtils.createStyledText(app.getBodyTypeCompulsoryItem(bodyType), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
			} else {
				bodyTypeText.setText(AppUtils.createStyledText(app.getBodyTypeCompulsoryItem(bodyType), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
			}

			// Each set flag adds ", " and a blue label for UserInfo.genderCode and the flag's
			// position.
			for (int i = 0; i < bodyTypeFlags.length; i++) {
				if (bodyTypeFlags[i]) {
					bodyTypeText.append(", ");
					bodyTypeText.append(AppUtils.createStyledText(app.getBodyTypeUserItem(UserInfo.genderCode, i), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
				}
			}
		}
	}

	/**
	 * Reports whether any control differs from m_Profile, or, for the school, work and company
	 * names, from workHistory. Any exception ends the comparison and the result is true, so the
	 * edits are saved. This includes workHistory or m_Profile still being null, or a
	 * "brotherhood" string with fewer than three parts.
	 */
	private boolean isModified() {
		try {
			String schoolName = workHistory.getString("school_name");
			String companyName = workHistory.getString("company_name");

			Logger.logDebug("isModified, school_name : " + schoolName);
			Logger.logDebug("isModified, company_name : " + companyName);

			// Height and weight are compared as text after removing the unit, so "182cm" matches a
			// stored "182".
			if (heightPublicCheck.isSelected() != m_Profile.getBoolean("is_height_public"))
				return true;
			if (!heightEdit.getText().toString().replace("cm", "").equals(m_Profile.getString("height")))
				return true;

			if (weightPublicCheck.isSelected() != m_Profile.getBoolean("is_weight_public"))
				return true;
			if (!weightEdit.getText().toString().replace("kg", "").equals(m_Profile.getString("weight")))
				return true;

			if (bodyType != m_Profile.getInt("body_type"))
				return true;

			// A body_type2 with fewer than three parts throws here and counts as changed.
			String[] strBodyType2_1 = m_Profile.getString("body_type2").split(",");
			for (int i = 0; i < bodyTypeFlags.length; i++) {
				if (bodyTypeFlags[i] != (Integer.parseInt(strBodyType2_1[i]) == 1)) {
					return true;
				}
			}

			if (bloodType != m_Profile.getInt("blood_type"))
				return true;

			if (smoke != m_Profile.getInt("smoke"))
				return true;
			if (drinkingCount != m_Profile.getInt("drinking_count"))
				return true;
			if (drinkingAmount != m_Profile.getInt("drinking_amount"))
				return true;

			if (academicAbility != m_Profile.getInt("academic_ability"))
				return true;
			// School, work and company are compared exactly, without trimming, against the
			// workHistory strings.
			if (!schoolNameEdit.getText().toString().equals(schoolName))
				return true;

			if (job != m_Profile.getInt("job"))
				return true;
			if (!workEdit.getText().toString().equals(workHistory.getString("work")))
				return true;

			if (companyPublicCheck.isSelected() != m_Profile.getBoolean("is_company_name_public"))
				return true;
			if (!companyNameEdit.getText().toString().equals(companyName))
				return true;

			if (annualIncome != m_Profile.getInt("annual_income"))
				return true;
			if (annualIncomePublicCheck.isSelected() != m_Profile.getBoolean("is_annual_income_public"))
				return true;

			if (religion != m_Profile.getInt("religion"))
				return true;
			if (marriage != m_Profile.getInt("marriage2"))
				return true;

			if (brotherhoodPublicCheck.isSelected() != m_Profile.getBoolean("is_brotherhood_public"))
				return true;

			// Each sibling index is compared with its stored part as a number.
			String[] strBrotherhood = m_Profile.getString("brotherhood").split(",");
			for (int i = 0; i < brotherhoodIndices.length; i++) {
				if (brotherhoodIndices[i] != Integer.valueOf(strBrotherhood[i]))
					return true;
			}

		} catch (Exception e) {
			Logger.logException(e);
			e.printStackTrace();
			// Any exception, including null baselines, counts as a change, so callers prompt or
			// save rather than drop edits.
			return true;
		}

		return false;
	}

	/**
	 * Stores the tapped row as the schooling code and restyles the label the same way bindProfile
	 * does.
	 */
	private void onAcademicAbilitySelected(DialogInterface dialog, int pos) {

		academicAbility = pos;

		// Codes 3 and 4 are highlighted; any code below 1 hides the school name row.
		if (academicAbility == 3 || academicAbility == 4) {
			academicAbilityText.setText(AppUtils.createStyledText(app.getAcademicAbilityType(academicAbility), 0, Color.parseColor("#12aeff"), AppUtils.dpToPixels(getResources(), 20)));
		} else {
			academicAbilityText.setText(AppUtils.createStyledText(app.getAcademicAbilityType(academicAbility), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
		}

		if(academicAbility < 1) {
			rootView.findViewById(R.id.LL_school).setVisibility(View.GONE);
			rootView.findViewById(R.id.IV_line_above_school).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.LL_school).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.IV_line_above_school).setVisibility(View.VISIBLE);
		}

		// A code of 0 here, with job also 0, raises the schooling-or-job alert.
		checkAcademicAbilityJobRequired();
	}

	/**
	 * Confirming the apply prompt goes straight to saveProfile, bypassing the word-filter loading
	 * in checkCertificateStatus.
	 */
	private void onApplyModifyConfirmed(DialogInterface dialog, int which) {
		saveProfile();
	}

	/**
	 * Declining sets leaving first, so the back press this fires passes handleBackPress without
	 * another prompt.
	 */
	private void onApplyModifyDeclined(DialogInterface dialog, int which) {
		leaving = true;
		((MainActivity) activity).onBackPressed();
	}

	/**
	 * Returns true only when edits exist and the apply-or-discard prompt was shown; every other
	 * path returns false.
	 */
	public boolean handleBackPress() {
		// Set by onApplyModifyDeclined, so the user has already chosen to discard.
		if (leaving) {
			return false;
		} else if (exitWithoutCheck || m_Profile == null) {
			setRightText(false, "");
			Log.i("SomeDay", "완료 버튼 클릭!");
			return false;
		} else {
			// Also true whenever workHistory is still null, so the prompt appears before the
			// history loads.
			boolean bChanged = isModified();
			if (bChanged) {
				new AlertDialog.Builder(getActivity()).setMessage(R.string.you_want_to_apply_to_modify)
						.setPositiveButton(R.string.confirm, (dialog, which) -> onApplyModifyConfirmed(dialog, which))
						.setNegativeButton(R.string.cancel, (dialog, which) -> onApplyModifyDeclined(dialog, which))
						.setCancelable(false).show();
			}
			return bChanged;
		}
	}
}
